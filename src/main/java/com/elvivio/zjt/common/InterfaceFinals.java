package com.elvivio.zjt.common;

/**
 * Addresses of the web app and of the backend API. The base URL is a setting: the system property
 * "zjt.base.url", by default a server on this machine.
 */
public class InterfaceFinals {
    public static final String BASE_URL = System.getProperty("zjt.base.url", "http://localhost:8080");
    // The web app's login route
    public static final String URL_BASE_LOGIN = BASE_URL + "/#/login";
    public static final String UPDATE_ZJT_APP_ID = BASE_URL + "/api/app/updateZjtAppId";
    public static final String CHECK_AND_SAVE_VOCAL = BASE_URL + "/api/app/checkAndSaveVocal";
    public static final String APP_USER_DETAILS = BASE_URL + "/api/app/getAppUserDetails";
    public static final String APP_LOG = BASE_URL + "/api/app/postAppLog";
    public static final String APP_VERSION = BASE_URL + "/api/app/version";
}
