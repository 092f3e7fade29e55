/*
 * Supplies the Tencent Cloud SDK with session credentials built from the secret id, key and token
 * last stored through setCredentials. Each time the base provider asks for new credentials, they
 * get a fresh five-minute validity window.
 */
package com.mellenia.jindianname;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

public class  SessionCredentialProvider extends BasicLifecycleCredentialProvider {

    private String secretId;
    private String secretKey;
    private String sessionToken;

    /**
     * The fields are read only when credentials are fetched, so this must run first; until then
     * all three are null.
     */
    public void setCredentials(String secretId, String secretKey, String sessionToken) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
    }

    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() {
            // in seconds, as the credentials' key time is
            long currentTime = System.currentTimeMillis() / 1000;
            // expires five minutes from now
            long expiredTime = currentTime + 300L;
        // Example: at 1000 s the credentials are valid until 1300 s.
        return new SessionQCloudCredentials(
                    secretId, secretKey, sessionToken,currentTime, expiredTime);
    }
}
