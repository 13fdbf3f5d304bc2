// Stand-in for the IM SDK's TIMFriendGenderType: the genders a profile can have, not the vendor's code.
package com.tencent.imsdk;

public enum TIMFriendGenderType {
    Male,
    Female
}
