/*
 * Holds only string constants for analytics and has no methods. There are three groups: the app's
 * own event names, parameter keys such as coordinates and user or car fields, and Facebook SDK
 * event names together with the ruble currency code used for event values.
 */
package wash.rocket.xor.draveren.util;

public class EventConstants {

    /**
     * ISO 4217 currency code, named for use with Facebook event values.
     */
    public static final String facebook_value_rub = "RUB";

    /**
     * Event names sent as-is as analytics keys, so renaming a value changes the event that gets
     * recorded.
     */
    public static final String event_splash_login = "splash_login";
    public static final String event_pin_success = "pin_success";
    public static final String event_pin_fail = "pin_fail";
    public static final String event_registration_form_submit = "registration_form_submit";
    public static final String event_login_submit = "login_submit";
    public static final String event_wash_reservation_press_confirm = "wash_reservation_press_confirm";
    public static final String event_wash_reservation_confirmed = "wash_reservation_confirmed";
    public static final String event_wash_reservation_cancelled = "wash_reservation_cancelled";

    /**
     * Parameter keys attached to events, separate from the event names above.
     */
    public static final String value_lon = "lon";
    public static final String value_lat = "lat";
    public static final String value_service_location_id = "service_location_id";
    public static final String value_user_id = "user_id";
    public static final String value_phone = "phone";
    public static final String value_name = "name";
    public static final String value_car_model = "car_model";
    public static final String value_car_make = "car_make";
    public static final String value_car_tag = "car_gat";
    public static final String value_organization_id = "organization_id";

    /**
     * These are standard Facebook SDK event names. The pin success event is paired with completed
     * registration, and splash is paired with app activation.
     */
    public static final String facebook_event_pin_success = "FBSDKAppEventNameCompletedRegistration";
    public static final String facebook_event_splash = "FBSDKAppEventNameActivatedApp";
    public static final String facebook_event_wash_reservation_confirmed = "logPurchase";


    /**
     * Holds the same string as event_splash_login, so logging either constant records a single
     * event name.
     */
    public static final String event_splash = "splash_login";
    public static final String event_splash_continue_anonym = "splash_continue_anonym";
    /**
     * Navigation and screen-interaction events, grouped by the screen prefix in each name.
     */
    public static final String event_go_to_nearest = "go_to_nearest";
    public static final String event_go_to_history = "go_to_history";
    public static final String event_go_to_profile = "go_to_profile";
    public static final String event_nearest_reload = "nearest_reload";
    public static final String event_nearest_show_wash = "nearest_show_wash";
    public static final String event_wash_show_route = "wash_show_route";
    public static final String event_wash_time_today = "wash_time_today";
    public static final String event_wash_time_tomorrow = "wash_time_tomorrow";
    public static final String event_wash_toggle_notifications = "wash_toggle_notifications";
    public static final String event_wash_toggle_service = "wash_toggle_service";
    public static final String event_wash_change_car = "wash_change_car";
    public static final String event_wash_add_car = "wash_add_car";
    public static final String event_wash_add_service = "wash_add_service";
    public static final String event_history_details = "history_details";

}
