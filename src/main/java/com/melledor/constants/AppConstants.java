/*
 * Groups shared string constants, mostly short key names; the fields are static but not final, so
 * an assignment anywhere changes the value every reader sees.
 */
package com.melledor.constants;

public class AppConstants {

    public static String BANNER_ID = "banner_id";
    public static String NEW_AD_ID = "ad_id";
    public static String EXIT_STATUS_CODE = "exit_status_code";
    public static String DEVICE_TOKEN = "token";
    public static String FB_STATUS = "fb_status";
    public static String FB_NEW_AD_ID = "fb_ad_id";
    public static String TAP_RESTRICTION = "tap_limit";
    public static String START_APP_ID = "YOUR_START_APP_ID";
    public static String FB_NATIVE_ID = "fb_native_id";

}
