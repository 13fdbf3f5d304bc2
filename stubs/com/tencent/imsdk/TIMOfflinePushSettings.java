// Stand-in for the IM SDK's TIMOfflinePushSettings: whether offline push is on, not the vendor's code.
package com.tencent.imsdk;

public class TIMOfflinePushSettings {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
