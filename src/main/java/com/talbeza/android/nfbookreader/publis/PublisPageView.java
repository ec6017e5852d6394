package com.talbeza.android.nfbookreader.publis;

import android.content.Context;
import android.view.SurfaceHolder;

import com.talbeza.android.nfbookreader.ibunko.IBunkoPageView;

import java.io.Serializable;

public class PublisPageView extends IBunkoPageView {
    private volatile boolean isSurfaceNotYetCreated = true;
    public PublisPageView(Context context) {
        super(context);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag is cleared only after the superclass has finished its own surface setup.
        super.surfaceCreated(holder);
        this.isSurfaceNotYetCreated = false;
    }

    /**
     * Routes the view to an Aozora index by moving to the content key "aozora-index:" plus the
     * id. Always reports true; a key that names no index moves nowhere.
     */
    public final boolean showAozoraIndex(String publisId) {
        moveTo((Serializable) ("aozora-index:" + publisId));
        return true;
    }

}
