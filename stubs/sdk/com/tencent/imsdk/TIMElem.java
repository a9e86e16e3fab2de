/*
 * Stand-in for the IM SDK's TIMElem: base type of a message's elements. Not the vendor's code.
 */
package com.tencent.imsdk;

public class TIMElem {
}
