/*
 * Checks whether a content file is present. In the viewer subclass, a missing file brings up a
 * blocking warning whose only button deletes that content's directory in the background.
 * hasContent runs the file manager's check while holding a per-instance lock.
 * checkContentOrShowError calls hasContent and, on false, posts message 0 to ChkHandler, which
 * builds the dialog on the handler's thread. The dialog's button starts DeleteContent, which shows
 * a spinner, deletes the files in doInBackground, then dismisses the spinner and notifies the
 * listener given to setListener.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;

import java.io.IOException;

/**
 * コンテンツの正当性チェックを担うクラスです(スレッドセーフ)
 */
public class ContentCheckUtil
{
	private final MGFileManager fileManager;
	// lockはスレッドセーフ化に使用するオブジェクトです
	private Object lock = new Object();
	
	public ContentCheckUtil(MGFileManager fileManager) {
		this.fileManager = fileManager;
	}
	
	/**
	 * ファイルの存在チェックを行います
	 */
	public final boolean hasContent(String path) throws IOException {
		boolean result = false;
		synchronized (lock) {
			// The answer is whatever saveOrLoadEncrypted returns with false as its second
			// argument; an IOException from it goes to the caller after the lock is released.
			result = fileManager.saveOrLoadEncrypted(path, false);
		}
		return result;
	}
	
	/**
	 * コンテンツの整合性チェックをする機能です。(Viewer用)
	 */
	public static class ContentCheckUtilForViewer extends ContentCheckUtil
	{
		private final MGFileManager			fileManager;
		/**
		 * Built in the constructor, so it is tied to the Looper of the constructing thread, and
		 * showMessage runs on that thread.
		 */
		private ContentCheckUtilForViewer.ChkHandler	handler;
		private Dialog						dialog;
		Context								context;
		final String						contentId;
		ContentCheckUtilListener			listener;
		final MGContentsManager				contentsManager;

		public interface ContentCheckUtilListener
		{
			void onFinished();
		}

		public ContentCheckUtilForViewer(Context context, MGFileManager fileManager, MGContentsManager contentsManager, String contentId) {
			super(fileManager);
			
			this.context = context;
			this.contentId = contentId;
			this.fileManager = fileManager;
			this.contentsManager = contentsManager;
			// new Handler() with no argument binds to the current thread's Looper and throws if
			// that thread has none, so this object must be built on a looper thread such as the UI
			// thread.
			handler = new ChkHandler();
		}
		
		public final boolean checkContentOrShowError(String path) throws IOException {
			boolean result = hasContent(path);

			if (!result) {
				// Posting instead of calling showMessage directly lets a caller on a background
				// thread trigger the dialog safely on the handler's thread.
				handler.sendWarning();
			}

			return (result ? true : false);
		}
		

		/**
		 * コンテンツが存在しない時に表示するポップアップです
		 * @param resourceId
		 */
		public final void showMessage(int resourceId) {
			// At most one warning is visible: calls while it is showing do nothing, and after it
			// closes the next call builds a fresh dialog.
			if (dialog == null || !dialog.isShowing()) {
				dialog = new AlertDialog.Builder(this.context)
					.setMessage(resourceId)
					.setCancelable(false)
					.setNegativeButton("Yes", clickListener).create();
				MGDialogManager.disableBackKey(dialog);
				MGDialogManager.registerDialog(dialog, this.context);
				dialog.show();
			}
		}
		
		public final void setListener(ContentCheckUtilListener listener){
			this.listener = listener;
		}
		
		/**
		 * Uses the outer class's contentId, so the directory deleted is always the one given to
		 * the constructor.
		 */
		private DialogInterface.OnClickListener	clickListener	= new DialogInterface.OnClickListener()
												{
													public void onClick(DialogInterface dialog, int which)
													{
														(new DeleteContent(context, contentId)).execute((Void) null);
													}
												};

		/**
		 * コンテンツチェックのハンドラークラスです
		 */
		private class ChkHandler extends Handler
		{

			public final void sendWarning() {

				// Removes a warning that is still queued, so a burst of failed checks leaves only
				// one pending message.
				if (hasMessages(0)) {
					removeMessages(0);
				}

				Message msg = new Message();
				msg.what = 0;
				sendMessage(msg);
			}

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					showMessage(R.string.no_content_message);
					break;
				// sendWarning only posts what 0; what 1 shows a different error string through the
				// same showMessage guard.
				case 1:
					showMessage(R.string.ui_error_eis_23_2);
					break;
				}
			}
		}
		
		/**
		 * コンテンツを削除する機能です
		 */
		private class DeleteContent extends AsyncTask<Void, Void, Void>
		{
			private ProgressDialog progressDialog;
			private final String contentId;
			private final Context context;

			public DeleteContent(Context context, String contentId)
			{
				this.context = context;
				this.contentId = contentId;
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				/* コンテンツディレクトリの削除 */
				MGContentsManager.deleteFilesInDirectory(contentId, true);
						
				// The task has no result; completion is reported only through onPostExecute.
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// progressDialog is assigned in onPreExecute, which AsyncTask runs on the UI
				// thread before doInBackground, so it is set by the time this runs.
				progressDialog.dismiss();
				
				// If setListener was never called, the deletion finishes without any notification.
				if (listener != null) {
					listener.onFinished();
				}
			}

			@Override
			protected void onPreExecute()
			{
				progressDialog = MGDialogManager.createProgressDialog(context);
				progressDialog.setMessage(context.getString(R.string.progress_dialog_delete_content_message));
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}
		}
	}
}
