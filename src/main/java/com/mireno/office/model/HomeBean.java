/*
 * Holds the data for a home page: HomeData carries counts and H5 page addresses for orders,
 * dispatches and approvals, plus lists of banners, news items and module entries described by the
 * nested beans.
 */
package com.mireno.office.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeBean extends BaseBean {

    public HomeData data;

    /**
     * This is an inner (non-static) class, so each HomeData is tied to an enclosing HomeBean
     * instance.
     */
    public class HomeData implements Serializable{
        public String orderNum;//接单量
        public String orderMonthUrl;//接单次数H5
        public String carNum;//派单量
        public String carMonthUrl;//派单次数H5
        public String approvalNum;//审批量
        public String approvalUrl;//审批申请H5
        public String myApprovalNum;//我的待审批量
        public String myApprovalUrl;//我的待审批H5
        public String noticeUrl;//更多H5

        /**
         * Lists start empty, so reading them on a fresh HomeData never yields null unless a field
         * is later assigned null.
         */
        public List<BannerBean> bannerList= new ArrayList<>();//轮播
        public List<NewsBean> newNotice= new ArrayList<>();//新闻
        public List<JobBean> jobList = new ArrayList<>();//首页模块
    }

    public static class BannerBean implements Serializable{
        public String banid;
        public String pic;
        public String banPic;
    }

    public static class NewsBean implements Serializable{
        public String nid;
        public String title;
        public String detailsUrl;//H5地址
    }

    public static class JobBean implements Serializable{
        public String jid;
        public int appResId;
        public boolean isNative = true;//native or H5
        public String content;
        public String pic;//图片
        public boolean isMore;//更多
        public String controller;
    }
}
