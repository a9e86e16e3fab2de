/* Stand-in for the Tencent COS SDK: told each time an upload task changes state. Not the vendor's code. */
package com.tencent.cos.xml.transfer;

public interface TransferStateListener {
    void onStateChanged(TransferState state);
}
