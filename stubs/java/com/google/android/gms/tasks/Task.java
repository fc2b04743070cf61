// Stand-in for the Play services Task: a result that completes later on the main thread and then
// calls its listeners; listeners added after completion are called soon after, on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult>
{
    private boolean mComplete = false;
    private TResult mResult = null;
    private Exception mException = null;
    private final List<Runnable> mWaiting = new ArrayList<>();

    /**
     * How the other stand-ins make their answers: a task that succeeds with the result once the
     * main thread gets to it.
     */
    public static <T> Task<T> succeedLater(final T result)
    {
        final Task<T> task = new Task<>();
        post(() -> task.complete(result, null));
        return task;
    }

    /**
     * A task that fails with the exception once the main thread gets to it.
     */
    public static <T> Task<T> failLater(final Exception exception)
    {
        final Task<T> task = new Task<>();
        post(() -> task.complete(null, exception));
        return task;
    }

    private static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void complete(TResult result, Exception exception)
    {
        List<Runnable> calls;
        synchronized (this)
        {
            mResult = result;
            mException = exception;
            mComplete = true;
            calls = new ArrayList<>(mWaiting);
            mWaiting.clear();
        }
        for (Runnable call : calls)
        {
            call.run();
        }
    }

    private void whenComplete(Runnable call)
    {
        synchronized (this)
        {
            if (!mComplete)
            {
                mWaiting.add(call);
                return;
            }
        }
        post(call);
    }

    public synchronized boolean isSuccessful()
    {
        return mComplete && mException == null;
    }

    /**
     * Throws while the task is running, and when it failed (with the failure as the cause).
     */
    public synchronized TResult getResult()
    {
        if (!mComplete)
        {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (mException != null)
        {
            // Play services throws a RuntimeExecutionException here; this stub throws a plain
            // RuntimeException wrapping the failure.
            throw new RuntimeException(mException);
        }
        return mResult;
    }

    /**
     * The failure, or null while running and after success.
     */
    public synchronized Exception getException()
    {
        return mException;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener)
    {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    /**
     * A listener tied to an activity is dropped when that activity is gone by the time it is due.
     */
    public Task<TResult> addOnCompleteListener(final Activity activity,
                                               final OnCompleteListener<TResult> listener)
    {
        whenComplete(() -> {
            // Play services removes an activity-bound listener when the activity stops; this stub
            // still calls it until the activity is destroyed.
            if (!activity.isDestroyed())
            {
                listener.onComplete(this);
            }
        });
        return this;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener)
    {
        whenComplete(() -> {
            if (isSuccessful())
            {
                listener.onSuccess(getResult());
            }
        });
        return this;
    }
}
