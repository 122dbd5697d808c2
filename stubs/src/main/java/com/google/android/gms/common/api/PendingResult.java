// Stand-in for Google Play services base: an answer handed to its callback on the main thread.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
