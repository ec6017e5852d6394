/*
 * Immutable message: all four fields are final and set once by the constructor, so one instance
 * describes one step of one update and can be handed to several observers without copying.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * One step of a contents list update: started when it begins, received with its first part,
 * completed with its last. status is the update's result code (0 is success).
 */
public class ObserverNotificationInfo$ContentsListReceivedInfo
{
    public final boolean started;
    public final boolean received;
    public final boolean completed;
    public final int status;

    public ObserverNotificationInfo$ContentsListReceivedInfo(boolean started, boolean received, boolean completed, int status) {
        this.started = started;
        this.received = received;
        this.completed = completed;
        this.status = status;
    }
}
