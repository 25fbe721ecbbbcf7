// Stand-in for Alibaba push (com.alibaba.sdk.android.push.CommonCallback), written from the app's callers.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
