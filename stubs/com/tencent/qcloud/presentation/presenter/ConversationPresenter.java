// Stand-in for the IM demo's ConversationPresenter: hands the signed-in user's conversations and new
// messages of the in-process IM service to the view, not the vendor's code.
package com.tencent.qcloud.presentation.presenter;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.viewfeatures.ConversationView;

import java.util.Observable;
import java.util.Observer;

public class ConversationPresenter implements Observer {
    private ConversationView view;

    public ConversationPresenter(ConversationView view) {
        this.view = view;
        MessageEvent.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof TIMMessage) {
            view.updateMessage((TIMMessage) data);
        }
    }

    public void getConversation() {
        view.initView(TIMManagerExt.getInstance().getConversationList());
    }

    public boolean delConversation(TIMConversationType type, String id) {
        return TIMManagerExt.getInstance().deleteConversation(type, id);
    }
}
