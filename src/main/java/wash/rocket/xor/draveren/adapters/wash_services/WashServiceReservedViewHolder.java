/*
 * Binds one Reservation into the list_item_wash_service_reserved row for WashServicesAdapter.
 * Name, address and rating come from the car wash attached to the reservation, while time and date
 * come from the reservation's own start. Five row actions go to the IOnSelectedItem listener given
 * at construction: cancel receives the whole Reservation, the other four receive only the
 * WashService, and each tap is reported only while the listener is non-null.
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

import me.rocketsoft.draveren.individual.base.R;
import me.draveren.client.data.dto.Reservation;
import me.draveren.client.data.dto.WashService;

import wash.rocket.xor.draveren.util.Util;

public class WashServiceReservedViewHolder extends RecyclerView.ViewHolder {


    public TextView name;
    public TextView time;

    public TextView address;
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

    public WashServiceReservedViewHolder(ViewGroup parent, LayoutInflater inflater, WashServicesAdapter.IOnSelectedItem onSelectedItemListener) {
        super(inflater.inflate(R.layout.list_item_wash_service_reserved, parent, false));

        this.onSelectedItemListener = onSelectedItemListener;
        name = itemView.findViewById(R.id.name);
        time = itemView.findViewById(R.id.time);
        address = itemView.findViewById(R.id.textViewInfo);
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

    public void populate(Reservation reservation, int position) {

        // getCarwash must return a non-null service, because its rating, name and address are read
        // below without a check.
        WashService  item = reservation.getCarwash();


        // The rating bar and buttons are null-checked since the layout may omit them; name,
        // address, time and date are used unguarded.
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


        // Cancel passes the reservation rather than its car wash, so the listener receives the
        // booking itself, including its start time.
        if (null != layout_button_cancel)
            layout_button_cancel.setOnClickListener(v -> {
                if (onSelectedItemListener != null)
                    onSelectedItemListener.onCancelClick(reservation, position);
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

        // The same start Date feeds both views: Util.dateToHM fills time and Util.dateToddMM fills
        // date.
        if (reservation.getTime_start_Date() != null) {
            time.setText(Util.dateToHM(reservation.getTime_start_Date()));
            date.setText(Util.dateToddMM(reservation.getTime_start_Date()));
            time.setVisibility(View.VISIBLE);
            date.setVisibility(View.VISIBLE);
        } else {
            // Without a start, both texts are cleared so a recycled row shows no time from a
            // previous reservation; their visibility stays as the layout or the last bind left it.
            time.setText("");
            date.setText("");
        }
    }
}
