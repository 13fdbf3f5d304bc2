// Stand-in for the IM demo's ProfileSummary: what a list shows of a group, not the vendor's code.
package com.tencent.qcloud.timchat.model;

public interface ProfileSummary {
    int getAvatarRes();

    String getName();

    String getIdentify();
}
