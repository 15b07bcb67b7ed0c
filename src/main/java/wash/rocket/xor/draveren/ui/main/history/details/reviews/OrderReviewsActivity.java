/*
 * Asks the user to rate an order against the organization's questions and sends the answers.
 * Questions are loaded when the screen starts while the adapter holds none. The adapter keeps one
 * answer per question, and its rows update that answer as the user rates and comments. Sending
 * posts those answers for the order; on success it marks the order as estimated, returns it to the
 * caller as the result and closes. Three containers (loading, content and empty) are switched so
 * that one of them is visible after each state change.
 */
package wash.rocket.xor.draveren.ui.main.history.details.reviews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import kotlin.Unit;

import me.rocketsoft.draveren.individual.base.R;
import me.draveren.client.data.dto.OrderCompleted;
import me.draveren.client.data.dto.Question;

import wash.rocket.xor.draveren.ui.BaseActivity;
import wash.rocket.xor.draveren.util.Constants;

public class OrderReviewsActivity extends BaseActivity {

    private static final String TAG = OrderReviewsActivity.class.getSimpleName();
    /**
     * Evaluates to "OrderReviewsActivity_ORDER"; startForResult writes it and onCreate reads it.
     */
    private static final String KEY_ORDER = TAG + "_ORDER";

    private OrderCompleted orderCompleted;

    private Toolbar toolbar;
    private Button sendButton;
    private RecyclerView recyclerView;
    private ViewGroup loadingContainer;
    private ViewGroup contentContainer;
    private ViewGroup emptyContainer;

    private QuestionsAdapter adapter = new QuestionsAdapter();

    public static void startForResult(Activity activity, OrderCompleted orderCompleted, int requestCode) {
        Intent intent = new Intent(activity, OrderReviewsActivity.class);
        intent.putExtra(KEY_ORDER, orderCompleted);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_reviews);
        orderCompleted = (OrderCompleted) getIntent().getSerializableExtra(KEY_ORDER);
        initViews();
        initToolbar();
        initRecyclerView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading only while the adapter is empty keeps answers already entered when the screen
        // restarts, for example after returning from another app. A failed load or an empty
        // question list leaves the adapter empty, so the next onStart tries again.
        if (adapter.isEmpty()) {
            loadQuestions();
        }
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.activity_order_reviews_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        loadingContainer = findViewById(R.id.loadingContainer);
        contentContainer = findViewById(R.id.contentContainer);
        emptyContainer = findViewById(R.id.emptyContainer);
        recyclerView = findViewById(R.id.servicesRecyclerView);

        sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(v -> sendAnswers());
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    private void loadQuestions() {
        showProgress();
        apiSupport.getQuestions(preferences.getSessionID(),
                Constants.getOrganizationId(),
                questionsResult -> {
                    List<Question> questions = questionsResult.getData();
                    // An empty list shows the empty container instead of the content and leaves
                    // the adapter without questions.
                    if (questions.isEmpty()) {
                        showEmptyResult();
                    } else {
                        adapter.setQuestions(questions);
                        hideProgress();
                    }
                    return Unit.INSTANCE;
                },
                e -> {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    // On failure the content container is shown with no questions. The error is
                    // only logged and reported to Crashlytics, with no message to the user.
                    hideProgress();
                    return Unit.INSTANCE;
                });
    }

    private void sendAnswers() {
        showProgress();
        // Sends the adapter's answer list as the rows have filled it so far, together with the
        // order and organization ids and the fixed string "aggregator".
        apiSupport.answerOfQuestions(preferences.getSessionID(),
                orderCompleted.getId(),
                orderCompleted.getOrganization_id(),
                "aggregator",
                adapter.getAnswers(),
                answersResult -> {
                    hideProgress();
                    // The flag is set on the local copy before it goes into the result, so the
                    // details screen receives an estimated order and hides its review entry.
                    orderCompleted.setEstimated(true);
                    setResult(RESULT_OK,
                            new Intent()
                                    .putExtra(OrderCompleted.Companion.getEXTRA_ORDER_COMPLETED(),
                                            orderCompleted));
                    Toast.makeText(this, R.string.activity_order_reviews_sent_successful, Toast.LENGTH_SHORT).show();
                    // Closing here delivers RESULT_OK and the intent to the screen that started
                    // this one.
                    finish();
                    return Unit.INSTANCE;
                },
                e -> {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    Toast.makeText(this, R.string.activity_order_reviews_sent_error, Toast.LENGTH_SHORT).show();
                    // A failed send returns to the content with the answers still kept in the
                    // adapter, so the user can press send again.
                    hideProgress();
                    return Unit.INSTANCE;
                });
    }

    /**
     * Each of the three methods sets all three containers, so exactly one is visible after any of
     * them.
     */
    private void showProgress() {
        loadingContainer.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.GONE);
    }

    private void hideProgress() {
        contentContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.GONE);
    }

    private void showEmptyResult() {
        emptyContainer.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
    }
}
