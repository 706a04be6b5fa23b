package com.melledor.ws.models;

/**
 * One app of an exit screen section: its name, its icon's file name under
 * WebConstants.BASE_APP_ICON_URL, and its package name (its store page).
 */
public class AppLink {
    private String app_name;
    private String app_icon;
    private String package_name;

    public String getApp_name() {
        return app_name;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public String getPackage_name() {
        return package_name;
    }
}
