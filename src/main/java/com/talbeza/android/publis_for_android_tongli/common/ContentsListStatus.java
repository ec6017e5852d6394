/*
 * Keeps one entry's contents status as a small state machine. onActionEvent turns taps and
 * download notices into new statuses. setContentsStatus stores each change, recomputes the main
 * button through toButtonStatus and notifies the registered listeners. The getters map the current
 * status to buttons and a tap action. originalStatus remembers the resting status a download
 * started from, so RECEIVE_DOWNLOAD_ERROR can return to it, with initialStatus as the fallback.
 * Only the listener list has its own lock.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.ArrayList;

/**
 * The state of one contents entry: what it is (purchased, downloaded, downloading, look-inside)
 * and, from that, the buttons and the action a tap starts. Callers hold the item's lock.
 */
public class ContentsListStatus
{
    private ContentsListStatus$ContentsStatus contentsStatus;
    private ContentsListStatus$ContentsStatus originalStatus;   // 保留中のダウンロード前のステータス
    private ContentsListStatus$ButtonStatus buttonStatus;
    /**
     * Set only by RECEIVE_DOWNLOADED and never cleared in this class; once true, initialStatus
     * returns PURCHASED_AND_DOWNLOADED.
     */
    private boolean downloaded;
    private ContentsListStatus$ContentsListStatusInterface statusInterface;
    /**
     * Guarded by its own monitor; the contains check in addOnContentsStatusChangedListener keeps
     * each listener in it once.
     */
    private final ArrayList<MGContentsManager$OnContentsStatusChangedListener> listeners =
            new ArrayList<MGContentsManager$OnContentsStatusChangedListener>();

    /** lookInside: the item's sample flag (its LOOKINSIDE column), not a download: not kept. */
    public ContentsListStatus(boolean lookInside) {
        // statusInterface is still null and downloaded is false here, so every status starts at
        // NOPURCHASED_NODOWNLOADED; a later reset picks up the interface's purchase flag.
        this.contentsStatus = initialStatus();
        this.buttonStatus = toButtonStatus(this.contentsStatus);
    }

    public final void setStatusInterface(ContentsListStatus$ContentsListStatusInterface statusInterface) {
        this.statusInterface = statusInterface;
    }

    public final ContentsListStatus$ContentsStatus getContentsStatus() {
        return contentsStatus;
    }

    public final void setContentsStatus(ContentsListStatus$ContentsStatus status) {
        // Null or an unchanged status is a no-op: the button is not recomputed and no listener is
        // called.
        if (status == null || status == contentsStatus) {
            return;
        }
        contentsStatus = status;
        // Recomputing here discards any face set through setButtonStatus or by the first
        // price-button push.
        buttonStatus = toButtonStatus(status);
        // Listeners run on the calling thread while the list's lock is held; a callback that adds
        // a listener changes the list during the iteration.
        synchronized (listeners) {
            // Without a status interface, listeners get a null contents ID.
            String cid = (statusInterface != null) ? statusInterface.getContentsId() : null;
            for (MGContentsManager$OnContentsStatusChangedListener listener : listeners) {
                listener.onContentsStatusChanged(cid, status);
            }
        }
    }

    public final ContentsListStatus$ButtonStatus getButtonStatus() {
        return buttonStatus;
    }

    /**
     * Stays until the contents status changes again.
     */
    public final void setButtonStatus(ContentsListStatus$ButtonStatus buttonStatus) {
        this.buttonStatus = buttonStatus;
    }

    /**
     * The look-inside button.
     */
    public final ContentsListStatus$ButtonStatus getSecondaryButtonStatus() {
        // Example: LOOKINSIDE_DOWNLOAD_QUEUING gives WAITING, and LOOKINSIDE_DOWNLOADED gives
        // READ; every other status, NOPURCHASED_NODOWNLOADED included, gives NORMAL.
        switch (contentsStatus) {
        case LOOKINSIDE_DOWNLOAD_QUEUING:
            return ContentsListStatus$ButtonStatus.WAITING;
        case LOOKINSIDE_DOWNLOADING:
        case LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING:
            return ContentsListStatus$ButtonStatus.DOWNLAODING;
        case LOOKINSIDE_PROGRESSIVE_DOWNLOADING:
        case LOOKINSIDE_DOWNLOADED:
            return ContentsListStatus$ButtonStatus.READ;
        default:
            return ContentsListStatus$ButtonStatus.NORMAL;
        }
    }

