// Stand-in for Tencent COS (qcloud core) BasicLifecycleCredentialProvider: fetches credentials through
// fetchNewCredentials() and keeps them until they expire; not the real library.
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;

public abstract class BasicLifecycleCredentialProvider {
    private QCloudLifecycleCredentials credentials;

    protected abstract QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException;

    public synchronized QCloudLifecycleCredentials getCredentials() throws QCloudClientException {
        if (credentials == null || !credentials.isValid()) {
            QCloudLifecycleCredentials fresh = fetchNewCredentials();
            if (fresh == null || !fresh.isValid()) {
                throw new QCloudClientException("no valid credentials");
            }
            credentials = fresh;
        }
        return credentials;
    }
}
