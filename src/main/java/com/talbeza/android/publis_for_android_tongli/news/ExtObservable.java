/*
 * Widens setChanged to public so code outside the subclass can flag a change.
 */
package com.talbeza.android.publis_for_android_tongli.news;

import java.util.Observable;

class ExtObservable extends Observable {

    @Override
    public void setChanged() {
        super.setChanged();
    }

}
