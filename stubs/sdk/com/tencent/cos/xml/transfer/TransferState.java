/* Stand-in for the Tencent COS SDK: the states an upload task passes through. Not the vendor's code. */
package com.tencent.cos.xml.transfer;

public enum TransferState {
    WAITING, IN_PROGRESS, COMPLETED, FAILED
}
