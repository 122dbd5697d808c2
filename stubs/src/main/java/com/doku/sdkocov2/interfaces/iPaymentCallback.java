// Stand-in for the DOKU SDK: the callback that receives the payment answer as JSON.
package com.doku.sdkocov2.interfaces;

public interface iPaymentCallback {
    void onSuccess(String json);

    void onError(String json);

    void onException(Exception e);
}
