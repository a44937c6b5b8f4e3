// Stand-in for the OneSignal SDK: hands the result of a call to the consumer it was made with.
package com.onesignal;

import java.util.function.Consumer;

public class Continue<R> {

    private final Consumer<ContinueResult<R>> onFinished;

    private Continue(Consumer<ContinueResult<R>> onFinished) {
        this.onFinished = onFinished;
    }

    public static <R> Continue<R> with(Consumer<ContinueResult<R>> onFinished) {
        return new Continue<>(onFinished);
    }

    void resume(ContinueResult<R> result) {
        onFinished.accept(result);
    }
}
