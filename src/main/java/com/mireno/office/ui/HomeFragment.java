/*
 * Shows the home page: a banner pager with a page indicator, a rolling notice line, four counter
 * shortcuts and a grid of work apps. initData creates the two adapters and requests the "home"
 * data. onRecvNetworkResponse parses the reply into homeBean and pushes it into the adapters,
 * counters and notice list. Clicks read URLs from homeBean and open them in a web view, or in an
 * approval screen for the two approval counters; until a reply has been parsed, clicks do nothing.
 * updateView repeats the same request to refresh the page.
 */
package com.mireno.office.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.fragment.AbsFragment;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.view.TXPageIndicator;
import com.mireno.android.view.TXVerticalRollingTextView;
import com.mireno.office.adapter.AdBannerAdapter;
import com.mireno.office.adapter.WorkAppAdapter;
import com.mireno.office.model.BaseBean;
import com.mireno.office.model.HomeBean;
import com.mireno.office.utils.InterfaceManager;
import com.mireno.office.utils.Logger;
import com.zkkj.oa.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 首页 数据
 */
public class HomeFragment extends AbsFragment implements AdapterView.OnItemClickListener, TXVerticalRollingTextView.OnItemClickListener{

    /** banner轮播图 */
    private ViewPager adViewPager;

    /** 页标 */
    private TXPageIndicator indicator;

    /** banner适配器 */
    private AdBannerAdapter bannerAdapter;

    /** app适配器 */
    private WorkAppAdapter appAdapter;

    /** app入口 */
    private GridView appGridView;

    /** 动态公告list */
    private ArrayList<String> noticeList = new ArrayList<>();

    private TextView txtApproval, txtMyApproval, txtCarUsage, txtOrdering;

    private HomeBean homeBean;

    private TXVerticalRollingTextView rollingTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        ((TextView)view.findViewById(R.id.txtTitle)).setText(TXShareFileUtil.getInstance().getString("company", getString(R.string.app_name)));
        adViewPager = (ViewPager)view.findViewById(R.id.image_pager);
        // Uses the adapter created in initData, so this wiring expects initData to have run first;
        // the same adapter instances later receive the data.
        adViewPager.setAdapter(bannerAdapter);

        indicator = (TXPageIndicator)view.findViewById(R.id.indicator);
        indicator.setViewPager(adViewPager);

        rollingTextView = (TXVerticalRollingTextView)view.findViewById(R.id.txtNotice);
        rollingTextView.setText(15f, 0, getResources().getColor(R.color.color_666666));//设置属性
        rollingTextView.setTextStillTime(3000);//设置停留时长间隔
        rollingTextView.setAnimTime(500);//设置进入和退出的时间间隔
        // The list handed over here is the same object that the response handler clears and
        // refills.
        rollingTextView.setTextList(noticeList);//设置数据源
        view.findViewById(R.id.txtMore).setOnClickListener(this);

        txtApproval = (TextView)view.findViewById(R.id.txtApproval);
        txtApproval.setOnClickListener(this);
        txtMyApproval = (TextView)view.findViewById(R.id.txtMyApproval);
        txtMyApproval.setOnClickListener(this);
        txtCarUsage = (TextView)view.findViewById(R.id.txtCarusage);
        txtCarUsage.setOnClickListener(this);
        txtOrdering = (TextView)view.findViewById(R.id.txtOrdering);
        txtOrdering.setOnClickListener(this);

