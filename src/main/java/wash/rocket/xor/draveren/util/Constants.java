/*
 * Keeps process-wide static settings. init stores the organization id and the OneSignal app id
 * together, and the OneSignal player id is set on its own; each getter returns null until its
 * value is set.
 */
package wash.rocket.xor.draveren.util;

public class Constants {

    private static Integer ORGANIZATION_ID = null;
    private static String ONESIGNAL_APP_ID = null;
    private static String ONESIGNAL_PLAYER_ID = null;

    public static void init(Integer organizationId, String onesignalAppId) {
        ORGANIZATION_ID = organizationId;
        ONESIGNAL_APP_ID = onesignalAppId;
    }

    public static Integer getOrganizationId() {
        return ORGANIZATION_ID;
    }

    public static String getOnesignalAppId() {
        return ONESIGNAL_APP_ID;
    }

    public static String getOnesignalPlayerId() {
        return ONESIGNAL_PLAYER_ID;
    }

    public static void setOnesignalPlayerId(String playerId) {
        ONESIGNAL_PLAYER_ID = playerId;
    }

    /**
     * Aggregator mode is simply the null-organization case, so it is also true before init runs or
     * when init is given null.
     */
    public static boolean isAggregator() {
        return ORGANIZATION_ID == null;
    }

    public static boolean isNotAggregator() {
        return !isAggregator();
    }

    @Deprecated
    public static final String SUCCESS = "success";
}
