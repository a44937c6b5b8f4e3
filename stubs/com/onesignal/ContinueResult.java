// Stand-in for the OneSignal SDK: the outcome of a call.
package com.onesignal;

public class ContinueResult<R> {

    private final boolean success;
    private final R data;

    ContinueResult(boolean success, R data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public R getData() {
        return data;
    }
}
