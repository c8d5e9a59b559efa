package com.google.android.gms.tasks;

/**
 * Stand-in for a Play services task that has already succeeded: a success listener added later is
 * called at once, a failure listener never.
 */
public class Task<TResult> {

    private final TResult mResult;

    private Task(TResult result) {
        mResult = result;
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        // The listener runs at once on this thread, while the real Task posts it to the main
        // thread.
        listener.onSuccess(mResult);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
