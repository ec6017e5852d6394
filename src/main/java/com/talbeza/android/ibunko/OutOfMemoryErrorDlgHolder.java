/*
 * Wraps a one-time alert telling the user memory ran out, whose OK button finishes the given
 * Activity. The dialog is built in the constructor, and show hands it off and clears the field, so
 * later show calls do nothing.
 */
package com.talbeza.android.ibunko;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import com.talbeza.android.publis_for_android_tongli.R;

/**
 * 本アプリによるメモリー利用量が上限に達してOutOfMemoryErrorが発生したことをユーザーに通知するダイアログ。
 * ユーザーのOKボタンタップを契機にアプリを終了させる。
 */

public final class OutOfMemoryErrorDlgHolder {

	final Activity activity;

	/** 当オブジェクト経由でshow()されたかどうかを保持する。dialog.show()の代わりにshow()メソッドを呼んで
	 * もらうことで、ダイアログのShowは一度だけであることを保証する。 */
	boolean dismissed;

	private Dialog dialog;

	/**
	 * コンストラクタ（初期化処理を行う）
	 * @param activity ダイアログ表示先Activity
	 */
	public OutOfMemoryErrorDlgHolder(final Activity activity) {
		this.activity = activity;

		// 「メモリが足りません」ダイアログの生成
		String titleOutOfMemory = activity.getString(R.string.title_out_of_memory);
		String msgOutOfMemory   = activity.getString(R.string.msg_out_of_memory);
		String msgOK            = activity.getString(R.string.ok);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(titleOutOfMemory);
		builder.setMessage(msgOutOfMemory);
		builder.setPositiveButton(msgOK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OKボタンタップ後に本Activityを終了させる。
				if (dismissed) { // ダイアログが表示済みならアプリを終了させる。
					// dismissed is set in show before the dialog appears, so OK finishes the
					// Activity only after display through show.
					activity.finish();
				}
			}
		});
		// Being cancelable, a back press closes the dialog without running the OK handler, so the
		// Activity keeps running.
		builder.setCancelable(true);
		dialog = builder.create();
	}

	/** ダイアログの表示を実行する。 */
	public final void show() {
		if (dialog != null) {
			Dialog dialog = this.dialog;
			// Clearing the field makes any later show call a no-op.
			this.dialog = null; // 参照を切っておく
			dismissed = true;
			dialog.show();
		}
	}
}
