/*
 * Shows the profile's name, phone and vehicles, with one radio button per vehicle; checking a
 * button makes that vehicle the user's selected one and saves the user to preferences at once. The
 * change action opens sign-in for a temporary user or ProfileEditFragment for others. A RESULT_OK
 * from either path rebuilds the views from preferences through initViews.
 */
package wash.rocket.xor.draveren.ui.main.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import me.rocketsoft.draveren.individual.base.R;

import wash.rocket.xor.draveren.model.User;
import wash.rocket.xor.draveren.model.Vehicle;
import wash.rocket.xor.draveren.ui.BaseFragment;
import wash.rocket.xor.draveren.ui.login.sign_in.SignInActivity;

public class ProfileFragment extends BaseFragment {
    public static final String TAG = "ProfileFragment";

    /**
     * Request codes for the two results handled in onActivityResult: one from the edit screen,
     * which has this fragment as its target, and one from SignInActivity.
     */
    private static final int FRAGMENT_EDIT_PROFILE = 22;
    private static final int REQUEST_CODE_LOGIN = 0x21;

    private TextView txtFullName;
    private TextView txtPhone;

    private RadioGroup radioGroupCars;

    /**
     * Reloaded from preferences on every initViews, so changes saved by the edit screen or by
     * sign-in show up after a rebuild.
     */
    private User user;


    @Override
    public int getTitleRes() {
        return R.string.main_tab_profile;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Log.d(TAG, "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        radioGroupCars = view.findViewById(R.id.radioGroupCars);
        txtFullName = view.findViewById(R.id.txtFullName);
        txtPhone = view.findViewById(R.id.txtPhone);

        initViews();
    }

    private void initViews() {
        user = preferences.getUser();

        // The selection is read before the group is rebuilt, since the new buttons are checked
        // against it at the end.
        Vehicle selectedItem = user.getVehicle();
        // Clearing the check and all the buttons lets this run again after an edit or sign-in
        // without doubling the list.
        radioGroupCars.clearCheck();
        radioGroupCars.removeAllViews();
        List<Vehicle> vehicles = user.getVehicleList();
        for (int i = 0; i < vehicles.size(); i++) {
            Vehicle vehicle = vehicles.get(i);
            RadioButton itemView = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button, null);
            if(TextUtils.isEmpty(vehicle.getTag())) {
                itemView.setText(String.format("%s %s", vehicle.getBrand().getName(), vehicle.getModel().getName()));
            }else{
                itemView.setText(String.format("%s %s (%s)", vehicle.getBrand().getName(), vehicle.getModel().getName(), vehicle.getTag()));
            }
            // The button id is the vehicle's hashCode, so the check below finds the selected
            // vehicle's button by its hashCode rather than by its position.
            itemView.setId(vehicle.hashCode());
            itemView.setTag(vehicle);
            // Fires for the newly checked button, including the check made at the end of
            // initViews, so that call also saves the user again.
            itemView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(!isChecked) {
                    return;
                }

                user.setVehicle(vehicle);

                preferences.setUser(user);


            });
            radioGroupCars.addView(itemView);
        }
        radioGroupCars.invalidate();

        if(selectedItem != null) {
            radioGroupCars.check(selectedItem.hashCode());
        }

        txtFullName.setText(user.getName());
        txtPhone.setText(user.getPhone());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.change_with_text, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions apply only when this fragment is the one found in the content container;
        // with ProfileEditFragment added over it, the item is left alone and false is returned.
        BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.id.contentContainer);
        if (f == null || f.equals(this)) {

            if (item.getItemId() == R.id.action_change) {

                // A temporary user must sign in first; the login result comes back to
                // onActivityResult, which reloads the views.
                if(user.isTemporary()) {
                    Intent intent = SignInActivity.Companion.getIntent(requireContext());
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                    return true;
                }else{
                    ProfileEditFragment fragment = ProfileEditFragment.newInstance();
                    // As the target fragment, this one receives RESULT_OK from the edit screen's
                    // exitWithResultOk or onBackPress.
                    fragment.setTargetFragment(this, FRAGMENT_EDIT_PROFILE);
                    // The edit screen is added in this fragment's own container, on top of it, and
                    // put on the back stack so that a pop returns here.
                    getFragmentManager().beginTransaction()
                            .add(getId(), fragment, ProfileEditFragment.TAG)
                            .addToBackStack(TAG)
                            .commit();
                }
            }

            return super.onOptionsItemSelected(item);
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        if(requestCode == FRAGMENT_EDIT_PROFILE) {
            initViews();
        }else if(requestCode == REQUEST_CODE_LOGIN) {
            initViews();
        }
    }
}
