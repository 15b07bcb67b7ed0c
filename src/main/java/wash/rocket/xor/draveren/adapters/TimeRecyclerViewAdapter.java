/*
 * Shows a list of time slots as buttons, each labelled with its date formatted by Util.dateToHM,
 * and reports a tap to one optional listener. setTimes replaces the data and triggers a full
 * rebind, and onBindViewHolder hands each TimePeriods to its holder. The click handler reads the
 * listener only when a button is tapped, so setOnSelectedItem may be called before or after
 * binding.
 */
package wash.rocket.xor.draveren.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.rocketsoft.draveren.individual.base.R;

import me.draveren.client.data.dto.TimePeriods;
import wash.rocket.xor.draveren.util.Util;
import wash.rocket.xor.draveren.widgets.ButtonWithState;

public class TimeRecyclerViewAdapter extends RecyclerView.Adapter<TimeRecyclerViewAdapter.ViewHolder> {
    private List<TimePeriods> list = new ArrayList<>();

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list have
     * no effect until setTimes is called again; the argument must not be null, since addAll would
     * throw.
     */
    public void setTimes(List<TimePeriods> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after the super constructor, so itemView is already the inflated
         * calendar_button view when this lookup runs.
         */
        ButtonWithState button = itemView.findViewById(R.id.button);

        ViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_button, parent, false));
        }

        void populate(TimePeriods item, int position) {
            button.setText(Util.dateToHM(item.getDate()));
            // The listener receives the item and the position captured at bind time, not a
            // position looked up at tap time.
            button.setOnClickListener(v -> {
                if (onSelectedItemListener != null) {
                    onSelectedItemListener.onSelectedItem(item, position);
                }
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.populate(list.get(position), position);
    }

    private OnSelectedItemListener onSelectedItemListener;

    public void setOnSelectedItem(OnSelectedItemListener onSelected) {
        onSelectedItemListener = onSelected;
    }

    /**
     * Every row uses the same view type, so all holders come from the one calendar_button layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public interface OnSelectedItemListener {
        void onSelectedItem(TimePeriods item, int position);
    }

}
