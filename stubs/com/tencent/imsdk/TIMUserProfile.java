// Stand-in for the IM SDK's TIMUserProfile: the profile of an IM user, not the vendor's code.
package com.tencent.imsdk;

public class TIMUserProfile {
    private String identifier;

    public TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
