/*
 * Stand-in for the IM SDK's TIMConversationType: group or one-to-one. Not the vendor's code.
 */
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C,
    Group
}
