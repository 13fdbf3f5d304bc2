package com.mireno.android.event;

/**
 * The answer to one HTTP request, posted on EventBus by TXHttpUtil.
 */
public class TXNetworkEvent {
    /** the tag the request was sent with */
    public String requestTag;

    /** the answer as an org.json.JSONObject, null when the request failed or the answer is no JSON */
    public Object response;
}
