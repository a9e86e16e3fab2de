/* Stand-in for the Tencent COS SDK: bytes sent so far (complete) of the whole (target). Not the vendor's code. */
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
