/*
 * Builds the server endpoint URLs from one base address and sends signed GET and POST requests to
 * them, each with a tag string. Callers pass one INTERFACE_ constant, a RequestParams and one
 * REQUEST_TAG_ constant to makePostRequest or makeGetRequest. Each of those methods signs the
 * params and then hands them to the shared HTTP helper. isInterfaceHost compares a page URL with
 * the base address by scheme, host and port.
 */
package com.mireno.office.utils;

import android.net.Uri;

import com.loopj.android.http.RequestParams;
import com.mireno.android.utils.TXHttpUtil;
import com.mireno.android.utils.TXSignUtil;

public class InterfaceManager {
    //<editor-fold desc="app信息">
    public static final boolean DEBUG = false;

    public static final String XXTEA_KEY = "YOUR_XXTEA_KEY";

    public static final String APP_SECRET = "YOUR_APP_SECRET";
    /**
     * Read once when the class loads, from the "office.api" system property if it is set, else the
     * default. Every endpoint below is built from it, so changing the property later has no
     * effect.
     */
    public static final String INTERFACE_ADDRESS = System.getProperty("office.api", "https://service.example/app/v1/");
    //</editor-fold>

    //<editor-fold desc="request tags">
    public static final String REQUEST_TAG_HOME = "home";
    /**
     * Tags are passed through to the HTTP helper with each request, so they need to be distinct
     * per request kind to tell the responses apart.
     */
    public static final String REQUEST_TAG_DEPARTMENT = "department";
    public static final String REQUEST_TAG_MEMBER = "member";
    public static final String REQUEST_TAG_IMAGES = "images";
    public static final String REQUEST_TAG_LOGIN = "login";
    public static final String REQUEST_TAG_VCODE = "vcode";
    public static final String REQUEST_TAG_FORGET = "forget";
    public static final String REQUEST_TAG_PHONE = "phone";
    public static final String REQUEST_TAG_AVATAR = "avatar";
    public static final String REQUEST_TAG_UPDATE_INFO = "update_info";
    public static final String REQUEST_TAG_UPDATE_INFO_PHONE = "update_info_phone";
    public static final String REQUEST_TAG_UPDATE_INFO_NAME = "update_info_name";
    public static final String REQUEST_TAG_UPDATE_INFO_SEX = "update_info_sex";
    public static final String REQUEST_TAG_SINGLE_IMAGE = "single_image";
    public static final String REQUEST_TAG_UPDATE_INFO_HEAD = "update_info_head";
    public static final String REQUEST_TAG_VERSION_UPDATE = "version_update";


    //</editor-fold>

    //<editor-fold desc="接口">
    public static final String INTERFACE_HOME = INTERFACE_ADDRESS + "Index/index";
    /**
     * Each path is appended straight to the base, so the base must end with a slash.
     */
    public static final String INTERFACE_DEPARTMENT = INTERFACE_ADDRESS + "Department/getList";
    public static final String INTERFACE_MEMBER = INTERFACE_ADDRESS + "Department/getStaffLists";
    public static final String INTERFACE_IMAGES = INTERFACE_ADDRESS + "MaterialApi/imgGet";
    public static final String INTERFACE_LOGIN = INTERFACE_ADDRESS + "Staff/login";
    public static final String INTERFACE_VCODE = INTERFACE_ADDRESS + "Staff/send_code";
    public static final String INTERFACE_FORGET = INTERFACE_ADDRESS + "Staff/update_pass";
    public static final String INTERFACE_AVATAR = INTERFACE_ADDRESS + "Staff/uploadImg";
    public static final String INTERFACE_PHONE = INTERFACE_ADDRESS + "Staff/updateStaff";
    public static final String INTERFACE_AVATAR_UPDATE = INTERFACE_ADDRESS + "Staff/uploadImg";
    public static final String INTERFACE_INFO_UPDATE = INTERFACE_ADDRESS + "Staff/updateInfo";
    public static final String INTERFACE_SINGLE_IMAGE = INTERFACE_ADDRESS + "Api/UploadPic";
    public static final String INTERFACE_VERSION_UPDATE = INTERFACE_ADDRESS + "System/version";


    //</editor-fold>

    public static void makePostRequest(final String interfacePath, RequestParams requestParams, final String requestTag) {
        // Signing gets the same path, "POST" method name and params object that are then sent, and
        // runs first, so the signature is made before the post goes out.
        TXSignUtil util = TXSignUtil.getInstance();
        util.makeSign(interfacePath, "POST", requestParams, APP_SECRET, true);
        TXHttpUtil.getInstance().post(interfacePath, requestParams, requestTag);
    }

    public static void makeGetRequest(final String interfacePath, RequestParams requestParams, final String requestTag) {
        // Same order as the POST path, but signed with "GET" so the method name matches the send
        // below.
        TXSignUtil util = TXSignUtil.getInstance();
        util.makeSign(interfacePath, "GET", requestParams, APP_SECRET, true);
        TXHttpUtil.getInstance().get(interfacePath, requestParams, requestTag);
    }

    /**
     * Whether the page lies on the scheme, host and port of INTERFACE_ADDRESS: only such pages are
     * opened inside the app's web views and get the token.
     */
    public static boolean isInterfaceHost(String url) {
        // Parsed on every call rather than cached.
        Uri base = Uri.parse(INTERFACE_ADDRESS);
        // A null url becomes an empty Uri, whose scheme is null, so the scheme check fails and the
        // result is false.
        Uri page = Uri.parse(url == null ? "" : url);
        return base.getScheme().equals(page.getScheme()) && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getPort() == page.getPort();
    }
}
