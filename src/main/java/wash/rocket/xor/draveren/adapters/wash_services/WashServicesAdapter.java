/*
 * Maps adapter positions onto two lists held in order: positions below reservations.size() index
 * reservations, and later ones index washServices after subtracting that size. getItemViewType
 * picks one of five row types from a wash's free times, active flag and user attributes,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder dispatches on the holder's
 * class, so these three must agree. Both setters copy the given list and redraw every row, and the
 * listener from the constructor is handed to every holder.
 */
package wash.rocket.xor.draveren.adapters.wash_services;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.draveren.client.data.dto.Balance;
import me.draveren.client.data.dto.Reservation;
import me.draveren.client.data.dto.UserAttributes;
import me.draveren.client.data.dto.WashService;

/**
 * The user's reservations first, then the washes. A wash with no free time today gets the call
 * row, the others the rec row; the green rows are for washes where the user has a discount or
 * bonuses.
 */
public class WashServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The ORDER types are the green rows, the CALL types the busy ones, and RESERVED is a
     * reservation.
     */
    private static final int TYPE_RESERVED = 0;
    private static final int TYPE_VIEW_CALL = 1;
    private static final int TYPE_VIEW_REC = 2;
    private static final int TYPE_ORDER_CALL = 3;
    private static final int TYPE_ORDER_REC = 4;

    private final List<Reservation> reservations = new ArrayList<>();
    private final List<WashService> washServices = new ArrayList<>();
    /**
     * Applied to every wash row at its next bind, since setWashServices redraws the whole list.
     */
    private boolean showDistance;
    private final IOnSelectedItem onSelectedItemListener;

    public WashServicesAdapter(IOnSelectedItem onSelectedItemListener) {
        this.onSelectedItemListener = onSelectedItemListener;
    }

    public void setReservations(List<Reservation> reservations) {
        this.reservations.clear();
        this.reservations.addAll(reservations);
        notifyDataSetChanged();
    }

    /**
     * showDistance is false while there is no location, so the distances are hidden.
     */
    public void setWashServices(List<WashService> washServices, boolean showDistance) {
        this.washServices.clear();
        this.washServices.addAll(washServices);
        this.showDistance = showDistance;
        notifyDataSetChanged();
    }

    public void removeReservation(Reservation reservation) {
        // Removal uses equals; a reservation not in the list leaves it unchanged but still
        // redraws.
        reservations.remove(reservation);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 2 reservations and 5 washes there are 7 rows, and rows 2 to 6 are washes 0 to 4.
        return reservations.size() + washServices.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < reservations.size()) {
            return TYPE_RESERVED;
        }
        // Subtracting the reservation count turns the row position into a wash index.
        WashService item = washServices.get(position - reservations.size());
        // The same rule as the holders' busy mark: no free time today, or the wash is not active.
        boolean busy = item.getTime_periods() == null || item.getTime_periods().isEmpty() || !item.isActive();
        UserAttributes userAttributes = item.getTenant_user_attributes();
        Balance balance = userAttributes != null ? userAttributes.getFinancial_center_user_bonuses_balance() : null;
        // Green needs user attributes and either a positive discount or a positive balance:
        // discount 0 with amount 150 is green, while discount 0 with no balance is not.
        boolean green = userAttributes != null && (userAttributes.getDiscount() > 0 || (balance != null && balance.getAmount() > 0));
        if (green) {
            return busy ? TYPE_ORDER_CALL : TYPE_ORDER_REC;
        }
        return busy ? TYPE_VIEW_CALL : TYPE_VIEW_REC;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both TYPE_VIEW_REC and any unknown value fall to the default rec holder.
        switch (viewType) {
            case TYPE_RESERVED:
                return new WashServiceReservedViewHolder(parent, inflater, onSelectedItemListener);
            case TYPE_VIEW_CALL:
                return new WashServiceViewCallViewHolder(parent, inflater, onSelectedItemListener);
            case TYPE_ORDER_CALL:
                return new WashServiceOrderCallViewHolder(parent, inflater, onSelectedItemListener);
            case TYPE_ORDER_REC:
                return new WashServiceOrderRecViewHolder(parent, inflater, onSelectedItemListener);
            default:
                return new WashServiceViewRecViewHolder(parent, inflater, onSelectedItemListener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WashServiceReservedViewHolder) {
            ((WashServiceReservedViewHolder) holder).populate(reservations.get(position), position);
            return;
        }
        // With 2 reservations, position 3 binds washServices[1].
        WashService item = washServices.get(position - reservations.size());
        // These checks follow the order of the type switch, and the final else takes the view rec
        // holder.
        if (holder instanceof WashServiceViewCallViewHolder) {
            ((WashServiceViewCallViewHolder) holder).populate(item, showDistance, position);
        } else if (holder instanceof WashServiceOrderCallViewHolder) {
            ((WashServiceOrderCallViewHolder) holder).populate(item, showDistance, position);
        } else if (holder instanceof WashServiceOrderRecViewHolder) {
            ((WashServiceOrderRecViewHolder) holder).populate(item, showDistance, position);
        } else {
            ((WashServiceViewRecViewHolder) holder).populate(item, showDistance, position);
        }
    }

    /**
     * The row buttons' callbacks; position is the row's adapter position when it was bound.
     */
    public interface IOnSelectedItem {
        void onRecClick(WashService item, int position);

        void onCallClick(WashService item, int position);

        void onHideClick(WashService item, int position);

        void onFavoriteClick(WashService item, int position);

        /**
         * The only callback that gets a reservation instead of a wash.
         */
        void onCancelClick(Reservation reservation, int position);
    }
}
