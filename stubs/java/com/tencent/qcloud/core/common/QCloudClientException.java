// Stand-in for Tencent COS (qcloud core) QCloudClientException; not the real library.
package com.tencent.qcloud.core.common;

public class QCloudClientException extends Exception {
    public QCloudClientException(String message) {
        super(message);
    }
}