        appGridView = (GridView)view.findViewById(R.id.appList);
        appGridView.setAdapter(appAdapter);
        appGridView.setOnItemClickListener(this);
        rollingTextView.setOnItemClickListener(this);
        view.findViewById(R.id.txtNotice).setOnClickListener(this);
        view.findViewById(R.id.txtMore).setOnClickListener(this);
        return view;
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public View createView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public void initData() {
        bannerAdapter = new AdBannerAdapter(getContext());
        appAdapter = new WorkAppAdapter(getContext());
        requestHomeData();
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    /**
     * Sends the stored token, or an empty string when none is saved; the reply is tagged "home".
     */
    private void requestHomeData() {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_HOME, params, "home");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only while the fragment is resumed and is stopped again in onPause.
        rollingTextView.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        rollingTextView.stopAutoScroll();
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent response) {
        if (response instanceof TXNetworkEvent) {
            if ("home".equals(response.requestTag)) {
                JSONObject jobj = (JSONObject) response.response;
                if (jobj != null) {
                    Logger.o(new Exception(), "jobj : " + jobj.toString());
                    // homeBean is assigned even when the code is not OK, so the click handlers can
                    // see a non-null bean whose data may still be null.
                    homeBean = new Gson().fromJson(jobj.toString(), HomeBean.class);
                    if (homeBean.code == BaseBean.CODE_OK) {
                        bannerAdapter.updateDate(homeBean.data.bannerList);
                        appAdapter.updateWorkApp(homeBean.data.jobList);

                        txtApproval.setText(homeBean.data.approvalNum);
                        txtMyApproval.setText(homeBean.data.myApprovalNum);
                        txtCarUsage.setText(homeBean.data.carNum);
                        txtOrdering.setText(homeBean.data.orderNum);
                        // The list is rebuilt from scratch in server order, so rolling index i is
                        // the title of newNotice.get(i), which onItemClick(int) relies on.
                        noticeList.clear();
                        for (HomeBean.NewsBean newsBean : homeBean.data.newNotice) {
                            noticeList.add(newsBean.title);
                        }
                        rollingTextView.setTextList(noticeList);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The default target is the web view; the two approval cases replace it with
        // ApprovalActivity, adding type "1" with the approvals URL or "2" with the
        // own-applications URL.
        Intent intent = new Intent(getContext(), WebviewActivity.class);
        switch (v.getId()) {
            case R.id.txtApproval: {
                // Each case repeats this guard, so a tap is ignored until a parsed reply with data
                // exists.
                if (homeBean == null || homeBean.data == null) {
                    return;
                }
                intent = new Intent(getContext(), ApprovalActivity.class);
                intent.putExtra("webview_title", "我的审批");
                intent.putExtra("webview_url", homeBean.data.approvalUrl);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            }

            case R.id.txtMyApproval: {
                if (homeBean == null || homeBean.data == null) {
                    return;
                }
                intent = new Intent(getContext(), ApprovalActivity.class);
                intent.putExtra("webview_title", "我的申请");
                intent.putExtra("webview_url", homeBean.data.myApprovalUrl);
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
            }

            case R.id.txtCarusage: {
                if (homeBean == null || homeBean.data == null) {
                    return;
                }
                intent.putExtra("webview_title", "本月用车");
                intent.putExtra("webview_url", homeBean.data.carMonthUrl);
                startActivity(intent);
                break;
            }

            case R.id.txtOrdering: {
                if (homeBean == null || homeBean.data == null) {
                    return;
                }
                intent.putExtra("webview_title", "待我审批");
                intent.putExtra("webview_url", homeBean.data.orderMonthUrl);
                startActivity(intent);
                break;
            }

            case R.id.txtMore: {
                if (homeBean == null || homeBean.data == null) {
                    return;
                }
                intent.putExtra("webview_title", "公告");
                intent.putExtra("webview_url", homeBean.data.noticeUrl);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position indexes the adapter's job list; the job's content becomes the page
        // title and its controller the URL.
        HomeBean.JobBean jobBean = (HomeBean.JobBean) appAdapter.getItem(position);
        Intent intent = new Intent(getContext(), WebviewActivity.class);
        intent.putExtra("webview_title", jobBean.content);
        intent.putExtra("webview_url", jobBean.controller);
        startActivity(intent);
    }

    @Override
    protected void updateView() {
        // Sends the same token-only home request as requestHomeData, so the reply refreshes the
        // page through the same "home" branch.
        super.updateView();
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_HOME, params, "home");
    }

    @Override
    public void onItemClick(int position) {
        // Unlike onClick, this handler has no null check: it needs homeBean with its data loaded,
        // and a position within newNotice.
        HomeBean.NewsBean newsBean = homeBean.data.newNotice.get(position);
        Intent intent = new Intent(getContext(), WebviewActivity.class);
        intent.putExtra("webview_title", "详情");
        intent.putExtra("webview_url", newsBean.detailsUrl);
        startActivity(intent);
    }
}