    public final ContentsListStatus$DoActionType getDoActionType() {
        // Downloaded statuses open the viewer and progressive downloads stream; anything else,
        // queued or downloading included, only selects the entry.
        switch (contentsStatus) {
        case PURCHASED_AND_DOWNLOADED:
        case LOOKINSIDE_DOWNLOADED:
            return ContentsListStatus$DoActionType.START_VIEWER;
        case CONTENTS_PROGRESSIVE_DOWNLOADING:
        case LOOKINSIDE_PROGRESSIVE_DOWNLOADING:
            return ContentsListStatus$DoActionType.START_VIEWER_STREAMING;
        default:
            return ContentsListStatus$DoActionType.SELECT_CONTENTS;
        }
    }

    /**
     * A download error goes back to the status held before the download was asked for.
     */
    public final void onActionEvent(ContentsListStatus$ActionEventType event) {
        // Read once, so every branch tests the status held before this event even after
        // setContentsStatus below changes contentsStatus.
        ContentsListStatus$ContentsStatus cs = contentsStatus;
        // Decided by the name prefix, so any LOOKINSIDE_ constant takes the look-inside branches.
        boolean lookInside = isLookInside(cs);
        switch (event) {
        case PUSH_PRICE_BUTTON:
            // The first push on a price button only turns it into the confirm (download) button.
            if (buttonStatus == ContentsListStatus$ButtonStatus.NORMAL && !isBusy(cs)) {
                // Example: NOPURCHASED_NODOWNLOADED shows NORMAL, so the first push only sets
                // DOWNLOAD and no listener is told; the second push queues.
                // PURCHASED_AND_NODOWNLOADED already shows DOWNLOAD and queues on the first push.
                buttonStatus = ContentsListStatus$ButtonStatus.DOWNLOAD;
            } else if (!isBusy(cs) && cs != ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED) {
                // Starting from LOOKINSIDE_DOWNLOADED records NOPURCHASED_NODOWNLOADED, so an
                // error in the full download returns to not purchased rather than to the sample.
                originalStatus = lookInside ? ContentsListStatus$ContentsStatus.NOPURCHASED_NODOWNLOADED : cs;
                setContentsStatus(ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOAD_QUEUING);
            }
            break;
        case PUSH_LOOK_INSIDE_BUTTON:
            // Only a not-purchased, not-downloaded entry can start a look-inside download; any
            // other status ignores the tap.
            if (cs == ContentsListStatus$ContentsStatus.NOPURCHASED_NODOWNLOADED) {
                originalStatus = cs;
                setContentsStatus(ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING);
            }
            break;
        case RECEIVE_DOWNLOAD_NOTIFICATION:
            // Only a queued or notify-waiting sample moves to LOOKINSIDE_DOWNLOADING; other
            // look-inside statuses ignore the notice.
            if (lookInside) {
                if (cs == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING
                        || cs == ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING) {
                    setContentsStatus(ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADING);
                }
            } else if (cs != ContentsListStatus$ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING) {
                // A notice can reach a resting entry that no tap queued, and its status is saved
                // here; an entry that is already busy keeps the status saved when it became busy.
                if (!isBusy(cs)) {
                    originalStatus = cs;
                }
                setContentsStatus(ContentsListStatus$ContentsStatus.CONTENTS_DOWNLOADING);
            }
            break;
        case RECEIVE_DOWNLOADED:
            // Set for either kind of download.
            downloaded = true;
            originalStatus = null;
            // The kind comes from the status before the event: LOOKINSIDE_DOWNLOADING becomes
            // LOOKINSIDE_DOWNLOADED, and CONTENTS_DOWNLOADING becomes PURCHASED_AND_DOWNLOADED.
            setContentsStatus(lookInside ? ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADED
                    : ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED);
            break;
        case RECEIVE_DOWNLOAD_ERROR:
            // Errors on a resting entry are ignored. Example: PURCHASED_AND_NODOWNLOADED, push
            // (original saved, CONTENTS_DOWNLOAD_QUEUING), error: back to
            // PURCHASED_AND_NODOWNLOADED with its DOWNLOAD button.
            if (isBusy(cs)) {
                ContentsListStatus$ContentsStatus back = originalStatus;
                originalStatus = null;
                setContentsStatus((back != null) ? back : initialStatus());
            }
            break;
        }
    }

