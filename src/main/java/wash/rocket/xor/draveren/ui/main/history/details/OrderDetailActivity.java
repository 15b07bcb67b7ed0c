/*
 * Shows the totals, attached services and payment breakdown of one completed order, and lets the
 * user open the review screen for it. The order arrives as a serializable extra from either
 * startForResult overload. loadAttachedServices asks the API for the reservation's details; its
 * success callback fills the totals from the stored order and hands the services and payments to
 * the two adapters. A saved review comes back through onActivityResult, which replaces the stored
 * order, passes the result on to this screen's own caller and refreshes the totals.
 */
package wash.rocket.xor.draveren.ui.main.history.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;

import java.util.Locale;

import kotlin.Unit;

import me.rocketsoft.draveren.individual.base.R;
import me.draveren.client.data.dto.OrderCompleted;

import wash.rocket.xor.draveren.ui.BaseActivity;
import wash.rocket.xor.draveren.ui.main.history.details.reviews.OrderReviewsActivity;
import wash.rocket.xor.draveren.ui.main.history.details.reviews.PaymentTypesAdapter;

public class OrderDetailActivity extends BaseActivity {

    private static final String TAG = OrderDetailActivity.class.getSimpleName();
    /**
     * Evaluates to "OrderDetailActivity_ORDER"; the same key puts the order into the intent and
     * reads it back in onCreate.
     */
    private static final String KEY_ORDER = TAG + "_ORDER";
    /**
     * Request code for the review screen; onActivityResult acts only on a result that carries it.
     */
    private static final int REQUEST_CODE_PUT_REVIEW = 4324;

    private OrderCompleted orderCompleted;

    private Toolbar toolbar;
    private TextView totalAmountTextView;
    private TextView discountTextView;
    private TextView priceTextView;
    private TextView accruedBonusesTextView;
    private ProgressBar progressBar;
    private ViewGroup contentContainer;
    private ViewGroup evaluateViewGroup;
    private RecyclerView servicesRecyclerView;
    private RecyclerView paymentsTypeRecyclerView;

    private AttachedServicesAdapter attachedServicesAdapter = new AttachedServicesAdapter();
    private PaymentTypesAdapter paymentTypesAdapter = new PaymentTypesAdapter();

    public static void startForResult(Activity activity, OrderCompleted orderCompleted, int requestCode) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra(KEY_ORDER, orderCompleted);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Started through the fragment, so the result reaches that fragment's onActivityResult.
     */
    public static void startForResult(Fragment fragment, OrderCompleted orderCompleted, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), OrderDetailActivity.class);
        intent.putExtra(KEY_ORDER, orderCompleted);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_details);

        // Read before initView and loadAttachedServices, because the click listener and the
        // request parameters both use it.
        orderCompleted = (OrderCompleted) getIntent().getSerializableExtra(KEY_ORDER);
        initView();
        initToolbar();
        loadAttachedServices();
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.activity_order_details_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar);
        contentContainer = findViewById(R.id.contentContainer);
        evaluateViewGroup = findViewById(R.id.evaluateWorkContainer);
        servicesRecyclerView = findViewById(R.id.servicesRecyclerView);
        totalAmountTextView = findViewById(R.id.totalAmountTextView);
        discountTextView = findViewById(R.id.discountTextView);
        priceTextView = findViewById(R.id.priceTextView);
        paymentsTypeRecyclerView = findViewById(R.id.paymentsTypeRecyclerView);
        accruedBonusesTextView = findViewById(R.id.accruedBonusesTextView);

        // Passes the stored order to the review screen, which sends it back, marked as estimated,
        // on success.
        evaluateViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderReviewsActivity.startForResult(OrderDetailActivity.this, orderCompleted, REQUEST_CODE_PUT_REVIEW);
            }
        });

        servicesRecyclerView.setHasFixedSize(false);
        servicesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        servicesRecyclerView.setAdapter(attachedServicesAdapter);

        paymentsTypeRecyclerView.setHasFixedSize(false);
        paymentsTypeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        paymentsTypeRecyclerView.setAdapter(paymentTypesAdapter);
    }

    /**
     * Fills the totals only from the stored order, not from the loaded details, so it can run
     * again after a review returns without a new request.
     */
    private void setDataToViews() {
        Locale locale = Locale.getDefault();
        totalAmountTextView.setText(String.format("%s", orderCompleted.getPrice()));
        discountTextView.setText(String.format("%s", orderCompleted.getFull_discount()));
        priceTextView.setText(String.format("%s", orderCompleted.getDiscounted_price()));
        // Bonuses are formatted with %d and the default locale, so getAdded_bonuses must give an
        // integer value. The three amounts above go through %s and show whatever text their values
        // produce.
        accruedBonusesTextView.setText(String.format(locale, "%d", orderCompleted.getAdded_bonuses()));

        // The review entry is shown until the order is estimated, so a second review cannot be
        // started from this screen.
        evaluateViewGroup.setVisibility(orderCompleted.getEstimated() ? View.GONE : View.VISIBLE);
    }

    private void loadAttachedServices() {
        showProgress();

        // The session id, order id and organization id select the reservation. Both callbacks end
        // with hideProgress, so the spinner gives way to the content container on success and on
        // failure alike.
        apiSupport.getReservationDetails(preferences.getSessionID(),
                orderCompleted.getId(),
                orderCompleted.getOrganization_id(),
                orderDetailResult -> {
                    setDataToViews();
                    attachedServicesAdapter.showAttachedServices(orderDetailResult.getAttached_services());
                    paymentTypesAdapter.showTypes(orderDetailResult.getReservation_payments());
                    hideProgress();
                    return Unit.INSTANCE;
                },
                e -> {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    hideProgress();
                    return Unit.INSTANCE;
                });
    }

    /**
     * Each of these two methods sets both views, so after either call exactly one of the bar and
     * the content is visible.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
    }

    private void hideProgress() {
        contentContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results and other request codes; data is read only when the review
        // screen reported RESULT_OK, which it sets together with the order extra.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PUT_REVIEW) {
            // Forwards the review result to this activity's caller, so the screen that opened the
            // details also learns the order was estimated.
            setResult(resultCode, data);
            orderCompleted =
                    (OrderCompleted) data.getSerializableExtra(OrderCompleted.Companion.getEXTRA_ORDER_COMPLETED());
            // Redrawing with the returned order, whose estimated flag is now true, hides the
            // review entry.
            setDataToViews();
        }
    }
}
