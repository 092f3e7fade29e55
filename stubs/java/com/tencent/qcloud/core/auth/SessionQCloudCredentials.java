// Stand-in for Tencent COS (qcloud core) SessionQCloudCredentials: temporary keys valid from start to
// end (milliseconds); not the real library.
package com.tencent.qcloud.core.auth;

public class SessionQCloudCredentials implements QCloudLifecycleCredentials {
    private final String secretId;
    private final String secretKey;
    private final String token;
    private final long startMillis;
    private final long endMillis;

    public SessionQCloudCredentials(String secretId, String secretKey, String token, long startMillis, long endMillis) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public String getSecretId() {
        return secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean isValid() {
        long now = System.currentTimeMillis();
        return now >= startMillis && now < endMillis;
    }
}
