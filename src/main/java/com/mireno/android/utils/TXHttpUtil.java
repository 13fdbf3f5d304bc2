package com.mireno.android.utils;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Sends requests through one AsyncHttpClient. Each answer is posted on EventBus as a TXNetworkEvent
 * with the request's tag: response is the answer as a JSONObject, or null on failure or non-JSON.
 * An answer with code CODE_TOKEN_INVALID also posts the TXNativeEvent "logout".
 */
public class TXHttpUtil {
    private static final String TAG = "TXHttpUtil";

    /** The server's answer code for a token that it no longer accepts (the session has expired). */
    public static final int CODE_TOKEN_INVALID = -1;

    private static TXHttpUtil instance;

    private AsyncHttpClient client = new AsyncHttpClient();

    public static synchronized TXHttpUtil getInstance() {
        if (instance == null) {
            instance = new TXHttpUtil();
        }
        return instance;
    }

    public void get(String url, RequestParams params, String requestTag) {
        Log.i(TAG, "GET " + url + "?" + params);
        client.get(url, params, new ResponseHandler(requestTag));
    }

    public void post(String url, RequestParams params, String requestTag) {
        Log.i(TAG, "POST " + url + " " + params);
        client.post(url, params, new ResponseHandler(requestTag));
    }

    /**
     * Headers sent with every later request: the stored token, the platform and the app version.
     */
    public void setHttpClientHeadInfo(Context context) {
        client.addHeader("token", TXShareFileUtil.getInstance().getString("token", ""));
        client.addHeader("platform", "android");
        client.addHeader("version", String.valueOf(TXSysInfoUtils.getVersionCode(context)));
    }

    private static class ResponseHandler extends AsyncHttpResponseHandler {
        private String requestTag;

        ResponseHandler(String requestTag) {
            super(Looper.getMainLooper());
            this.requestTag = requestTag;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            JSONObject json = null;
            try {
                json = new JSONObject(new String(responseBody, "UTF-8"));
            } catch (Exception e) {
                Log.w(TAG, requestTag + " : answer is no JSON", e);
            }
            postEvent(json);
            if (json != null && json.optInt("code") == CODE_TOKEN_INVALID) {
                EventBus.getDefault().post(new TXNativeEvent("logout"));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.w(TAG, requestTag + " : failed, status " + statusCode, error);
            postEvent(null);
        }

        private void postEvent(JSONObject json) {
            TXNetworkEvent event = new TXNetworkEvent();
            event.requestTag = requestTag;
            event.response = json;
            EventBus.getDefault().post(event);
        }
    }
}
