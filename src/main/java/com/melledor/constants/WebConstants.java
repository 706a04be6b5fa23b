/*
 * Holds the web service base address, an image base address and relative endpoint paths; the app
 * id "33" also appears literally inside three paths, so changing APP_ID alone leaves them
 * unchanged.
 */
package com.melledor.constants;

public class WebConstants {
    public static final String BASE_URL = "http://collage-backend.example/admin/service/";
    public static final String BASE_APP_ICON_URL = "http://collage-backend.example/admin/images/";
    public static final String APP_ID = "33";
    public static final String VERSION_URL = "version/33/";
    public static final String EXIT_URL = "app_link/2/33";
    public static final String STORE_FCM_TOKEN = "storeGCM";
    public static final String EXIT_STATUS_URL = "exit_status1/33";
}
