// Stand-in for Google Play services base: the answer a PendingResult delivers.
package com.google.android.gms.common.api;

public interface Result {
}
