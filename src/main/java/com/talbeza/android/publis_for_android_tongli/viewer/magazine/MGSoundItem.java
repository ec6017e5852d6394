/*
 * Holds one sound's path, remaining plays, fade range bounds and looping flag; it defaults to one
 * non-looping play.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

class MGSoundItem {

    String	path;
    int		loopCount;
    int		fadeFrom;
    int		fadeTo;
    //ループ用の取り込みフラグ
    boolean looping;

    MGSoundItem() {

        this.loopCount = 1;
        this.fadeFrom = 0;
        this.fadeTo = 0;
        this.looping = false;
    }
}
