/*
 * Binds one WashService into the list_item_wash_service_call_green row for WashServicesAdapter,
 * whose IOnSelectedItem listener is passed in once at construction. The constructor inflates the
 * row and looks up its child views once. populate runs on each bind and rewrites text, visibility
 * and click handlers, so a recycled row keeps no visible state from its previous item. A start
 * time is shown only when the service is active and has at least one time period; otherwise the
 * busy icon is shown instead.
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
import me.draveren.client.data.dto.TimePeriods;
import me.draveren.client.data.dto.WashService;

import wash.rocket.xor.draveren.util.Util;

public class WashServiceOrderCallViewHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public TextView time;

    public TextView address;
    public TextView distance;
    public TextView date;
    public RatingBar ratingBar;

    public ImageView imgBusy;
    public TextView txtAvailable;
    private RelativeLayout layout_button_rec;
    private RelativeLayout layout_button_call;
    private RelativeLayout layout_button_hide;
    private RelativeLayout layout_button_favorite;
    private RelativeLayout layout_button_cancel;

    private WashServicesAdapter.IOnSelectedItem onSelectedItemListener;


    public WashServiceOrderCallViewHolder(ViewGroup parent, LayoutInflater inflater, WashServicesAdapter.IOnSelectedItem onSelectedItemListener) {
        super(inflater.inflate(R.layout.list_item_wash_service_call_green, parent, false));
        this.onSelectedItemListener = onSelectedItemListener;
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
     * The rating bar and the four wired button containers are null-checked because the layout may
     * lack them; name, address, distance, time, imgBusy and txtAvailable are used directly and
     * must exist in the layout.
     */
    public void populate(WashService item, boolean showDistance, int position) {
        if (null != ratingBar)
            ratingBar.setRating(item.getUnified_rating());

        if (null != layout_button_rec)
            layout_button_rec.setOnClickListener(v -> {
                if (onSelectedItemListener != null)
                    onSelectedItemListener.onRecClick(item, position);
            });

        if (null != layout_button_call)
            layout_button_call.setOnClickListener(v -> {
                if (onSelectedItemListener != null)
                    onSelectedItemListener.onCallClick(item, position);
            });

        if (null != layout_button_hide)
            layout_button_hide.setOnClickListener(v -> {
                if (onSelectedItemListener != null)
                    onSelectedItemListener.onHideClick(item, position);
            });

        if (null != layout_button_favorite)
            layout_button_favorite.setOnClickListener(v -> {
                if (onSelectedItemListener != null)
                    onSelectedItemListener.onFavoriteClick(item, position);
            });

        name.setText(item.getName());
        address.setText(item.getAddress());

        // Formatted with one decimal in the device locale, e.g. a distance of 2.36 shows as "2.4
        // км", or "2,4 км" where the locale uses a decimal comma.
        distance.setText(String.format(Locale.getDefault(), "%.1f км", item.getDistance()));
        // showDistance only controls whether the distance is shown; the text is set either way.
        distance.setVisibility(showDistance ? View.VISIBLE : View.GONE);

        if ((item.getTime_periods() != null && item.getTime_periods().size() > 0) && item.isActive()) {
            txtAvailable.setVisibility(View.VISIBLE);
        } else {
            txtAvailable.setVisibility(View.GONE);
        }

        // Both branches set the visibility of imgBusy and time explicitly so a reused row does not
        // keep the previous item's state; only the first time period is shown, however many the
        // list holds.
        if (item.getTime_periods() != null && item.getTime_periods().size() != 0 && item.isActive()) {
            imgBusy.setVisibility(View.GONE);
            time.setVisibility(View.VISIBLE);
            TimePeriods firstTimePeriod = item.getTime_periods().get(0);
            Date date = Util.getDatenoUTC(firstTimePeriod.getTime_from_no_time_zone());
            if (date != null) {
                time.setText(Util.dateToHM(date));
            } else {
                time.setText("");
            }
        } else {
            imgBusy.setVisibility(View.VISIBLE);
            time.setVisibility(View.GONE);
        }
    }
}
