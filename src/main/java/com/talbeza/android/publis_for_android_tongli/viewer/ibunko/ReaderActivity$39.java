/*
 * Reacts to bad-content reports from the page view, but only while the activity is not paused. It
 * switches to the UI thread and checks the current book's status again through checkStatus. For
 * any code other than 0 and -1, it dismisses the activity's dialogs and then takes one of four
 * paths: a broadcast followed by a one-button dialog that finishes the activity, a broadcast
 * followed by a toast, handleLicenseError, or a generic broadcast with a finishing dialog. A
 * missing BookInfo is turned into Integer.MIN_VALUE, which always ends in the generic branch.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.content.Intent;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.PageView$BadContentListener;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

class ReaderActivity$39 implements PageView$BadContentListener {
    final ReaderActivity      activity;

    ReaderActivity$39(ReaderActivity readeractivity) {
        super();
        activity = readeractivity;
    }


    @Override
    public final void onBadContent()
    {
        // Reports that arrive while the activity is paused are dropped, not queued.
        if (!activity.isPaused)
        {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    BookInfo bookInfo = (BookInfo)Config.getInstance().getValue("BookInfo", null);
                    // Example: with no BookInfo the code is Integer.MIN_VALUE. It passes the
                    // nonzero and not -1 test, fails every bookInfo != null guard below and ends
                    // in the final else.
                    int errorCode = bookInfo != null ? activity.checkStatus(bookInfo) : Integer.MIN_VALUE;
                    if (errorCode != 0 && errorCode != -1)
                    {
                        // Existing dialogs are dismissed first, so only the dialog shown below
                        // remains.
                        MGDialogManager.dismissDialogsForContext(activity.context);
                        if (bookInfo != null && errorCode == -4)
                        {
                            Intent intent = new Intent(ReaderActivity.ACTION_DETECT_EMPTY_SPACE);
                            // setPackage limits the broadcast to receivers in this app's own
                            // package.
                            intent.setPackage(activity.getPackageName());
                            activity.sendBroadcast(intent);
                            MGDialogManager.SingleBtnAlertDlgListener singlebtnalertdlglistener = new MGDialogManager.SingleBtnAlertDlgListener() {

                                @Override
                                public final void onClick()
                                {
                                    activity.finish();
                                }

            };
                            // If showSingleButtonDialog returns null, the listener is called
                            // directly, so the activity still finishes even though no dialog
                            // appeared.
                            if (MGDialogManager.showSingleButtonDialog(activity.context, activity.context.getString(2131231047), activity.context.getString(2131231021), singlebtnalertdlglistener) == null)
                            {
                                singlebtnalertdlglistener.onClick();
                                return;
                            }
                        } else
                        if (bookInfo != null && errorCode == -3)
                        {
                            Intent intent1 = new Intent(ReaderActivity.ACTION_DETECT_BAD_CONTENT);
                            intent1.setPackage(activity.getPackageName());
                            activity.sendBroadcast(intent1);
                            // This branch leaves the activity open and shows only a short toast.
                            android.widget.Toast.makeText(activity.context, 2131231506, android.widget.Toast.LENGTH_SHORT).show();
                            return;
                        } else
                        if (bookInfo != null && errorCode == -5)
                        {
                            // Code -5 is handed to handleLicenseError with no broadcast sent from
                            // here.
                            activity.handleLicenseError();
                            return;
                        } else
                        {
                            // Covers every other nonzero code except -1, including the case with
                            // no BookInfo.
                            Intent intent2 = new Intent(ReaderActivity.ACTION_DETECT_UNCERTAIN_ERROR);
                            intent2.setPackage(activity.getPackageName());
                            activity.sendBroadcast(intent2);
                            MGDialogManager.SingleBtnAlertDlgListener errorListener = new MGDialogManager.SingleBtnAlertDlgListener() {

                                @Override
                                public final void onClick()
                                {
                                    activity.finish();
                                }

            };
                            if (MGDialogManager.showSingleButtonDialog(activity.context, activity.context.getString(2131231044), activity.context.getString(2131231021), errorListener) == null)
                            {
                                errorListener.onClick();
                                return;
                            }
                        }
                    }
                }

            });
            return;
        } else
        {
            return;
        }
    }
}
