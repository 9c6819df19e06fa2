package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Work done off the main thread: onPreExecute runs on the caller's thread, doInBackground on a
 * thread of its own, onPostExecute on the main thread; the status then turns FINISHED.
 */
public abstract class BackgroundTask
{
    public enum Status
    {
        PENDING, RUNNING, FINISHED
    }

    public volatile Status status = Status.PENDING;

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    public final void execute()
    {
        status = Status.RUNNING;
        onPreExecute();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final Object result = doInBackground();
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onPostExecute(result);
                        status = Status.FINISHED;
                    }
                });
            }
        }).start();
    }
}
