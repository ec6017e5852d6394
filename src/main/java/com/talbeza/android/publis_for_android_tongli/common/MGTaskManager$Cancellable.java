/*
 * Lets long-running work poll whether the task that started it has been cancelled.
 */
package com.talbeza.android.publis_for_android_tongli.common;

public abstract interface MGTaskManager$Cancellable {

    public abstract boolean isTaskCancelled();
}
