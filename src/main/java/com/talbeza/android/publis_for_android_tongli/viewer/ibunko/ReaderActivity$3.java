/*
 * Callbacks the fixed-layout EPUB container uses for files belonging to a title. isDownloadTarget
 * checks whether the file exists under the book's id folder. onDownloadTargetChanged routes a
 * request for such a file: look-inside previews whose catalogue entry fails matchesStatusMask(24)
 * fetch it by HTTP GET, offline sessions report DISCONNECT to the container, and online sessions
 * pass it to the download manager, reporting FAIL_CHANGE_REQUEST and sending download message 14
 * when that is refused. Both methods read the current book from Config and log an error when it is
 * absent.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.epub_fixedlayout.OCFPublisFileSystemContainer;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.epub_fixedlayout.OCFPublisFileSystemContainer$DownloadNotifyType;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.epub_fixedlayout.OCFPublisFileSystemContainer$NotifyDownloadTargetInterface;

import java.io.File;

class ReaderActivity$3
	implements OCFPublisFileSystemContainer$NotifyDownloadTargetInterface {
	
	ReaderActivity$3(ReaderActivity readeractivity) {
		super();
		activity = readeractivity;
	}

	final ReaderActivity activity;
	
	/**
	 * 指定されたタイトルに依存するファイルを処理対象に変更．
	 */
	@Override
	public final void onDownloadTargetChanged(String s){
		// Nothing is done when the activity has no download manager.
		if(!(activity.downloadManager == null)){
			BookInfo bookinfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
			if(bookinfo == null){
				Log.e("PUBLIS", "ReaderActivity:NotifyDownloadTargetInterface$requestSpecificDownloadTarget() bookInfo is null");
			}
			else{
				OCFPublisFileSystemContainer ocfpublisfilesystemcontainer = (OCFPublisFileSystemContainer) bookinfo.getContainer();
				if(ocfpublisfilesystemcontainer == null){
					// A book without an OCF container is reported as bad content.
					activity.badContentListener.onBadContent();
				}
				else{
					MGOnlineContentsListItem mgonlinecontentslistitem = MGPurchaseContentsManager.getOnlineContentsItem(bookinfo.getBookId());
					// The HTTP GET path applies only in look-inside mode, when a catalogue entry
					// exists and matchesStatusMask(24) is false.
					if(activity.isLookInside && mgonlinecontentslistitem != null && !mgonlinecontentslistitem.matchesStatusMask(24)){
						activity.getContentsByHttpGet(s);
						return;
					}
						
					if(!activity.isConnected){
						ocfpublisfilesystemcontainer.onDownloadNotify(OCFPublisFileSystemContainer$DownloadNotifyType.DISCONNECT, s);
					}
					else{
						if(!activity.downloadManager.setDownloadOption(bookinfo.getBookId(), s)){
							ObserverNotificationInfo$DownloadingInfo downloadinginfo = new ObserverNotificationInfo$DownloadingInfo();
							downloadinginfo.contentsId = bookinfo.getBookId();
							// The message carries only the contents id of the book.
							activity.sendDownloadMessage(14, downloadinginfo);
							ocfpublisfilesystemcontainer.onDownloadNotify(OCFPublisFileSystemContainer$DownloadNotifyType.FAIL_CHANGE_REQUEST, s);
						};
					};
				};
			};
		}
	}
	
	/**
	 * 指定されたタイトルのファイルが配置されているか否かの判定．
	 */
	@Override
	public final boolean isDownloadTarget(String s){
		boolean flag = false;
		BookInfo bookinfo = (BookInfo) Config.getInstance().getValue("BookInfo", null);
		if(bookinfo == null){
			Log.e("PUBLIS", "ReaderActivity:requestSpecificDownloadTarget$checkIsTargetDownloaded() bookInfo is null");
		}
		else{
			// The path is the book id, the platform separator, then the name; for example, id 123
			// and name a.jpg give 123/a.jpg on Android.
			StringBuilder sb = new StringBuilder(bookinfo.getBookId());
			sb.append(File.separatorChar);
			sb.append(s);
			flag = MGFileManager.fileExists(sb.toString());
		}
		// Returns false when no book is stored in Config.
		return flag;
	}
}
