/*
 * Deletes the listed contents through the base delete task, using the owner's purchase manager and
 * the confirmation message. After the base class finishes, it shows a one-button error dialog when
 * not every item was deleted.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.util.ContentsDeleteTaskBase;

import java.util.List;

//コンテンツ削除タスク
class PurchaseHistoryView$ContentsDeleteTaskOnPurchaseHistory extends ContentsDeleteTaskBase
{
    final PurchaseHistoryView owner;

    public PurchaseHistoryView$ContentsDeleteTaskOnPurchaseHistory(final PurchaseHistoryView purchasehistoryview, final List contentIdList)
    {
        // Reads purchaseManager at construction; deleteContents returns early instead of creating
        // this task when it is null.
        super(purchasehistoryview.getContext(), purchasehistoryview.purchaseManager, contentIdList, purchasehistoryview.getContext().getString(R.string.remove_this_content_message));
        this.owner = purchasehistoryview;
    }

    @Override
    public final void finishDeletion(final Boolean isAllContentsDeleted)
    {
        super.finishDeletion(isAllContentsDeleted);
        // Unboxes the Boolean, so a false result produces the error dialog and true produces none.
        if (!isAllContentsDeleted)
        {
            final Context ctx = this.owner.getContext();
            final String title = ctx.getString(R.string.discarge_contents_error_data);
            MGDialogManager.showSingleButtonDialogWithCancel(ctx, title, ctx.getString(R.string.general_ok), true, null);
        }
    }

    @Override
    protected void onPostExecute(final Boolean result)
    {
        // Routes the background result into finishDeletion, so the error dialog follows the base
        // class's completion handling.
        finishDeletion(result);
    }
}
