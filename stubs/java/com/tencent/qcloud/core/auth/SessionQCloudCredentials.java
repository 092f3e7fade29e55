// Stand-in for Tencent COS (qcloud core) SessionQCloudCredentials: temporary keys valid from start to
// end (seconds since the epoch); not the real library.
package com.tencent.qcloud.core.auth;

public class SessionQCloudCredentials implements QCloudLifecycleCredentials {
    private final String secretId;
    private final String secretKey;
    private final String token;
    private final long startSeconds;
    private final long endSeconds;

    public SessionQCloudCredentials(String secretId, String secretKey, String token, long startSeconds, long endSeconds) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.startSeconds = startSeconds;
        this.endSeconds = endSeconds;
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
        long now = System.currentTimeMillis() / 1000;
        return now >= startSeconds && now < endSeconds;
    }
}
