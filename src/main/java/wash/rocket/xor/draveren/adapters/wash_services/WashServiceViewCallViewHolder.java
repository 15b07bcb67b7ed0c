/*
 * Binds one WashService to a row inflated from the call-style list layout. The constructor
 * inflates the row and looks up its views once. The adapter calls populate on every bind; it sets
 * the rating and the name, address and distance texts, and wires each button it finds to the
 * adapter's IOnSelectedItem callback with the item and position. It then shows either the first
 * available time or the busy icon, depending on whether the service is active and has time
 * periods.
 */
package wash.rocket.xor.draveren.adapters.wash_services;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.Locale;

import me.rocketsoft.draveren.individual.base.R;
import me.draveren.client.data.dto.WashService;

import wash.rocket.xor.draveren.util.Util;

public class WashServiceViewCallViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public TextView time;
    public TextView address;
    public TextView distance;
    public TextView date;
    public ImageView imgBusy;
    public RatingBar ratingBar;
    public TextView txtAvailable;
    /**
     * Callback supplied by the adapter. It may be null, so each click handler checks it when the
     * click happens rather than at bind time.
     */
    private WashServicesAdapter.IOnSelectedItem onSelectedItemListener;

    /**
     * These button containers are optional: populate attaches handlers only to those the inflated
     * layout actually contains.
     */
    private RelativeLayout layout_button_rec;
    private RelativeLayout layout_button_call;
    private RelativeLayout layout_button_hide;
    private RelativeLayout layout_button_favorite;
    private RelativeLayout layout_button_cancel;

    public WashServiceViewCallViewHolder(ViewGroup parent,
                                         LayoutInflater layoutInflater,
                                         WashServicesAdapter.IOnSelectedItem listener) {
        // attachToRoot is false so RecyclerView, not the inflater, adds the row; parent is still
        // passed so the layout's own LayoutParams are resolved.
        super(layoutInflater.inflate(R.layout.list_item_wash_service_call, parent, false));
        onSelectedItemListener = listener;

        // name, address, distance, time, imgBusy and txtAvailable are used without null checks in
        // populate, so the layout must define those ids.
        name = itemView.findViewById(R.id.name);
        time = itemView.findViewById(R.id.time);
        address = itemView.findViewById(R.id.textViewInfo);
        distance = itemView.findViewById(R.id.distance);
        date = itemView.findViewById(R.id.date);
        imgBusy = itemView.findViewById(R.id.imgBusy);
        ratingBar = itemView.findViewById(R.id.rating_bar);
        txtAvailable = itemView.findViewById(R.id.txtAvailable);

        layout_button_rec = itemView.findViewById(R.id.rec);
        layout_button_call = itemView.findViewById(R.id.call);
        layout_button_hide = itemView.findViewById(R.id.hide);
        layout_button_favorite = itemView.findViewById(R.id.more);
        layout_button_cancel = itemView.findViewById(R.id.cancel);
    }

    /**
     * Called on every bind of a recycled row; each branch writes its views unconditionally, so no
     * state from a previously bound item survives.
     */
    public void populate(WashService item, boolean showDistance, int position) {
        if (ratingBar != null) {
            ratingBar.setRating(item.getUnified_rating());
        }
        if (layout_button_rec != null) {
            // The lambda captures item and position from this bind. Rebinding replaces the
            // listener, so a click reports the item last bound, with the position passed at that
            // bind.
            layout_button_rec.setOnClickListener(v -> {
                if (onSelectedItemListener != null) {
                    onSelectedItemListener.onRecClick(item, position);
                }
            });
        }
        if (layout_button_call != null) {
            layout_button_call.setOnClickListener(v -> {
                if (onSelectedItemListener != null) {
                    onSelectedItemListener.onCallClick(item, position);
                }
            });
        }
        if (layout_button_hide != null) {
            layout_button_hide.setOnClickListener(v -> {
                if (onSelectedItemListener != null) {
                    onSelectedItemListener.onHideClick(item, position);
                }
            });
        }
        if (layout_button_favorite != null) {
            layout_button_favorite.setOnClickListener(v -> {
                if (onSelectedItemListener != null) {
                    onSelectedItemListener.onFavoriteClick(item, position);
                }
            });
        }
        name.setText(item.getName());
        address.setText(item.getAddress());

        // One decimal place in the device locale, e.g. 3.46 becomes "3.5", or "3,5" where a comma
        // is the decimal separator. The text is set even when the view is then hidden.
        distance.setText(String.format(Locale.getDefault(), "%.1f км", item.getDistance()));
        distance.setVisibility(showDistance ? View.VISIBLE : View.GONE);

        // Shown only for an active service with at least one time period. The next block tests the
        // exact negation, so either txtAvailable and time show together or imgBusy shows alone.
        if (item.getTime_periods() != null && item.getTime_periods().size() > 0 && item.isActive()) {
            txtAvailable.setVisibility(View.VISIBLE);
        } else {
            txtAvailable.setVisibility(View.GONE);
        }

        if (item.getTime_periods() == null || item.getTime_periods().size() == 0 || !item.isActive()) {
            imgBusy.setVisibility(View.VISIBLE);
            time.setVisibility(View.GONE);
        } else {
            imgBusy.setVisibility(View.GONE);
            time.setVisibility(View.VISIBLE);
            // Only the start of the first period is displayed: it is parsed by Util.getDatenoUTC
            // and formatted by Util.dateToHM.
            Date date = Util.getDatenoUTC(item.getTime_periods().get(0).getTime_from_no_time_zone());
            if (date != null) {
                time.setText(Util.dateToHM(date));
            } else {
                // Cleared explicitly so that a failed parse doesn't leave a previous row's time on
                // screen.
                time.setText("");
            }
        }
    }
}
