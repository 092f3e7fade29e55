// Stand-in for Tencent COS (qcloud core) QCloudLifecycleCredentials; not the real library.
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
    /** True while the credentials have not expired. */
    boolean isValid();
}
