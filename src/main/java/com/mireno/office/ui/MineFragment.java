/*
 * Builds the "mine" tab, which shows the stored user name, company, work status and avatar. Taps
 * open the user info, QR code, work status and settings screens. onCreateView fills in the name
 * and company, updateView re-reads all four values from shared preferences and loads the avatar
 * with ImageLoader, and the profile callback refreshes only the work status. A native "logout"
 * event is passed to HomeActivity.
 */
package com.mireno.office.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.fragment.AbsFragment;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.office.utils.Logger;
import com.zkkj.oa.R;

public class MineFragment extends AbsFragment implements
		TIMValueCallBack<TIMUserProfile> {

	/**
	 * This is the request code used when WorkStatusActivity is opened, and onActivityResult
	 * matches on it.
	 */
	public static final int REQ_CHANGE_SIGNATURE = 1000;


	private TextView txtName;
	private TextView txtRemark;
	private TextView txtCompany;
	private ImageView imgAvatar;

	// 初始化图片加载选项
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.news_ico_team)
			.showImageOnFail(R.drawable.news_ico_team)
			.showImageOnLoading(R.drawable.news_ico_team).resetViewBeforeLoading(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)// 缩放类型
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.build();

	@Override
	public boolean handleMessage(Message msg) {
		// This fragment handles no messages.
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, null);
		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.title_mine_tab);

		txtName = (TextView) view.findViewById(R.id.txtName);
		txtName.setText(TXShareFileUtil.getInstance().getString("username", ""));
		txtRemark = (TextView) view.findViewById(R.id.txtRemark);
		txtCompany = (TextView) view.findViewById(R.id.txtCompany);
		// Here the company falls back to the app name, while updateView uses a fixed text as its
		// fallback.
		txtCompany.setText(TXShareFileUtil.getInstance().getString("company", getString(R.string.app_name)));
		imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);

		// These clicks go to onClick, which switches on the view id.
		view.findViewById(R.id.imgAvatar).setOnClickListener(this);
		view.findViewById(R.id.txtRemark).setOnClickListener(this);
		view.findViewById(R.id.imgQrcode).setOnClickListener(this);
		view.findViewById(R.id.txtInvite).setOnClickListener(this);
		view.findViewById(R.id.txtSetting).setOnClickListener(this);

		return view;
	}

	@Override
	public View createView(LayoutInflater inflater) {
		// This returns null because onCreateView builds the view itself.
		return null;
	}

	@Override
	public void initView(View view) {

	}

	@Override
	public void initData() {

	}


	@Override
	public void onRecvNativeMessage(TXNativeEvent event) {
		Logger.o(new Exception(),event.toString());
		// Only "logout" events are acted on, and only while the fragment is attached to a
		// HomeActivity.
		if (event.eventType.equals("logout") && getActivity() != null && getActivity() instanceof HomeActivity){
			((HomeActivity)getActivity()).logout();
		}
	}

	@Override
	public void updateView() {
		// An empty or missing work status shows a prompt string instead of blank text.
		if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("work_status",""))){
			txtRemark.setText(R.string.txt_add_work_start);
		}else {
			txtRemark.setText(TXShareFileUtil.getInstance().getString("work_status",""));
		}
		txtCompany.setText(TXShareFileUtil.getInstance().getString("company","示例公司"));
		txtName.setText(TXShareFileUtil.getInstance().getString("username",""));

		// With an empty URL, the options show the placeholder drawable that is set for empty URIs.
		ImageLoader.getInstance().displayImage(TXShareFileUtil.getInstance().getString("userhead",""),imgAvatar,options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgAvatar:
				startActivity(new Intent(getContext(), UserInfoActivity.class));
				break;
			// The QR code icon and the invite entry open the same screen.
			case R.id.imgQrcode:
				startActivity(new Intent(getContext(), QrcodeActivity.class));
				break;
			case R.id.txtInvite:
				startActivity(new Intent(getContext(), QrcodeActivity.class));
				break;
			case R.id.txtRemark:
				startActivityForResult(new Intent(getContext(), WorkStatusActivity.class),REQ_CHANGE_SIGNATURE);
				break;
			case R.id.txtSetting:
				startActivity(new Intent(getContext(), SettingActivity.class));
				break;
		}
	}

	@Override
	public void onError(int code, String desc) {
		Logger.o(new Exception(), "code : "+code + ", msg : "+desc);
	}

	@Override
	public void onSuccess(TIMUserProfile timUserProfile) {
		// The returned profile is not read. The work status is taken again from shared
		// preferences.
		if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("work_status",""))){
			txtRemark.setText(R.string.txt_add_work_start);
		}else {
			txtRemark.setText(TXShareFileUtil.getInstance().getString("work_status",""));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			case REQ_CHANGE_SIGNATURE:
				// On RESULT_OK the result is only logged. The new status is shown when updateView
				// or onSuccess next reads the preference.
				if (resultCode == Activity.RESULT_OK){
					Logger.o(new Exception());
				}
				break;
		}


	}
}
