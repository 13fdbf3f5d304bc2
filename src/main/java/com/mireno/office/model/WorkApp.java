/*
 * Describes one app entry on a work screen, native by default or else an H5 page at appUrl, with a
 * flag marking the more entry.
 */
package com.mireno.office.model;

public class WorkApp {
    public String appName;
    public String appIcon;
    public String appUrl;//H5资源地址
    public String appId;
    public boolean isNative = true;//是否为原生功能，而非H5
    public int appResId;
    public boolean isMore;  //more作为更多入口


    @Override
    public String toString() {
        return "[WorkApp :" + appName + ", appIcon : " + appIcon + ", appUrl : " + appUrl + ", isNative : " + isNative + "]";
    }
}