    public final boolean addOnContentsStatusChangedListener(MGContentsManager$OnContentsStatusChangedListener listener) {
        synchronized (listeners) {
            // Returns false for null or for a listener already present by equals, and true when it
            // was added.
            if (listener == null || listeners.contains(listener)) {
                return false;
            }
            return listeners.add(listener);
        }
    }

    /**
     * Recomputes the buttons from the status, dropping a button set by setButtonStatus.
     */
    public final void refresh() {
        buttonStatus = toButtonStatus(contentsStatus);
    }

    public final void reset() {
        originalStatus = null;
        setContentsStatus(initialStatus());
        // Needed when initialStatus equals the current status: setContentsStatus then returns
        // early and would leave a DOWNLOAD face set by a first price push.
        refresh();
    }

    /** Called with the item's sample flag (see the constructor): the status does not keep it. */
    public final void setDownloaded(boolean lookInside) {
    }

    /**
     * Fallback from facts outside the state machine, checked in order: a completed download first,
     * then the interface's purchase flag.
     */
    private ContentsListStatus$ContentsStatus initialStatus() {
        if (downloaded) {
            return ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED;
        }
        if (statusInterface != null && Boolean.TRUE.equals(statusInterface.isAlreadyPurchased())) {
            return ContentsListStatus$ContentsStatus.PURCHASED_AND_NODOWNLOADED;
        }
        return ContentsListStatus$ContentsStatus.NOPURCHASED_NODOWNLOADED;
    }

    private static boolean isLookInside(ContentsListStatus$ContentsStatus cs) {
        return cs.name().startsWith("LOOKINSIDE_");
    }

    private static boolean isBusy(ContentsListStatus$ContentsStatus cs) {
        // Busy means anything but the four resting statuses, that is every queued, waiting,
        // downloading or progressive state of either kind.
        return cs != ContentsListStatus$ContentsStatus.NOPURCHASED_NODOWNLOADED
                && cs != ContentsListStatus$ContentsStatus.PURCHASED_AND_NODOWNLOADED
                && cs != ContentsListStatus$ContentsStatus.PURCHASED_AND_DOWNLOADED
                && cs != ContentsListStatus$ContentsStatus.LOOKINSIDE_DOWNLOADED;
    }

    private static ContentsListStatus$ButtonStatus toButtonStatus(ContentsListStatus$ContentsStatus cs) {
        // Look-inside statuses and NOPURCHASED_NODOWNLOADED fall to NORMAL here; the look-inside
        // button comes from getSecondaryButtonStatus.
        switch (cs) {
        case PURCHASED_AND_NODOWNLOADED:
            return ContentsListStatus$ButtonStatus.DOWNLOAD;
        case PURCHASED_AND_DOWNLOADED:
        case CONTENTS_PROGRESSIVE_DOWNLOADING:
            return ContentsListStatus$ButtonStatus.READ;
        case CONTENTS_DOWNLOAD_QUEUING:
        case DOWNLOAD_WAITING:
            return ContentsListStatus$ButtonStatus.WAITING;
        case CONTENTS_DOWNLOADING:
        case DOWNLOAD_NOTIFY_WAITING:
            return ContentsListStatus$ButtonStatus.DOWNLAODING;
        default:
            return ContentsListStatus$ButtonStatus.NORMAL;
        }
    }
}
