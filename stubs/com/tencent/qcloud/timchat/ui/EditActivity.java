// Stand-in for the IM demo's EditActivity: an edit box built in code; confirming hands the text to
// the caller's EditInterface and, on success, answers RESULT_OK with the text under "result".
// Not the vendor's code.
package com.tencent.qcloud.timchat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.imsdk.TIMCallBack;

public class EditActivity extends Activity implements View.OnClickListener {
    /** An interface cannot travel in an Intent, so the caller's is kept here. */
    private static EditInterface editInterface;
    private EditText edtInput;

    public interface EditInterface {
        void onEdit(String text, TIMCallBack callBack);
    }

    public static void navToEdit(Activity context, String title, String defaultValue, int requestCode, EditInterface editInterface, int maxLength) {
        EditActivity.editInterface = editInterface;
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("default", defaultValue);
        intent.putExtra("maxLength", maxLength);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView txtTitle = new TextView(this);
        txtTitle.setText(getIntent().getStringExtra("title"));
        txtTitle.setTextSize(18);
        txtTitle.setPadding(24, 24, 24, 24);
        root.addView(txtTitle);
        edtInput = new EditText(this);
        edtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getIntent().getIntExtra("maxLength", 20))});
        edtInput.setText(getIntent().getStringExtra("default"));
        root.addView(edtInput);
        Button btnConfirm = new Button(this);
        btnConfirm.setText("确定");
        btnConfirm.setOnClickListener(this);
        root.addView(btnConfirm);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        final String text = edtInput.getText().toString();
        editInterface.onEdit(text, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Toast.makeText(EditActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                Intent intent = new Intent();
                intent.putExtra("result", text);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
