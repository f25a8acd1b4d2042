// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult: the
// stand-in calls do their work at once on the calling thread, so the result is already there.
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await() {
        return mResult;
    }
}
