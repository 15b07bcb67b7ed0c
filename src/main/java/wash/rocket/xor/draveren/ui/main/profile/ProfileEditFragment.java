/*
 * Lets a signed-in user edit the name and the vehicle list on their profile, working on a User
 * object read from preferences in onCreate. The adapter's listener sends delete clicks to
 * deleteCar, and edit or create clicks to SelectCarActivity, whose result comes back through
 * onActivityResult into updateCar or addNewCar. Each of these, and updateUser for the name, shows
 * the shared progressDialog and calls apiSupport with the session id. On success each one updates
 * the adapter and the user object and writes the user back to preferences. Leaving through the
 * done action or back is refused while the vehicle list is empty; otherwise the target fragment
 * gets RESULT_OK and the back stack pops.
 */
package wash.rocket.xor.draveren.ui.main.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;

import kotlin.Unit;

import me.rocketsoft.draveren.individual.base.R;

import wash.rocket.xor.draveren.adapters.ProfileRecyclerViewAdapter;
import wash.rocket.xor.draveren.model.User;
import wash.rocket.xor.draveren.model.Vehicle;
import wash.rocket.xor.draveren.ui.BaseFragment;
import wash.rocket.xor.draveren.ui.main.profile.selectcar.SelectCarActivity;
import wash.rocket.xor.draveren.util.MappersExtensionsKt;
import androidx.recyclerview.widget.DividerItemDecoration;

public class ProfileEditFragment extends BaseFragment {
    public static final String TAG = "ProfileEditFragment";

    /**
     * Request codes for SelectCarActivity; onActivityResult uses them to tell an edited vehicle
     * (356) from a new one (357).
     */
    public static final int REQUEST_CODE_EDIT_VEHICLE = 356;
    public static final int REQUEST_CODE_CREATE_VEHICLE = 357;


    /**
     * One dialog is shared by the save, add, update and delete calls; its title is reset before
     * each show, and cancelling it cancels the running apiSupport request.
     */
    private ProgressDialog progressDialog;

    /**
     * The profile is read from preferences once, in onCreate; every successful request changes
     * this object and then saves it back whole with preferences.setUser.
     */
    private User user;

    private EditText edFIO;
    private TextView edPhone;
    private RecyclerView recyclerView;
    private ProfileRecyclerViewAdapter adapter;


    public static ProfileEditFragment newInstance() {
        ProfileEditFragment fragment = new ProfileEditFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.fragment_edit_profile_name;
    }

    public ProfileEditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = preferences.getUser();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the done action never appears.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_profile_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        edFIO = view.findViewById(R.id.edFIO);
        edPhone = view.findViewById(R.id.edPhone);
        recyclerView = view.findViewById(R.id.servicesRecyclerView);

        // Filled from the user loaded in onCreate, which runs before the view exists, so user is
        // already set here.
        edFIO.setText(user.getName());
        edPhone.setText(user.getPhone());

        recyclerView.setHasFixedSize(false);
        adapter = new ProfileRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.notifyDataSetChanged();


        progressDialog = new ProgressDialog(requireActivity());
        progressDialog.setOnCancelListener(di -> apiSupport.cancel());
        // Taps outside do not close the dialog; only a back press cancels it, and that also
        // cancels the request.
        progressDialog.setCanceledOnTouchOutside(false);

