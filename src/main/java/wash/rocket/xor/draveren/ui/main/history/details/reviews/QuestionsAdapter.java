/*
 * Shows one row per question, each with a star rating and an optional comment box, and collects
 * the user's input as answers. Questions and answers are kept in two lists with the same indices.
 * setQuestions rebuilds both lists, and each bound row writes its rating and comment straight into
 * the answer at its position. The activity reads that same answer list through getAnswers when it
 * sends them.
 */
package wash.rocket.xor.draveren.ui.main.history.details.reviews;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.rocketsoft.draveren.individual.base.R;
import me.draveren.client.data.dto.Answer;
import me.draveren.client.data.dto.Question;

public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.ViewHolder> {

    private static final String TAG = QuestionsAdapter.class.getSimpleName();

    private List<Question> questions = new ArrayList<>();
    private List<Answer> answers = new ArrayList<>();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Question question = questions.get(position);
        // Relies on answers having one entry per question, which setQuestions ensures by building
        // both lists together.
        Answer answer = answers.get(position);
        holder.bind(question, answer);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public void setQuestions(List<Question> questions) {
        this.questions.clear();
        this.questions.addAll(questions);
        // Previous answers are dropped; each question gets a fresh Answer that carries only its
        // id, so any earlier ratings and comments are lost.
        answers.clear();
        for (Question question : this.questions) {
            Answer answer = new Answer(question.getId());
            answers.add(answer);
        }
        notifyDataSetChanged();
    }

    public List<Answer> getAnswers() {
        // Returns the live list, not a copy, so it reflects every change the rows have made up to
        // the call.
        return answers;
    }

    public boolean isEmpty() {
        // True while no questions are held; the activity uses it to decide whether to load.
        return questions.isEmpty();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView questionTextView;
        private RatingBar ratingBar;
        private EditText commentEditText;
        private TextWatcher commentWatcher;

        public ViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rating_with_comment, parent, false));
            questionTextView = itemView.findViewById(R.id.questionTextView);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            commentEditText = itemView.findViewById(R.id.commentEditText);
        }

        void bind(Question question, Answer answer) {
            questionTextView.setText(question.getName());

            // A recycled row first shows its current answer (two points a star, a cleared bar's 1
            // as none), with no listener of the previous question left to take the change.
            ratingBar.setOnRatingBarChangeListener(null);
            ratingBar.setRating(answer.getRating() / 2);
            commentEditText.removeTextChangedListener(commentWatcher);
            commentEditText.setText(answer.getComment());

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float stars, boolean fromUser) {
                    // Maps the 0..5 star rating onto a 1..10 scale
                    int rating = stars == 0 ? 1 : (int) ((stars / 5f) * 10f);
                    Log.i(TAG, "rating changed: " + rating);
                    // For example, 2.5 stars gives (2.5 / 5) * 10 = 5 and 5 stars gives 10, while
                    // 0 stars is stored as 1 rather than 0.
                    answer.setRating(rating);
                }
            });

            // Rows whose question allows no comment hide the box, but the watcher below is still
            // attached.
            commentEditText.setVisibility(question.isAllow_comment() ? View.VISIBLE : View.GONE);
            // addTextChangedListener adds rather than replaces, so the row keeps its watcher to
            // remove it at the next bind.
            commentEditText.addTextChangedListener(commentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    // Keeps a null text from failing on toString and stores an empty comment
                    // instead.
                    if (text == null)
                        text = "";
                    // Stores the whole current text on every change, so the answer holds what the
                    // box shows.
                    answer.setComment(text.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

    }

}
