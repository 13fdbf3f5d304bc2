// Stand-in for the IM SDK's TIMManager: an in-process IM service, not the vendor's code.
// One singleton holds everything in memory: the signed-in user, each user's conversations and the
// message listeners. Answers and new-message notices reach the caller on the main thread.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.ext.group.TIMGroupManagerExt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class TIMManager {
    private static final String TAG = "TIMManager";
    /** Error codes of this stand-in. */
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;
    public static final int ERR_NOT_MEMBER = 10007;

    private static final TIMManager instance = new TIMManager();

    private final List<TIMMessageListener> listeners = new ArrayList<>();
    /** account -> (type + "/" + peer -> conversation), in order of creation. */
    private final Map<String, Map<String, TIMConversation>> conversations = new HashMap<>();
    private TIMOfflinePushSettings offlinePushSettings;
    private String loginUser = "";

    public static TIMManager getInstance() {
        return instance;
    }

    /**
     * Signs the identifier in; an empty identifier or signature is refused.
     */
    public void login(final String identifier, String userSig, final TIMCallBack callBack) {
        final boolean ok = !TextUtils.isEmpty(identifier) && !TextUtils.isEmpty(userSig);
        if (ok) {
            synchronized (this) {
                loginUser = identifier;
            }
        }
        Log.i(TAG, "login " + identifier + " : " + ok);
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(ERR_INVALID_PARAMETERS, "identifier or userSig is empty");
                }
            }
        });
    }

    public void logout(final TIMCallBack callBack) {
        synchronized (this) {
            loginUser = "";
        }
        if (callBack != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess();
                }
            });
        }
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    public synchronized void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }

    public int getEnv() {
        return 0;
    }

    /**
     * The signed-in user's conversation with this peer; a new, unlisted one when none exists yet
     * (it is listed once a message arrives in it).
     */
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        Map<String, TIMConversation> map = conversations.get(loginUser);
        TIMConversation conversation = map == null ? null : map.get(type + "/" + peer);
        return conversation != null ? conversation : new TIMConversation(type, peer);
    }

    public synchronized List<TIMConversation> getConversationList() {
        Map<String, TIMConversation> map = conversations.get(loginUser);
        return map == null ? new ArrayList<TIMConversation>() : new ArrayList<>(map.values());
    }

    /**
     * Removes the user's conversation with its messages; false when there was none.
     */
    public synchronized boolean deleteConversation(String user, TIMConversationType type, String peer) {
        Map<String, TIMConversation> map = conversations.get(user);
        return map != null && map.remove(type + "/" + peer) != null;
    }

    /**
     * Delivers a message from sender into the conversation of each recipient (C2C: the sender and
     * the peer; Group: the members). The signed-in user's listeners get the copies that reach them.
     */
    public void deliver(TIMConversationType type, String peer, String sender, TIMMessage message, List<String> recipients) {
        long now = System.currentTimeMillis() / 1000;
        final List<TIMMessage> mine = new ArrayList<>();
        final List<TIMMessageListener> targets;
        synchronized (this) {
            for (String user : new LinkedHashSet<>(recipients)) {
                String userPeer = type == TIMConversationType.C2C && user.equals(peer) ? sender : peer;
                Map<String, TIMConversation> map = conversations.get(user);
                if (map == null) {
                    map = new LinkedHashMap<>();
                    conversations.put(user, map);
                }
                TIMConversation conversation = map.get(type + "/" + userPeer);
                if (conversation == null) {
                    conversation = new TIMConversation(type, userPeer);
                    map.put(type + "/" + userPeer, conversation);
                }
                TIMMessage copy = message.copyFor(conversation, sender, now);
                conversation.add(copy, !user.equals(sender));
                if (user.equals(loginUser)) mine.add(copy);
            }
            targets = new ArrayList<>(listeners);
        }
        if (mine.isEmpty()) return;
        post(new Runnable() {
            @Override
            public void run() {
                for (TIMMessageListener listener : targets) {
                    listener.onNewMessages(mine);
                }
            }
        });
    }

    void send(TIMConversation conversation, final TIMMessage message, final TIMValueCallBack<TIMMessage> callBack) {
        String user = getLoginUser();
        List<String> recipients;
        if (conversation.getType() == TIMConversationType.Group) {
            recipients = TIMGroupManagerExt.getInstance().getMemberIds(conversation.getPeer());
        } else {
            recipients = Arrays.asList(user, conversation.getPeer());
        }
        final int error = TextUtils.isEmpty(user) ? ERR_NOT_LOGGED_IN : recipients.contains(user) ? 0 : ERR_NOT_MEMBER;
        if (error == 0) {
            deliver(conversation.getType(), conversation.getPeer(), user, message, recipients);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (error == 0) {
                    callBack.onSuccess(message);
                } else {
                    callBack.onError(error, "message not sent");
                }
            }
        });
    }

    /**
     * Runs the answer on the main thread, as the SDK does.
     */
    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
