/*
 * Runnable that notifyUpdate posts to the main thread, so the purchase manager's progress
 * listeners hear about start, end and result code on the UI thread. It passes on the start flag,
 * end flag and code it is given, with false as the reset value.
 */
package com.talbeza.android.publis_for_android_tongli.common;

class MGPurchaseContentsManager$UpdateContentsListExecutor$4 implements Runnable {

    final MGPurchaseContentsManager$UpdateContentsListExecutor executor;
    final boolean isStart;
    final boolean resetRunning;
    final boolean isEnd;
    final int resultCode;


    MGPurchaseContentsManager$UpdateContentsListExecutor$4(MGPurchaseContentsManager$UpdateContentsListExecutor executor, boolean flag, boolean flag1, int i) {
        this.executor = executor;
        isStart = flag;
        resetRunning = false;
        isEnd = flag1;
        resultCode = i;

    }

    @Override
    public void run() {
        executor.purchaseManager.notifyUpdateProgress(isStart, resetRunning, isEnd, resultCode);
        return;
    }
}
