// Stand-in for Google Play services base: receives a PendingResult's answer.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