        adapter.setListener(new ProfileRecyclerViewAdapter.Listener() {
            @Override
            public void onDeleteClick(Vehicle vehicle) {
                deleteCar(vehicle);
            }

            @Override
            public void onEditClick(Vehicle vehicle) {
                // The vehicle goes to SelectCarActivity; the create path passes null instead, and
                // the request code tells the two results apart.
                startActivityForResult(SelectCarActivity.Companion.getIntent(requireContext(), vehicle), REQUEST_CODE_EDIT_VEHICLE);
            }

            @Override
            public void onCreateClick() {
                startActivityForResult(SelectCarActivity.Companion.getIntent(requireContext(), null), REQUEST_CODE_CREATE_VEHICLE);
            }
        });
        // Rows come from the user's vehicle list; deleteCar, addNewCar and updateCar then keep the
        // adapter and the list in step by hand.
        adapter.setVehicles(user.getVehicleList());

    }

    /**
     * Deletes the vehicle on the server, then in the success callback drops it from the adapter,
     * from the user's list and, if it was selected, from the user's current vehicle; on failure
     * only an error message is shown and nothing local changes.
     */
    private void deleteCar(Vehicle vehicle) {
        progressDialog.setTitle(R.string.removing);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        apiSupport.deleteCar(preferences.getSessionID(), vehicle.getId(), response -> {
            progressDialog.dismiss();


            // The vehicle is removed from both the adapter and the user's list; if either step is
            // skipped, the screen and the stored profile disagree. A selected vehicle goes too, or
            // the emptied list would fall back to it.
            adapter.removeItem(vehicle);
            user.getVehicleList().remove(vehicle);
            if (vehicle.equals(user.getVehicle())) {
                user.setVehicle(null);
            }
            preferences.setUser(user);



            return Unit.INSTANCE;
        }, throwable -> {
            progressDialog.dismiss();
            throwable.printStackTrace();
            showToastError(throwable.getMessage());


            return Unit.INSTANCE;
        });

    }

    /**
     * Sends the brand id, model id and tag of a vehicle chosen in SelectCarActivity; the car added
     * locally is the one mapped from the server's response data, not the argument, so it carries
     * the server's id.
     */
    private void addNewCar(Vehicle vehicle) {
        progressDialog.setTitle(R.string.adding);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        apiSupport.createCar(preferences.getSessionID(),
                vehicle.getBrand().getId(),
                vehicle.getModel().getId(),
                vehicle.getTag(),
                response -> {
                    progressDialog.dismiss();

                    Vehicle car = MappersExtensionsKt.mapToVehicle(response.getData());
                    adapter.addVehicle(car);

                    user.getVehicleList().add(car);
                    preferences.setUser(user);

                    return Unit.INSTANCE;
                }, throwable -> {
                    throwable.printStackTrace();
                    Crashlytics.logException(throwable);

                    progressDialog.dismiss();
                    showToastError(throwable.getMessage());

                    return Unit.INSTANCE;
                });
    }

    /**
     * Sends the edited vehicle's id, brand, model and tag, then on success replaces it in the
     * adapter and in the user's list and saves the user.
     */
    private void updateCar(Vehicle vehicle) {
        progressDialog.setTitle(R.string.updating);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        apiSupport.updateCar(preferences.getSessionID(),
                vehicle.getId(),
                vehicle.getBrand().getId(),
                vehicle.getModel().getId(),
                0,
                vehicle.getTag(),
                response -> {
                    progressDialog.dismiss();

                    adapter.updateVehicle(vehicle);
                    // indexOf finds the old entry through Vehicle.equals, so the edited vehicle
                    // has to equal the stored one; with no match indexOf gives -1 and set throws.
                    user.getVehicleList().set(user.getVehicleList().indexOf(vehicle), vehicle);
                    preferences.setUser(user);

                    return Unit.INSTANCE;
                }, throwable -> {
                    throwable.printStackTrace();
                    Crashlytics.logException(throwable);

                    progressDialog.dismiss();
                    showToastError(throwable.getMessage());

                    return Unit.INSTANCE;
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still running would call back into a dialog and list whose screen is gone.
        apiSupport.cancel();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult");

        // A cancelled SelectCarActivity changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CREATE_VEHICLE: {
                // The chosen vehicle comes back as a Serializable extra under SelectCarActivity's
                // result key.
                Vehicle vehicle = (Vehicle) data.getSerializableExtra(SelectCarActivity.Companion.getRESULT_VEHICLE());
                addNewCar(vehicle);
            }
            break;
            case REQUEST_CODE_EDIT_VEHICLE: {
                Vehicle vehicle = (Vehicle) data.getSerializableExtra(SelectCarActivity.Companion.getRESULT_VEHICLE());
                updateCar(vehicle);
            }
            break;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {

            String fio = edFIO.getText().toString();

            // The name is saved only when it changed; otherwise the screen closes without a
            // request. No name shows as an empty field.
            if(!fio.equals(user.getName() == null ? "" : user.getName())) {
                updateUser(fio);
            }else{
                exitWithResultOk();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the new name on the server and only after success stores it in the user and leaves the
     * screen; on failure the screen stays open with an error.
     */
    private void updateUser(String fio){
        // With exactly one vehicle, that vehicle becomes the selected one; it reaches preferences
        // only together with the name, since setUser runs in the success callback.
        if(user.getVehicleList().size() == 1) {
            user.setVehicle(user.getVehicleList().get(0));
        }


        progressDialog.setTitle(R.string.saving);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        apiSupport.saveUsername(preferences.getSessionID(), fio, result -> {
            progressDialog.dismiss();

            user.setName(fio);
            preferences.setUser(user);

            exitWithResultOk();

            return Unit.INSTANCE;
        }, throwable -> {
            throwable.printStackTrace();
            Crashlytics.logException(throwable);

            progressDialog.dismiss();
            showToastError(throwable.getMessage());

            return Unit.INSTANCE;
        });
    }

    /**
     * Closes the screen unless the profile has no vehicles, in which case an error toast shows and
     * the screen stays. The target fragment, when set, is told RESULT_OK directly through
     * onActivityResult before the back stack pops.
     */
    private void exitWithResultOk() {
        if (user.getVehicleList().isEmpty()) {
            showToastError(R.string.error_setting_without_vehicle);
            return;
        }

        if(getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
        requireFragmentManager().popBackStack();
    }

    /**
     * Follows the same rule as exitWithResultOk; true is returned in both branches, so the back
     * press is always reported as handled here.
     */
    @Override
    public boolean onBackPress() {
        if (user.getVehicleList().isEmpty()) {
            showToastError(R.string.error_setting_without_vehicle);
            return true;
        }

        if(getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
        requireFragmentManager().popBackStack();

        return true;
    }
}
