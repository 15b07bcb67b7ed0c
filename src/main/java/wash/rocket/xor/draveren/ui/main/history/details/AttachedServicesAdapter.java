/*
 * Feeds a RecyclerView with one row per attached service of an order, showing its name, count,
 * price and description. The adapter keeps its own list, which showAttachedServices replaces in
 * full before asking for a full redraw. Each row's holder looks up its four text views once when
 * it is inflated and fills them again on every bind.
 */
package wash.rocket.xor.draveren.ui.main.history.details;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.rocketsoft.draveren.individual.base.R;
import me.draveren.client.data.dto.AttachedService;

public class AttachedServicesAdapter extends RecyclerView.Adapter<AttachedServicesAdapter.ServiceHolder> {

    private List<AttachedService> list = new ArrayList<>();

    @Override
    public ServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServiceHolder(parent);
    }

    @Override
    public void onBindViewHolder(ServiceHolder holder, int position) {
        AttachedService service = list.get(position);
        holder.bind(service);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Copies the given items into the adapter's own list instead of keeping the caller's list,
     * then redraws every row. The result must not be null, because ArrayList.addAll throws on
     * null.
     */
    public void showAttachedServices(List<AttachedService> result) {
        list.clear();
        list.addAll(result);
        notifyDataSetChanged();
    }

    class ServiceHolder extends RecyclerView.ViewHolder {

        private TextView nameTextView;
        private TextView countTextView;
        private TextView amountTextView;
        private TextView descriptionTextView;

        public ServiceHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attached_service, parent, false));
            nameTextView = itemView.findViewById(R.id.nameTextView);
            countTextView = itemView.findViewById(R.id.totalOrdersTextView);
            amountTextView = itemView.findViewById(R.id.amountTextView);
            descriptionTextView = itemView.findViewById(R.id.descriptionTextView);
        }

        void bind(AttachedService service) {
            // Name, count and price go through String.valueOf, so a numeric value is shown as text
            // rather than being read by setText as a string resource id.
            nameTextView.setText(String.valueOf(service.getName()));
            countTextView.setText(String.valueOf(service.getCount()));
            amountTextView.setText(String.valueOf(service.getPrice()));
            descriptionTextView.setText(service.getDescription());
        }

    }

}
