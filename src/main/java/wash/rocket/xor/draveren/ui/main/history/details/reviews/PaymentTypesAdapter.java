/*
 * Lists the payments of an order, one row per payment with its name and amount. showTypes replaces
 * the adapter's own list with a copy of the given items and redraws every row. Each holder finds
 * its two text views once and refills them on each bind.
 */
package wash.rocket.xor.draveren.ui.main.history.details.reviews;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.rocketsoft.draveren.individual.base.R;
import me.draveren.client.data.dto.PaymentType;

public class PaymentTypesAdapter extends RecyclerView.Adapter<PaymentTypesAdapter.PaymentTypeHolder> {

    private List<PaymentType> list = new ArrayList<>();

    @Override
    public PaymentTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PaymentTypeHolder(parent);
    }

    @Override
    public void onBindViewHolder(PaymentTypeHolder holder, int position) {
        PaymentType paymentType = list.get(position);
        holder.bind(paymentType);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The given list must not be null, as ArrayList.addAll throws on null; an empty list clears
     * the rows.
     */
    public void showTypes(List<PaymentType> result) {
        list.clear();
        list.addAll(result);
        notifyDataSetChanged();
    }

    private class ProgressHolder extends RecyclerView.ViewHolder {

        public ProgressHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_loader, parent, false));
        }

    }

    class PaymentTypeHolder extends RecyclerView.ViewHolder {

        private TextView nameTextView;
        private TextView amountTextView;

        public PaymentTypeHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_type, parent, false));
            nameTextView = itemView.findViewById(R.id.nameTextView);
            amountTextView = itemView.findViewById(R.id.amountTextView);
        }

        void bind(PaymentType type) {
            nameTextView.setText(String.valueOf(type.getName()));
            // String.valueOf turns the amount into text, so a numeric value is not taken by
            // setText as a string resource id.
            amountTextView.setText(String.valueOf(type.getAmount()));
        }

    }

}
