/*
 * Runs queued cover-load requests one at a time on a background HandlerThread, with the queue
 * driven from the main looper. enqueue adds to a list bounded by setCapacity (1 by default) and
 * calls scheduleNext, which posts message 1 to the main handler. That handler sends the head
 * request to the worker, which runs it and posts back to the main thread to remove it and schedule
 * the next. start must run first because it creates the worker handler, and shutdown (or stop)
 * quits the worker and clears the queue. Subclasses decide through isRequestValid whether a queued
 * request is still wanted.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ShelfUtils$CoverLoadManager
{
    /**
     * Set by shutdown and cleared by start; both threads check it before dispatching, running or
     * rescheduling.
     */
    boolean stopped;
    /**
     * The request handed to the worker whose completion post has not yet run; while it is non-null
     * the main handler dispatches nothing.
     */
    ShelfUtils$CoverLoadRequest runningRequest;
    Handler subThreadHandler;
    final Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            case 1:
                if (!stopped)
                {
                    final ShelfUtils$CoverLoadRequest request;

                    // A head that is no longer valid is dropped and the next one is tried. A valid
                    // head stays queued until its run completes. Nothing is picked while a run is in flight.
                    if (!requests.isEmpty() && runningRequest == null)
                    {
                        request = (ShelfUtils$CoverLoadRequest)requests.get(0);
                        if (!isRequestValid(request.getCoverId()))
                        {
                            requests.remove(0);
                            scheduleNext();
                            return;
                        }

                        // Before start there is no worker, so the head stays queued and is not
                        // marked running.
                        if (subThreadHandler != null)
                        {
                            runningRequest = request;
                            Message message = subThreadHandler.obtainMessage(1);
                            message.obj = request;
                            subThreadHandler.sendMessage(message);
                        }
                    }
                    return;
                }
                break;

            default:
                Log.w("PUBLIS", "ShelfUtils$CoverLoadManager mmainHandler catch unknown message.");
                return;
            }
        }

    };
    final ArrayList requests = new ArrayList();
    private int maxRequests = 1;

    final void scheduleNext()
    {
        if (stopped)
        {
            return;
        }

        // The hasMessages check folds repeated calls into one pending message 1, so a burst of
        // enqueues triggers a single dispatch pass.
        if (!mainHandler.hasMessages(1))
        {
            Message message = mainHandler.obtainMessage(1);
            mainHandler.sendMessageDelayed(message, 0);
        }
    }

    protected abstract boolean isRequestValid(int coverId);

    public final void stop()
    {
        shutdown();
    }

    public final void enqueue(final ShelfUtils$CoverLoadRequest paramTile)
    {
        if (!stopped)
        {
            boolean exists = false;

            // Only a full queue is scanned: invalid requests are dropped, and an equal request
            // already queued means nothing is added. With capacity 2 and [A, B] both valid,
            // enqueuing C drops the head A and gives [B, C]; if A is invalid the scan removes it
            // and C is appended without dropping B.
            if (requests.size() == maxRequests)
            {
                Iterator iterator = requests.iterator();
                do
                {
                    if (!iterator.hasNext())
                    {
                        break;
                    }

                    ShelfUtils$CoverLoadRequest tempTile = (ShelfUtils$CoverLoadRequest)iterator.next();
                    if (!isRequestValid(tempTile.getCoverId()))
                    {
                        iterator.remove();
                        continue;
                    }
                    if (tempTile.equals(paramTile))
                    {
                        exists = true;
                    }
                } while (true);
            }


            if (!exists)
            {
                if (requests.size() == maxRequests)
                {
                    // The dropped head may be the running request; its completion post then finds
                    // nothing to remove and only clears runningRequest.
                    requests.remove(0);
                }
                requests.add(paramTile);

                scheduleNext();
            }
        }
    }

    public final void shutdown()
    {
        stopped = true;

        if (subThreadHandler != null)
        {
            subThreadHandler.getLooper().quit();
            subThreadHandler.removeMessages(1);
            subThreadHandler.removeMessages(0);
            subThreadHandler = null;
            mainHandler.removeMessages(1);
            mainHandler.removeMessages(0);
        }

        requests.clear();
        runningRequest = null;
    }

    public final void setCapacity(int capacity)
    {
        maxRequests = capacity;
    }

    public final void start()
    {
        stopped = false;
        if (subThreadHandler == null)
        {
            HandlerThread thread = new HandlerThread("CoverLoadThreadManager", 10);
            thread.start();
            subThreadHandler = new Handler(thread.getLooper()) {

                @Override
                public void handleMessage(Message msg)
                {

                    switch(msg.what)
                    {
                    case 1:
                        {
                            final ShelfUtils$CoverLoadRequest paramTile1 = (ShelfUtils$CoverLoadRequest)msg.obj;
                            if (!stopped)
                            {
                                // The request runs on the worker; the bookkeeping below is posted
                                // so the list and runningRequest change on the main looper, like
                                // the dispatch step.
                                paramTile1.run();
                                mainHandler.post(new Runnable() {

                                    @Override
                                    public void run()
                                    {
                                        // List.remove uses equals, so the first queued request
                                        // with the same key, page index and type is removed.
                                        requests.remove(paramTile1);
                                        // Identity check so that a completion arriving after
                                        // shutdown and a new start cannot clear a different
                                        // running request.
                                        if (runningRequest == paramTile1)
                                        {
                                            runningRequest = null;
                                        }
                                        if (!stopped)
                                        {
                                            scheduleNext();
                                        }
                                    }

                                });
                            }
                        }
                        break;
                    default:
                        Log.w("PUBLIS", "ShelfUtils$CoverLoadManager mSubThreadHandler catch unknown message.");
                        return;
                    }

                    return;
                }

            }
            ;
        }
    }
}
