/*
 * Keeps its own copy of the vehicles and maps positions onto it: positions 0 to size−1 are vehicle
 * rows, and position size is the add row. The owner fills the list through setVehicles, then keeps
 * it in step with addVehicle, updateVehicle and removeItem, each of which notifies only the row it
 * touches. All row clicks go to the single Listener set by setListener, and a click made before
 * one is set is dropped.
 */
package wash.rocket.xor.draveren.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.rocketsoft.draveren.individual.base.R;

import wash.rocket.xor.draveren.model.Vehicle;

/**
 * Lists the user's vehicles, each with edit and delete buttons, followed by one last row that adds
 * a vehicle.
 */
public class ProfileRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view types: a vehicle row or the trailing add row.
     */
    private static final int TYPE_VEHICLE = 0;
    private static final int TYPE_CREATE = 1;

    /**
     * The list never holds the add row; positions past its end are mapped to the add row instead.
     */
    private List<Vehicle> vehicles = new ArrayList<>();

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given vehicles into the adapter's own list, so the caller's list and this one are
     * changed separately.
     */
    public void setVehicles(List<Vehicle> vehicles) {
        this.vehicles.clear();
        this.vehicles.addAll(vehicles);
        notifyDataSetChanged();
    }

    /**
     * The vehicle must be in the list; ProfileEditFragment only removes vehicles this adapter
     * showed.
     */
    public void removeItem(Vehicle vehicle) {
        int position = vehicles.indexOf(vehicle);
        // position is an int, so this removes by index, and an index of -1 would throw.
        vehicles.remove(position);
        notifyItemRemoved(position);
    }

    public void addVehicle(Vehicle vehicle) {
        vehicles.add(vehicle);
        // The new vehicle takes index size−1, just before the add row, which moves down by one.
        notifyItemInserted(vehicles.size() - 1);
    }

    /**
     * Vehicles are equal by id, so the edited copy replaces the row of the vehicle it was made
     * from.
     */
    public void updateVehicle(Vehicle vehicle) {
        int position = vehicles.indexOf(vehicle);
        // If no equal vehicle is in the list, position is -1 and set throws.
        vehicles.set(position, vehicle);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // One row more than the vehicles: the last row adds a vehicle.
        return vehicles.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With two vehicles, positions 0 and 1 are vehicles and position 2 is the add row.
        return position == vehicles.size() ? TYPE_CREATE : TYPE_VEHICLE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_CREATE) {
            return new CreateViewHolder(parent);
        }
        return new VehicleViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The add row has no data to bind; its click listener is set once in its constructor.
        if (holder instanceof VehicleViewHolder) {
            ((VehicleViewHolder) holder).populate(vehicles.get(position));
        }
    }

    class VehicleViewHolder extends RecyclerView.ViewHolder {
        private TextView vehicleTextView;
        private Button editButton;
        private Button deleteButton;

        VehicleViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_vehicle, parent, false));
            vehicleTextView = itemView.findViewById(R.id.vehicleTextView);
            editButton = itemView.findViewById(R.id.editButton);
            deleteButton = itemView.findViewById(R.id.deleteButton);
        }

        void populate(Vehicle vehicle) {
            // isEmpty is true for both null and an empty tag, and either one drops the bracketed
            // part.
            if (TextUtils.isEmpty(vehicle.getTag())) {
                vehicleTextView.setText(String.format("%s %s", vehicle.getBrand().getName(), vehicle.getModel().getName()));
            } else {
                vehicleTextView.setText(String.format("%s %s (%s)", vehicle.getBrand().getName(), vehicle.getModel().getName(), vehicle.getTag()));
            }
            // The listeners are set again on every bind, so a recycled holder reports the vehicle
            // it shows now.
            editButton.setOnClickListener(v -> {
                // listener is read at click time, so a setListener made after binding still takes
                // effect.
                if (listener != null) {
                    listener.onEditClick(vehicle);
                }
            });
            deleteButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDeleteClick(vehicle);
                }
            });
        }
    }

    class CreateViewHolder extends RecyclerView.ViewHolder {

        CreateViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_add_vehicle, parent, false));
            // Set once here because this row carries no vehicle and never changes.
            itemView.findViewById(R.id.addButton).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCreateClick();
                }
            });
        }
    }

    public interface Listener {
        void onDeleteClick(Vehicle vehicle);

        void onEditClick(Vehicle vehicle);

        void onCreateClick();
    }
}
