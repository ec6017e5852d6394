/*
 * Dialog that asks for a URL, runs an UrlDownloader into the given directory and shows a progress
 * dialog while it works. downloadHandler reacts to the downloader's numeric messages: 1 passes the
 * saved path to the listener as a success, 3 shows an alert and reports failure, and both close
 * the progress dialog and this dialog. setListener must be called before a download ends, as both
 * outcomes call the listener.
 */
package com.talbeza.android.publis_for_android_tongli.browsefile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

public class UrlDownloaderDlg extends Dialog implements View.OnClickListener {

	Context context;
	Resources resources;

	public DownloaderDlgListener listener;
	ProgressDialog progressDialog;

	private EditText urlInput;
	private Button downloadButton;

	private UrlDownloader downloader;
	private String directory = "/sdcard";

	/**
	 * Created with the dialog, so it handles messages on the constructing thread and may touch
	 * views; message 2 is only logged.
	 */
	private final Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // ダウンロード完了
				progressDialog.dismiss();
				Log.i("iBunko", "MSG_DL_FINISHED: " + msg);
				listener.onDownloadResult(true, (String) msg.obj);
				UrlDownloaderDlg.this.dismiss();
				break;

			case 2: // ダウンロード途中経過
				Log.i("iBunko", "MSG_DL_PROGRESS: " + msg);
				break;
			case 3: // ダウンロード失敗
				Log.i("iBunko", "MSG_DL_FAILED: " + msg);
				// Does nothing; tapping OK only closes the alert.
				DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setTitle(resources.getString(R.string.download_failed))
						.setMessage((String) msg.obj)
						.setPositiveButton(resources.getString(R.string.ok), okListener);
				AlertDialog alertDialog = builder.show();
				MGDialogManager.registerDialog(alertDialog, context);

				listener.onDownloadResult(false, (String) msg.obj);
				progressDialog.dismiss();
				UrlDownloaderDlg.this.dismiss();
				break;
			}
			return;
		}

	};

	public UrlDownloaderDlg(Context context, String dir) {
		super(context);
		directory = dir;
		this.context = context;
		this.context = context;
		this.resources = this.context.getResources();

		requestWindowFeature(1);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.download_dlg);

		urlInput = (EditText) findViewById(R.id.url_input);
		downloadButton = (Button) findViewById(R.id.downlaod_button);
		downloadButton.setOnClickListener(this);

		setCanceledOnTouchOutside(true);
		MGDialogManager.registerDialog(this, context);
	}

	public final void setListener(DownloaderDlgListener listener) {
		this.listener = listener;
	}

	public void onClick(View v) {
		if (v == this.downloadButton) {
			String url = this.urlInput.getText().toString();
			Log.i("iBunko", "URL address: " + url);
			if (url.length() == 0)
				return;

			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			// The progress dialog is shown before the thread starts so the handler's dismiss calls
			// find it set.
			this.progressDialog = ProgressDialog.show(this.context, "", resources.getString(R.string.download_progress));
			this.downloader = new UrlDownloader(url, this.directory,
					this.downloadHandler);
			this.downloader.start();
		}
	}

	@Override
	protected void onStop() {
		// progressDialog is still null if no download was started, hence the caught
		// NullPointerException.
		try {
			this.progressDialog.dismiss();
		} catch (NullPointerException e) {
			Log.w("iBunko", "it's already dismissed !");
		}
	}
}
