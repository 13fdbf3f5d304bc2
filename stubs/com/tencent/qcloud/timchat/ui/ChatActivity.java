// Stand-in for the IM demo's ChatActivity: a plain chat screen built in code (title, the
// conversation's messages, an edit box and a send button) on the in-process IM service; not the
// vendor's code. Extras: "identify" (peer account or group id), "type" (TIMConversationType), "name".
// A group chat's title row has a 详情 entry that opens the app's GroupDetailActivity with "identify".
package com.tencent.qcloud.timchat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mireno.office.ui.GroupDetailActivity;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.timchat.model.GroupInfo;

public class ChatActivity extends Activity implements View.OnClickListener {
    private String identify;
    private TIMConversationType type;
    private ArrayAdapter<String> adapter;
    private EditText edtInput;

    public static void navToChat(Context context, String identify, TIMConversationType type) {
        navToChat(context, identify, type, null);
    }

    public static void navToChat(Context context, String identify, TIMConversationType type, String name) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identify = getIntent().getStringExtra("identify");
        type = (TIMConversationType) getIntent().getSerializableExtra("type");
        String name = getIntent().getStringExtra("name");
        if (type == TIMConversationType.Group && !TextUtils.isEmpty(GroupInfo.getInstance().getGroupName(identify))) {
            name = GroupInfo.getInstance().getGroupName(identify);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(this);
        TextView txtTitle = new TextView(this);
        txtTitle.setText(TextUtils.isEmpty(name) ? identify : name);
        txtTitle.setTextSize(18);
        txtTitle.setPadding(24, 24, 24, 24);
        titleBar.addView(txtTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (type == TIMConversationType.Group) {
            Button btnDetail = new Button(this);
            btnDetail.setText("详情");
            btnDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ChatActivity.this, GroupDetailActivity.class).putExtra("identify", identify));
                }
            });
            titleBar.addView(btnDetail);
        }
        root.addView(titleBar);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        edtInput = new EditText(this);
        bar.addView(edtInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button btnSend = new Button(this);
        btnSend.setText("发送");
        btnSend.setOnClickListener(this);
        bar.addView(btnSend);
        root.addView(bar);
        setContentView(root);
        refresh();
    }

    @Override
    public void onClick(View v) {
        String text = edtInput.getText().toString();
        if (TextUtils.isEmpty(text)) return;
        TIMManager.getInstance().getConversation(type, identify).sendMessage(new TIMMessage(text), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(TIMMessage message) {
                edtInput.setText("");
                refresh();
            }
        });
    }

    /**
     * Shows the conversation's messages and marks them read.
     */
    private void refresh() {
        TIMConversation conversation = TIMManager.getInstance().getConversation(type, identify);
        conversation.setReadMessage();
        adapter.clear();
        for (TIMMessage message : conversation.getMessages()) {
            adapter.add((message.isSelf() ? "我" : message.getSender()) + "：" + message.getText());
        }
    }
}
