// Stand-in for the IM SDK's TIMLogLevel: the log level handed to InitBusiness.start, not the vendor's code.
package com.tencent.imsdk;

public enum TIMLogLevel {
    DEBUG
}
