/*
 * A thread whose stop request sets a volatile flag and then interrupts it, so a run loop can poll
 * isCancelled or leave a blocking wait.
 */
package com.talbeza.android.nfbookreader;

/**
 * A thread that can be asked to stop; run checks isCancelled.
 */
public abstract class CancellableThread extends Thread {
    private volatile boolean cancelled = false;

    public void cancel() {
        // The flag is set before the interrupt, so code woken by the interrupt already sees
        // isCancelled true.
        cancelled = true;
        interrupt();
    }

    public final boolean isCancelled() {
        return cancelled;
    }
}
