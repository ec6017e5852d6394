/*
 * Describes one cover load by key, page index and type, and wraps the work runnable so that
 * running it also notifies an end listener afterwards. Two requests are equal when all three
 * fields match; the load manager relies on this to skip duplicates and to remove finished
 * requests.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

public class ShelfUtils$CoverLoadRequest
{
    private final String key;
    private ShelfUtils$CoverLoadRequest$RunnableEndListener endListener;
    private final int pageIndex;
    private final int requestType;
    private final Runnable wrappedRunnable;

    final synchronized void notifyEnd()
    {
        if (endListener != null)
        {
            endListener.onRunnableEnd();
        }
    }


    public final void run()
    {
        wrappedRunnable.run();
    }

    /**
     * The page index serves as the cover id that the manager passes to isRequestValid.
     */
    public final int getCoverId()
    {
        return pageIndex;
    }


    public ShelfUtils$CoverLoadRequest(String key, int PageIndex,
                                       int type, final Runnable proxiedRunnable)
    {
        endListener = null;
        wrappedRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                proxiedRunnable.run();
                // Reached only when the work returns normally; an exception from it skips the
                // notification.
                notifyEnd();
            }

        };
        this.key = key;
        this.pageIndex = PageIndex;
        requestType = type;
    }

    @Override
    public boolean equals(Object another)
    {
        if (another instanceof ShelfUtils$CoverLoadRequest)
        {
            ShelfUtils$CoverLoadRequest paramTile = (ShelfUtils$CoverLoadRequest)another;
            return pageIndex == paramTile.pageIndex  &&  requestType == paramTile.requestType  &&  key.equals(paramTile.key);
        }

        return false;
    }
}
