/* Stand-in for the Tencent cloud SDK: credentials that hold only for a time. Not the vendor's code. */
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
    /** True while now lies within the credentials' lifetime. */
    boolean isValid();
}
