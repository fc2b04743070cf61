// Stand-in for the Facebook SDK's AppEventsConstants: the event and parameter names the game logs.
package com.facebook.appevents;

public final class AppEventsConstants {
    /**
     * These event and parameter strings differ from the real SDK's, whose values begin with fb_.
     */
    public static final String EVENT_NAME_COMPLETED_TUTORIAL = "completed_tutorial";
    public static final String EVENT_NAME_SPENT_CREDITS = "spent_credits";
    public static final String EVENT_NAME_ACHIEVED_LEVEL = "achieved_level";
    public static final String EVENT_NAME_ADDED_TO_CART = "added_to_cart";
    public static final String EVENT_NAME_ADDED_TO_WISHLIST = "added_to_wishlist";

    public static final String EVENT_PARAM_SUCCESS = "success";
    public static final String EVENT_PARAM_CONTENT_ID = "content_id";
    public static final String EVENT_PARAM_CONTENT_TYPE = "content_type";
    public static final String EVENT_PARAM_CONTENT = "content";
    public static final String EVENT_PARAM_CURRENCY = "currency";
    public static final String EVENT_PARAM_LEVEL = "level";

    public static final String EVENT_PARAM_VALUE_PRODUCT = "product";

    private AppEventsConstants() {
    }
}
