// Stand-in for the IM SDK's TIMGroupPendencyItem: a request to join a group. This app has none, so
// none is ever made; not the vendor's code.
package com.tencent.imsdk.ext.group;

public class TIMGroupPendencyItem {
}
