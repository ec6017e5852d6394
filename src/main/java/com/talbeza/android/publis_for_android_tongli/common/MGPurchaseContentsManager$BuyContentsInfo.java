/*
 * Immutable bundle built when a purchase starts and read once its result arrives; since every
 * field is final, changing an option means building a new instance.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * A purchase in progress: the caller's listeners and the options its download is queued with.
 */
class MGPurchaseContentsManager$BuyContentsInfo
{
    final MGTaskManager$ConnectionNotifyListener listener;
    final boolean forceCheck;
    final boolean showErrors;
    final boolean ignoreCheckOrder;
    final MGPurchaseContentsManager$OnCheckOrderNotifyListener checkOrderListener;

    /**
     * forceCheck, showErrors and ignoreCheckOrder are adjacent booleans, so swapping them still
     * compiles.
     */
    MGPurchaseContentsManager$BuyContentsInfo(MGTaskManager$ConnectionNotifyListener listener, boolean forceCheck,
            boolean showErrors, boolean ignoreCheckOrder, MGPurchaseContentsManager$OnCheckOrderNotifyListener checkOrderListener) {
        this.listener = listener;
        this.forceCheck = forceCheck;
        this.showErrors = showErrors;
        this.ignoreCheckOrder = ignoreCheckOrder;
        this.checkOrderListener = checkOrderListener;
    }
}
