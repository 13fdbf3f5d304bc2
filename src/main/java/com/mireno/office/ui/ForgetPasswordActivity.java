/*
 * Lets the user reset a forgotten password or, when started with the change_pwd extra set to true,
 * change the current one. initData uses that extra to pick the title and the phone field. Clicks
 * on the send and submit views issue network requests tagged "vcode" and "forget", and
 * onRecvNetworkResponse matches the replies back by those tags. Each request calls showLoading
 * after it is issued, and each tagged reply calls hideLoading, so the loading state covers one
 * round trip. A successful submit stores the returned token before the screen closes.
 */
package com.mireno.office.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.android.utils.TXXXTEA;
import com.mireno.office.model.BaseBean;
import com.mireno.office.utils.InterfaceManager;
import com.zkkj.oa.R;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {
    private TextView txtTitle;
    private EditText edtUsername;
    private EditText edtPassword;
    private EditText edtPassword2;
    private EditText edtVcode;
    private TextView txtSendVcode;
    private TextView txtConfirm;

    @Override protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_forget_password, null);
    }

    @Override protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        edtUsername = (EditText)findViewById(R.id.edtUsername);
        edtPassword = (EditText)findViewById(R.id.edtPassword);
        edtPassword2 = (EditText)findViewById(R.id.edtPassword2);
        edtVcode = (EditText)findViewById(R.id.edtVcode);
        txtSendVcode = (TextView)findViewById(R.id.txtSendVcode);
        txtSendVcode.setOnClickListener(this);
        txtConfirm = (TextView)findViewById(R.id.txtSubmit);
        txtConfirm.setOnClickListener(this);
    }

    /**
     * In change mode the phone number comes from the stored "phone" preference, or an empty string
     * if none is stored. The field is then disabled, so both requests go out for the signed-in
     * account.
     */
    @Override protected void initData() {
        if(getIntent().getBooleanExtra("change_pwd", false)) {
            txtTitle.setText("修改密码");
            edtUsername.setText(TXShareFileUtil.getInstance().getString("phone", ""));
            edtUsername.setEnabled(false);
        }
        else {
            txtTitle.setText("忘记密码");
        }
    }

    /**
     * Only the phone field is checked. If it is empty, a toast is shown and neither a request nor
     * the loading indicator starts. The reply arrives later in onRecvNetworkResponse under the
     * "vcode" tag.
     */
    private void requestVcode() {
        if(TextUtils.isEmpty(edtUsername.getText().toString())) {
            TXToastUtil.getInstatnce().showMessage("手机号不能为空");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("phone", edtUsername.getText().toString());
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_VCODE, params, "vcode");
        showLoading();
    }

    /**
     * The checks run in order: phone, code field, both password fields, then whether the two
     * passwords match. The first one that fails shows its toast and returns, so nothing is sent.
     */
    private void forgetPassword() {
        if(TextUtils.isEmpty(edtUsername.getText().toString())) {
            TXToastUtil.getInstatnce().showMessage("手机号不能为空");
            return;
        }
        if(TextUtils.isEmpty(edtVcode.getText().toString())) {
            TXToastUtil.getInstatnce().showMessage("旧密码不能为空");
            return;
        }
        if(TextUtils.isEmpty(edtPassword.getText().toString()) || TextUtils.isEmpty(edtPassword2.getText().toString())) {
            TXToastUtil.getInstatnce().showMessage("密码不能为空");
            return;
        }
        if(!edtPassword.getText().toString().equals(edtPassword2.getText().toString())) {
            TXToastUtil.getInstatnce().showMessage("密码不一致");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("phone", edtUsername.getText().toString());
        // The code field's text is sent as oldpassword. Both values are turned into bytes in the
        // platform default charset, passed to TXXXTEA.encrypt with the bytes of
        // InterfaceManager.XXTEA_KEY, and Base64-encoded with NO_WRAP so the parameter holds no
        // line breaks.
        params.put("oldpassword", Base64.encodeToString(TXXXTEA.encrypt(edtVcode.getText().toString().getBytes(), InterfaceManager.XXTEA_KEY.getBytes()), Base64.NO_WRAP));
        // edtPassword2 is read here, and the equality check above guarantees it matches
        // edtPassword.
        params.put("newpassword", Base64.encodeToString(TXXXTEA.encrypt(edtPassword2.getText().toString().getBytes(), InterfaceManager.XXTEA_KEY.getBytes()), Base64.NO_WRAP));
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_FORGET, params, "forget");
        showLoading();
    }

    @Override public void onRecvNetworkResponse(TXNetworkEvent event) {
        // The super call runs first so BaseActivity still handles every event. A null response
        // body only hides the loading indicator.
        super.onRecvNetworkResponse(event);
        if(event instanceof TXNetworkEvent) {
            if("forget".equals(event.requestTag)) {
                hideLoading();
                JSONObject jsonResp = ((JSONObject)event.response);
                if(jsonResp != null) {
                    int code = jsonResp.optInt("code");
                    if(code == BaseBean.CODE_OK) {
                        JSONObject jsonData = jsonResp.optJSONObject("data");
                        // Overwrites the stored token with the one the server returned, so later
                        // requests carry the new value.
                        TXShareFileUtil.getInstance().putString("token", jsonData.optString("token"));

                        // In change mode a toast is shown and the screen simply closes back to its
                        // caller. In forget mode HomeActivity is started first, and this screen
                        // finishes behind it.
                        if(getIntent().getBooleanExtra("change_pwd", false)) {
                            TXToastUtil.getInstatnce().showMessage("修改成功");
                        }
                        else {
                            startActivity(new Intent(ForgetPasswordActivity.this, HomeActivity.class));
                        }
                        finish();
                    }
                    else {
                        // On any code other than CODE_OK, the server's msg text is shown and the
                        // form stays open for another attempt.
                        TXToastUtil.getInstatnce().showMessage(jsonResp.optString("msg"));
                    }
                }
            }
            else if("vcode".equals(event.requestTag)) {
                hideLoading();
                JSONObject jsonResp = ((JSONObject)event.response);
                if(jsonResp != null) {
                    int code = jsonResp.optInt("code");
                    if(code == BaseBean.CODE_OK) {
                        JSONObject jsonData = jsonResp.optJSONObject("data");
                        // The reply's data.status value is written into the code field. A failed
                        // code leaves the field unchanged and shows nothing.
                        edtVcode.setText(jsonData.optString("status"));
                    }
                }
            }
        }
    }

    /**
     * Routes clicks by view id to the three listeners registered in initView; any other id is
     * ignored.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtSendVcode:
                requestVcode();
                break;
            case R.id.txtSubmit:
                forgetPassword();
                break;
        }
    }

    @Override public boolean handleMessage(Message msg) {
        return false;
    }
}
