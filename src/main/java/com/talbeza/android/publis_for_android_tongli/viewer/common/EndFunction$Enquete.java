/*
 * Builds and controls the enquete menu. The constructor adds one entry for each non-null URL in
 * EndFunction$EnqueteDlgInfo, in a fixed order, and then a close entry. It numbers the entries by
 * position so that the dialog's item callback can find the matching
 * EndFunction$Enquete$EnquateDlgItem. The enquete and mail entries first offer their URL to the
 * callback's handleUrl and fall back to BrowserStarter, while the Twitter entry goes straight to
 * TwitterStarter. show and dismiss act only while the hosting Activity is not finishing, and close
 * sends onDismiss only for non-streaming use.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talbeza.android.publis_for_android_tongli.BrowserStarter;
import com.talbeza.android.publis_for_android_tongli.BrowserStarter$BrowserType;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.twitter.TwitterStarter;
import com.talbeza.android.util.WindowUtil;

import java.util.ArrayList;

public final class EndFunction$Enquete
{
	final Context	context;
	final EndFunction$EnqueteDlgInfo	enqueteInfo;
	final boolean	enqueteStreaming;
	final EndFunction$RequestInterface requestCallback;
	/**
	 * Always built by the constructor, so setCancelListener can use it without a null check.
	 */
	private final Dialog dialog;

	public EndFunction$Enquete(Context context, EndFunction$RequestInterface callback, EndFunction$EnqueteDlgInfo enqueteInfo, boolean isStreamingContent)
	{
		this.context = context;
		this.enqueteInfo = enqueteInfo;
		this.enqueteStreaming = isStreamingContent;
		this.requestCallback = callback;

		String finishString = null;
		// Streaming and non-streaming use use different string resources for the close entry's
		// label.
		if (enqueteStreaming) {
			finishString = this.context.getString(2131231364);
		}
		else {
			finishString = this.context.getString(2131231363);
		}

		final ArrayList<EndFunction$Enquete$EnquateDlgItem> itemList = new ArrayList<EndFunction$Enquete$EnquateDlgItem>();
		ArrayList<String> itemNameList = new ArrayList<String>();
		// The counter advances only when an entry is added. For example, with only mailUrl and
		// twitterUrl set, mail gets 0, Twitter 1 and close 2, which matches their positions in
		// itemNameList.
		int currentIndex = 0;
		// 以降、必ずこの順で表示項目を追加していく必要がある
		// アンケート
		if (this.enqueteInfo.enqueteUrl != null) {
			itemNameList.add(this.context.getString(2131231360));
			itemList.add(new EndFunction$Enquete$EnquateDlgItem(currentIndex, EndFunction$Enquete$EnquateDlgItem$ItemType.ENQUETE,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openEnquete();
						}
					}));
			currentIndex++;
		}
		// メール
		if (this.enqueteInfo.mailUrl != null) {
			itemNameList.add(this.context.getString(2131231361));
			itemList.add(new EndFunction$Enquete$EnquateDlgItem(currentIndex, EndFunction$Enquete$EnquateDlgItem$ItemType.MAIL,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openMail();
						}
					}));
			currentIndex++;
		}
		// Twitter
		if (this.enqueteInfo.twitterUrl != null) {
			itemNameList.add(this.context.getString(2131231362));
			itemList.add(new EndFunction$Enquete$EnquateDlgItem(currentIndex, EndFunction$Enquete$EnquateDlgItem$ItemType.TWITTER,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openTwitter();
						}
					}));
			currentIndex++;
		}

		// 閉じるメニュー
		itemNameList.add(finishString);
		// The close entry is always present and always last, so even with no URLs the menu has one
		// entry, at index 0.
		itemList.add(new EndFunction$Enquete$EnquateDlgItem(currentIndex, EndFunction$Enquete$EnquateDlgItem$ItemType.CLOSE,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						close();
					}
				}));

		AlertDialog dlg = new AlertDialog.Builder(this.context)
				.setItems((CharSequence[]) itemNameList.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (EndFunction$Enquete$EnquateDlgItem item : itemList) {
							if (item.handleClick(which)) {
								break;
							}
						}
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
						return MGDialogManager.shouldConsumeKey(keyCode);
					}
				})
				.create();
		MGDialogManager.registerDialog(dlg, this.context);

		dialog = dlg;

		MGDialogManager.disableBackKey(dialog);
		WindowUtil.setFullScreen(dialog.getWindow(), true);
	}

	void openEnquete()
	{
		// With no callback, or when handleUrl returns false, the URL opens through BrowserStarter
		// with the WITHOUT_HEADER_FOOTER type and a fullscreen extra.
		if (requestCallback == null  ||  !requestCallback.handleUrl(enqueteInfo.enqueteUrl)) {
			Bundle extra = new Bundle();
			extra.putBoolean("fullscreen", true);
			BrowserStarter.startBrowser(context, enqueteInfo.enqueteUrl, BrowserStarter$BrowserType.WITHOUT_HEADER_FOOTER, extra);
		}
	}

	void openMail()
	{
		// Same fallback as openEnquete, but for mailUrl.
		if (requestCallback == null  ||  !requestCallback.handleUrl(enqueteInfo.mailUrl)) {
			Bundle extra = new Bundle();
			extra.putBoolean("fullscreen", true);
			BrowserStarter.startBrowser(context, enqueteInfo.mailUrl, BrowserStarter$BrowserType.WITHOUT_HEADER_FOOTER, extra);
		}
	}

	void openTwitter()
	{
		// The stored twitterUrl goes straight to TwitterStarter; the callback is not consulted.
		TwitterStarter.startTwitterWithMessage(context, enqueteInfo.twitterUrl);
	}

	public static boolean isAvailable()
	{
		return true;
	}

	void close()
	{
		// Dismisses first; only non-streaming use then tells the host. EndFunction.showEnquete
		// always creates non-streaming instances.
		dismiss();
		if (!enqueteStreaming  &&  requestCallback != null) {
			requestCallback.onDismiss();
		}
	}

	/**
	 *
	 * @return	<code>true</code>ならアクティビティの状態は健全、<code>false</code>なら寿命末期
	 */
	private boolean isActivityAlive()
	{
		// context must be an Activity, or this cast throws.
		return !((Activity) context).isFinishing();
	}

	public final void show()
	{
		if (dialog != null  &&  isActivityAlive()) {
			dialog.show();
			// The width is applied after every show.
			MGDialogManager.setWindowWidthToScreenRatio(context, dialog.getWindow());
		}
	}

	public final void setCancelListener(DialogInterface.OnCancelListener listener)
	{
		// Replaces any earlier cancel listener on the menu.
		dialog.setOnCancelListener(listener);
	}

	public final void dismiss()
	{
		if (dialog != null  &&  isActivityAlive()) {
			dialog.dismiss();
		}
	}

	public final boolean isShowing()
	{
		boolean result = false;
		if (dialog != null) {
			result = dialog.isShowing();
		}
		return result;
	}

	public final void resume()
	{
		// Shows the menu again only if it is hidden; show still checks the activity state.
		if (!isShowing()) {
			show();
		}
	}
}
