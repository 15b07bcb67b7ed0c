/*
 * Base for screens about a single wash service, with the subclass supplying it through
 * getWashService. onCreate fetches the service and its tenant user attributes. onViewCreated loads
 * the user from preferences and fills the discount and bonus labels from those attributes. The
 * service name serves as the title, and sendWashEvent combines user and service ids into analytics
 * events.
 */
package wash.rocket.xor.draveren.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.rocketsoft.draveren.individual.base.R;
import me.draveren.client.data.dto.Balance;
import me.draveren.client.data.dto.UserAttributes;
import me.draveren.client.data.dto.WashService;

import wash.rocket.xor.draveren.model.User;
import wash.rocket.xor.draveren.util.EventConstants;

public abstract class ServiceInfoFragmentAbs extends BaseFragment {

    private static final String TAG = ServiceInfoFragmentAbs.class.getSimpleName();

    protected User user;
    protected WashService washService;
    /**
     * May be null; initPointsAndDiscounts then treats both discount and bonus points as zero.
     */
    protected UserAttributes userAttributes;
    private TextView txtDiscount, txtBal;
    private View containerDiscounts;

    public ServiceInfoFragmentAbs() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);

        washService = getWashService();
        userAttributes = washService.getTenant_user_attributes();
        if (washService != null) {
            washService.var_dump();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read on every view creation, so sendWashEvent has a user only after this runs.
        user = preferences.getUser();

        containerDiscounts = view.findViewById(R.id.discount_container);
        txtDiscount = view.findViewById(R.id.my_discount_text_view);
        txtBal = view.findViewById(R.id.my_bonuses_text_view);

        initPointsAndDiscounts();
    }

    private void initPointsAndDiscounts() {
        int discount = (userAttributes != null ? userAttributes.getDiscount() : 0);
        Balance balance = (userAttributes != null ? userAttributes.getFinancial_center_user_bonuses_balance() : null);

        int points = (balance != null ? balance.getAmount() : 0);

        // Each label shows only when its value is positive, and the container only when either is;
        // e.g. discount 5 and points 0 shows the discount text and the container but hides the
        // bonus text.
        txtDiscount.setVisibility(discount > 0 ? View.VISIBLE : View.GONE);
        txtBal.setVisibility(points > 0 ? View.VISIBLE : View.GONE);
        containerDiscounts.setVisibility(discount > 0 || points > 0 ? View.VISIBLE : View.GONE);
        // Both texts are set even when hidden, so visibility alone decides what is seen.
        txtDiscount.setText(String.format(getString(R.string.my_discount_), discount));
        txtBal.setText(String.format(getString(R.string.my_bonuses_), points));
    }

    @Override
    public String getTitle(Context context) {
        return washService.getName();
    }

    /**
     * Tags the event with user, organization and location ids. user is only set in onViewCreated,
     * so call this after the view exists.
     */
    protected void sendWashEvent(String eventName) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(EventConstants.value_user_id, user.getId());
        parameters.put(EventConstants.value_organization_id, washService.getOrganization_id());
        parameters.put(EventConstants.value_service_location_id, washService.getId());
        sendEvent(eventName, parameters);
    }

    /**
     * Called in onCreate; its attributes are read at once and its name later becomes the title.
     */
    protected abstract WashService getWashService();
}
