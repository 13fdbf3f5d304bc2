/*
 * One edit box reused for four tasks, chosen by the "action" extra: change nickname, change phone,
 * name a new group, and set the user's group name card. initData sets the hint and, for nickname
 * and phone, fills in the stored value. Save dispatches on the same extra. Nickname and phone post
 * the full profile to the info-update interface, and on an OK reply save the new value in local
 * preferences and close. The group name is passed on to ContactActivity, and the name card is set
 * through the IM SDK and returned as the "nickname" result.
 */
package com.mireno.office.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.qcloud.timchat.model.UserInfo;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.office.model.BaseBean;
import com.mireno.office.utils.InterfaceManager;
import com.mireno.office.utils.Logger;
import com.zkkj.oa.R;

import org.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity {
	private TextView txtTitle;
	private TextView txtConfirm;
	private EditText edtUserinfo;

	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_edit_user_info, null);
	}

	@Override
	protected void initView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtConfirm = (TextView) findViewById(R.id.txtConfirm);
		txtConfirm.setVisibility(View.VISIBLE);
		txtConfirm.setOnClickListener(this);
		edtUserinfo = (EditText) findViewById(R.id.edtUserinfo);
		txtConfirm.setText("保存");
	}

	@Override
	protected void initData() {
		// The title comes from the caller, so one layout serves every action.
		txtTitle.setText(getIntent().getStringExtra("title"));
		// The action extra is read again in each test. An action matching no branch leaves the box
		// empty without a hint, and Save then does nothing.
		if("change_nickname".equals(getIntent().getStringExtra("action"))){
			edtUserinfo.setHint("请输入昵称");
			edtUserinfo.setText(TXShareFileUtil.getInstance().getString("username", ""));
		}else if("change_phone".equals(getIntent().getStringExtra("action"))){
			edtUserinfo.setHint("请输入手机号");
			edtUserinfo.setText(TXShareFileUtil.getInstance().getString("phone", ""));
		}else if("create_group_name".equals(getIntent().getStringExtra("action"))){
			edtUserinfo.setHint("请输入群名称");
		}else if("group_card;".equals(getIntent().getStringExtra("action"))){
			edtUserinfo.setHint("请输入群昵称");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgBack:
				finish();
				break;

			case R.id.txtConfirm:
				if("change_phone".equals(getIntent().getStringExtra("action"))){
					changePhone();
				}else if("change_nickname".equals(getIntent().getStringExtra("action"))){
					changeName();
				}else if("create_group_name".equals(getIntent().getStringExtra("action"))){
					// Only a zero-length entry is rejected; TextUtils.isEmpty does not trim, so
					// spaces alone pass.
					if(TextUtils.isEmpty(edtUserinfo.getText().toString())){
						TXToastUtil.getInstatnce().showMessage("群名称不能为空");
					}else {
						Intent intent = new Intent(this, ContactActivity.class);
						intent.putExtra("group_name", edtUserinfo.getText().toString());
						startActivity(intent);
						// Finishing here means Back from the contact picker skips this form.
						finish();
					}
				}else if("group_card;".equals(getIntent().getStringExtra("action"))){
					if(TextUtils.isEmpty(edtUserinfo.getText().toString())){
						TXToastUtil.getInstatnce().showMessage("群名片不能为空");
					}else{
						String identify = getIntent().getStringExtra("identify");
						// The member record is named by the "identify" extra and the current
						// user's id from UserInfo.
						TIMGroupManagerExt.ModifyMemberInfoParam param = new TIMGroupManagerExt.ModifyMemberInfoParam(identify, UserInfo.getInstance().getId());
						param.setNameCard(edtUserinfo.getText().toString());
						TIMGroupManagerExt.getInstance().modifyMemberInfo(param, new TIMCallBack() {
							@Override
							public void onError(int code, String desc) {
								Logger.o(new Exception(), "code : "+code+", desc : "+desc);
								TXToastUtil.getInstatnce().showMessage("修改失败");
							}

							@Override
							public void onSuccess() {
								Logger.o(new Exception());

								// Returned with RESULT_OK under the key "nickname" so the caller
								// can show the new card without reloading.
								Intent intent = new Intent();
								intent.putExtra("nickname", edtUserinfo.getText().toString());
								setResult(RESULT_OK, intent);
								finish();
							}
						});
					}
				}
				break;

		}
	}

	/**
	 * 修改电话
	 */
	private void changePhone() {
		// Needs at least one character and digits only. "12345" passes, while "123-45" or a
		// leading "+" fails; length is not checked.
		if(!TextUtils.isEmpty(edtUserinfo.getText().toString()) && TextUtils.isDigitsOnly(edtUserinfo.getText().toString())){
			RequestParams params = new RequestParams();
			// The update endpoint takes the whole profile, so every field except phone is copied
			// from preferences. Missing values fall back to "", sex 0 and work_status "未设置".
			params.put("name", TXShareFileUtil.getInstance().getString("username", ""));
			params.put("phone", edtUserinfo.getText().toString());
			params.put("head", TXShareFileUtil.getInstance().getString("userhead", ""));
			params.put("sex", TXShareFileUtil.getInstance().getInt("sex", 0));
			params.put("work_status", TXShareFileUtil.getInstance().getString("work_status", "未设置"));
			// A separate tag for each action lets onRecvNetworkResponse tell the phone update from
			// the name update.
			InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_INFO_UPDATE, params, "update_info_phone");
			showLoading();
		}else {
			TXToastUtil.getInstatnce().showMessage("手机号不正确");
		}
	}

	/**
	 * 修改名字
	 */
	private void changeName() {
		if(!TextUtils.isEmpty(edtUserinfo.getText().toString())) {
			RequestParams params = new RequestParams();
			params.put("name", edtUserinfo.getText().toString());
			// Mirror of changePhone: here name comes from the box and phone from preferences.
			params.put("phone", TXShareFileUtil.getInstance().getString("phone", ""));
			params.put("head", TXShareFileUtil.getInstance().getString("userhead", ""));
			params.put("sex", TXShareFileUtil.getInstance().getInt("sex", 0));
			params.put("work_status", TXShareFileUtil.getInstance().getString("work_status", "未设置"));
			InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_INFO_UPDATE, params, "update_info_name");
			showLoading();
		}else {
			TXToastUtil.getInstatnce().showMessage("姓名不能为空");
		}
	}

	@Override
	public void onRecvNetworkResponse(TXNetworkEvent event) {
		super.onRecvNetworkResponse(event);
		if(event instanceof TXNetworkEvent){
			if("update_info_phone".equals(event.requestTag)){
				hideLoading();
				JSONObject jsonObject = (JSONObject) event.response;
				if(jsonObject != null) {
					// optInt gives 0 when "code" is missing. Any code other than CODE_OK keeps the
					// screen open with no message; only the spinner is hidden.
					int code = jsonObject.optInt("code");
					if (code == BaseBean.CODE_OK) {
						TXToastUtil.getInstatnce().showMessage("修改成功");
						// The preference is written only after the server accepts the change, so
						// the next prefill in initData shows the saved value. The text is read
						// from the box when the reply arrives.
						TXShareFileUtil.getInstance().putString("phone", edtUserinfo.getText().toString());
						finish();
					}
				}
			}

			// A separate if rather than else-if; the two tags differ, so at most one branch runs
			// for an event.
			if("update_info_name".equals(event.requestTag)){
				hideLoading();
				JSONObject jsonObject = (JSONObject) event.response;
				if(jsonObject != null) {
					int code = jsonObject.optInt("code");
					if (code == BaseBean.CODE_OK) {
						TXToastUtil.getInstatnce().showMessage("修改成功");
						// "username" is also the key initData reads for the nickname prefill and
						// changePhone sends as "name".
						TXShareFileUtil.getInstance().putString("username", edtUserinfo.getText().toString());
						finish();
					}
				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
