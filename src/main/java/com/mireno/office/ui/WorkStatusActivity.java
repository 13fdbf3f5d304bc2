/*
 * Lets the user set a work status, either by checking a preset radio button or by typing free
 * text, and saves it to the server. On save, the stored name, phone, head and sex are sent
 * together with the chosen status as a profile update tagged update_info. The status is written to
 * local shared storage only after a success reply. At save time a checked radio button takes
 * priority over the text field, while typing any text clears the radio selection.
 */
package com.mireno.office.ui;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.office.model.BaseBean;
import com.mireno.office.utils.InterfaceManager;
import com.zkkj.oa.R;

import org.json.JSONObject;

public class WorkStatusActivity extends BaseActivity implements TextWatcher {

   private EditText edtStatus;
   private RadioGroup rgStatus;
   /**
    * Status of the last save request, held until the reply arrives so the success branch stores
    * exactly what was sent; a later tap overwrites it.
    */
   private String work_status;

   @Override
   protected View inflateContentView() {
      return LayoutInflater.from(this).inflate(R.layout.activity_work_status, null);
   }

   @Override
   protected void initView() {
      findViewById(R.id.imgBack).setOnClickListener(this);
      ((TextView) findViewById(R.id.txtTitle)).setText("工作状态");
      edtStatus = findViewById(R.id.edtStatus);
      edtStatus.addTextChangedListener(this);
      rgStatus = findViewById(R.id.rgStatus);
      TextView txtConfirm = findViewById(R.id.txtConfirm);
      txtConfirm.setText("保存");
      txtConfirm.setVisibility(View.VISIBLE);
      txtConfirm.setOnClickListener(this);
   }

   @Override
   protected void initData() {

   }

   @Override
   public boolean handleMessage(Message msg) {
      return false;
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.imgBack:
            finish();
            break;
         case R.id.txtConfirm:
            String status;
            // When no button is checked (-1), the typed text is used, even if it is empty.
            if (rgStatus.getCheckedRadioButtonId() != -1) {
               RadioButton rb = rgStatus.findViewById(rgStatus.getCheckedRadioButtonId());
               status = rb.getText().toString();
            } else {
               status = edtStatus.getText().toString();
            }
            RequestParams params = new RequestParams();
            // Resends the profile fields from shared storage so the update carries their current
            // values along with the new status; sex defaults to 0 when unset.
            params.put("name", TXShareFileUtil.getInstance().getString("username", ""));
            params.put("phone", TXShareFileUtil.getInstance().getString("phone", ""));
            params.put("head", TXShareFileUtil.getInstance().getString("userhead", ""));
            params.put("sex", TXShareFileUtil.getInstance().getInt("sex", 0));
            params.put("work_status", status);
            work_status = status;
            InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_INFO_UPDATE, params, "update_info");
            showLoading();
            break;
         default:
            break;
      }
   }

   @Override
   public void onRecvNetworkResponse(TXNetworkEvent evt) {
      super.onRecvNetworkResponse(evt);
      if (evt instanceof TXNetworkEvent) {
         if ("update_info".equals(evt.requestTag)) {
            hideLoading();
            JSONObject jobj = (JSONObject) evt.response;
            // A null reply only hides the loading indicator and shows no message.
            if (jobj != null) {
               if (jobj.optInt("code") == BaseBean.CODE_OK) {
                  TXShareFileUtil.getInstance().putString("work_status", work_status);
                  TXToastUtil.getInstatnce().showMessage("修改成功");
               } else {
                  TXToastUtil.getInstatnce().showMessage("请稍后再试");
               }
            }
         }
      }
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {

   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {

   }

   @Override
   public void afterTextChanged(Editable s) {
      // Typing non-empty text unchecks the radios so the text will be saved; clearing the text
      // does not bring a selection back.
      if (!TextUtils.isEmpty(s.toString())) {
         rgStatus.clearCheck();
      }
   }
}
