// Stand-in for the IM SDK's TIMGroupCacheInfo: a cached group, not the vendor's code.
package com.tencent.imsdk.ext.group;

public class TIMGroupCacheInfo {
    private TIMGroupDetailInfo groupInfo;

    public TIMGroupCacheInfo(TIMGroupDetailInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public TIMGroupDetailInfo getGroupInfo() {
        return groupInfo;
    }
}
