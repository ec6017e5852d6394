/*
 * Decrypts and parses a content's end and top layer files to find out whether an end-function or
 * questionnaire dialog is requested, and prepares the next content to open. readLayerData chooses
 * between two file names and confirms the file through ContentCheckUtilForViewer, which may pop up
 * its warning. It then decrypts the file with the content key and the user token, and
 * hasEndFunction and hasEnquete parse the result. prepareNextContent starts a
 * CheckAndPrepareNextContentTask whose fetchNextContent first consults hasEndFunction. The task's
 * result callback then fills nextContentId and prepareFinished, which getNextContentId and
 * isFinished read afterwards.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.app.Activity;
import android.content.Context;

import com.talbeza.android.publis_for_android_tongli.common.MGFileManager;
import com.talbeza.android.publis_for_android_tongli.common.MGNativeManager;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ContentCheckUtil.ContentCheckUtilForViewer;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction$EndFunctionDlgInfo;
import com.talbeza.android.publis_for_android_tongli.viewer.common.EndFunction$EnqueteDlgInfo;
import com.talbeza.android.publis_for_android_tongli.viewer.magazine.MGLayerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * ビューアの終了機能、次号表示機能などを提供するクラスです
 */
public class EndFunctionUtils
{
	private final String                          contentsId;
	final MGPurchaseContentsManager               purchaseManager;
	private final MGFileManager                   fileManager;
	private final String                          decryptKey;
	private final ContentCheckUtilForViewer       contentCheckUtil;
	final Activity                                activity;
	/**
	 * Non-null while a preparation is running; the result callback clears it so a new one can be
	 * started.
	 */
	MGLayerView.PrepareNextContentTask            prepareTask = null;
	/**
	 * Set to true by the first delivered result and not set back to false by later calls.
	 */
	boolean                                       prepareFinished = false;
	/**
	 * null means no next content; an empty string means a "next" fetch was requested but failed;
	 * any other value is the id to open.
	 */
	String                                        nextContentId = null;
	/**
	 * true when the last preparation found no end function or no usable action.
	 */
	boolean                                       noNextAction = false;

	/**
	 * コンストラクタ
	 * @param activity          表示処理を行う上でのActivity
	 * @param contentsId        コンテンツID
	 * @param purchaseManager   MGPurchaseContentsManagerのインスタンスです
	 * @param fileManager       MGFileManagerのインスタンスです
	 * @param decryptKey        コンテンツを復号する為に必要な鍵の文字列
	 * @param contentCheckUtil  コンテンツの存在チェックを行うために使用します。
	 */
	public EndFunctionUtils(Activity activity, String contentsId, MGPurchaseContentsManager purchaseManager, MGFileManager fileManager, String decryptKey, ContentCheckUtilForViewer contentCheckUtil) {
		this.activity = activity;
		this.contentsId = contentsId;
		this.purchaseManager = purchaseManager;
		this.fileManager = fileManager;
		this.decryptKey = decryptKey;
		this.contentCheckUtil = contentCheckUtil;
	}

	/**
	 * 終端のレイヤーを読み出してbyte配列で返します。
	 * 失敗した場合はnullを返します。
	 * @param isEnquete   アンケート用のレイヤー情報の場合はtrue、終了機能或いは次号表示用の場合はfalseを指定します
	 * @return            レイヤー情報を格納したbyte配列。失敗時はnull。
	 */
	private byte[] readLayerData(boolean isEnquete) {
		byte[] decryptedData = null;
		String layerDataFilePrefix = null;
		String layerDataFilePostfix1 = "_layer.enc";
		String layerDataFilePostfix2 = "_layer.json.enc";
		String userToken = decryptKey;
		// Converted with the platform default charset and passed to the native decryptor alongside
		// the per-content key.
		byte[] userTokenBytes = userToken.getBytes();
		byte[] decryptKeyBytes = purchaseManager.getContentKey(contentsId);
		// Example: for contentsId "abc" and isEnquete false, the code tries abc/abc_end_layer.enc
		// first, then abc/abc_end_layer.json.enc, using the platform separator.
		if (isEnquete) {
			layerDataFilePrefix = new String("top");
		} else {
			layerDataFilePrefix = new String("end");
		}
		// レイヤー情報が格納されたファイルのパスを取得する
		String path = fileManager.getFilePath(contentsId + File.separatorChar + contentsId + "_" + layerDataFilePrefix
				+ layerDataFilePostfix1, false);
		// ファイルの存在を確認
		if (fileManager.fileExists(path) == false) {
			// なければもう一方の形式のファイルを確認し、それもなければnullを返す.
			path = fileManager.getFilePath(contentsId + File.separatorChar + contentsId + "_" + layerDataFilePrefix
					+ layerDataFilePostfix2, false);
			if (fileManager.fileExists(path) == false) {
				return null;
			}
		}
		
		boolean isWithinRange = true;
		try {
			// A file that exists but fails this check also posts the viewer's warning dialog,
			// which leads to deleting the content; an IOException counts as a failure.
			isWithinRange = contentCheckUtil.checkContentOrShowError(path);
		} catch (IOException ex) {
			ex.printStackTrace();
			isWithinRange = false;
		}
		
		if (!isWithinRange) {
			return null;
		}
		
		try {
			// 読み込んで復号する
			byte[] encryptedData = fileManager.readFileBytes(path);
			// If reading throws, decryptedData stays null and callers treat that as "no layer
			// data".
			decryptedData = MGNativeManager.decryptContentData(encryptedData, decryptKeyBytes, userTokenBytes);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return decryptedData;
	}
	
	/**
	 * 読み込んだレイヤー情報の"endFunction"に関連する項目を処理し、ダイアログ情報を取得します。
	 * 表示要求がなければfalseを返します。
	 * 
	 * @return ダイアログの表示要求が見つかると、trueを返します。
	 */
	public final boolean hasEndFunction(EndFunction$EndFunctionDlgInfo endFunctionDlgInfo, EndFunction$EnqueteDlgInfo enqueteDlgInfo) {
		boolean retStatus = false;
		
		byte[] endLayerData = readLayerData(false);
		ArrayList layerItems = null;
		if (endLayerData == null) {
			return retStatus;
		}
		
		try {
			// The end layer is parsed with 1 as the second argument, the top layer in hasEnquete
			// with 0.
			layerItems = MGLayerView.parseLayerItems(endLayerData, 1);
		} catch (JSONException e) {
			e.printStackTrace();
			return retStatus;
		}
		
		// parseEndFunctionItems fills both info objects; fetchNextContent reads targetId from the
		// first one afterwards.
		retStatus = MGLayerView.parseEndFunctionItems(layerItems, endFunctionDlgInfo, enqueteDlgInfo);
		
		return retStatus;
	}

	/**
	 * 読み込んだレイヤー情報のアンケートに関連する項目を処理し、ダイアログ情報を取得します
	 * @return ダイアログの表示要求が見つかると、trueを返します。
	 */
	public final boolean hasEnquete(EndFunction$EnqueteDlgInfo enqueteDlgInfo) {
		boolean retStatus = false;
		
		byte[] topLayerData = readLayerData(true);
		ArrayList layerItems = null;
		if(topLayerData == null) {
			return retStatus;
		}
		
		try {
			layerItems = MGLayerView.parseLayerItems(topLayerData, 0);
		} catch (JSONException e) {
			e.printStackTrace();
			return retStatus;
		}
		
		retStatus = MGLayerView.parseEnqueteItems(layerItems, enqueteDlgInfo);
		
		return retStatus;
	}

	/**
	 * 【end_function】指定に基づき、次のコンテンツを準備します。
	 * @param listener 処理が完了した時点で呼ばれるリスナ
	 * @return 次コンテンツの取得処理が開始された場合はtrueを、いずれかの理由で開始されなかった場合はfalseを返します。
	 */
	public final boolean prepareNextContent(final OnPrepareFinishedListener listener) {
		boolean status = false;
		// A second call while a task is running returns false and its listener is never called.
		if (prepareTask != null) {
			return status;
		}
		
		String userToken = decryptKey;
		
		prepareTask = new CheckAndPrepareNextContentTask(activity, purchaseManager, userToken, new MGLayerView.PrepareNextContentTask.OnResultListener() {
			
			@Override
			public void onResult(int retCode, String nextContentId) {
				
				// When the activity is finishing, prepareTask is not cleared, prepareFinished is
				// not set and the listener is not called, so later calls to prepareNextContent
				// keep returning false.
				if (activity.isFinishing()) {
					return;
				}
				
				if (retCode == 0) {
					// A returned id that getOnlineContentsItem does not know leaves nextContentId
					// as fetchNextContent set it.
					if (MGPurchaseContentsManager.getOnlineContentsItem(nextContentId) != null) {
						EndFunctionUtils.this.nextContentId = nextContentId;
					}
				} else if (!noNextAction) {
					// 次コンテンツが取得できなかった場合は空文字とする
					EndFunctionUtils.this.nextContentId = "";
				}
				
				prepareFinished = true;
				prepareTask = null;
				
				listener.onFinished();
			}
		});
		prepareTask.execute(contentsId);
		
		status = true;
		
		return status;
	}

	/**
	 * prepareNextContent()で取得に成功した次号コンテンツのIDを返します。
	 * @return prepareNextContent()で取得に成功した次号コンテンツのIDを返します。次号コンテンツが存在しない場合は、nullを返します。
	 */
	public final String getNextContentId(){
		return nextContentId;
	}
	
	/**
	 * prepareNextContent()が完了したかどうかを返します。
	 * @return
	 */
	public final boolean isFinished(){
		return prepareFinished;
	}
	
	/**
	 * prepareNextContent()完了時のリスナ
	 *
	 */
	public interface OnPrepareFinishedListener {
		public void onFinished();
	}
	
	/**
	 * 実行前に終了機能の指定を調べる処理をはさんで、既存のPrepareNextContentTaskを実行します。
	 *
	 */
	private class CheckAndPrepareNextContentTask extends MGLayerView.PrepareNextContentTask {

		/**
		 * 
		 * @param context                       AsyncTaskを起動するために必要です。
		 * @param purchaseManager               MGPurchaseContentsManagerのインスタンスです
		 * @param userToken                     コンテンツを復号する為に必要な鍵の文字列
		 * @param onResultListener              処理結果を受け取るリスナです。
		 */
		public CheckAndPrepareNextContentTask(Context context, MGPurchaseContentsManager purchaseManager, String userToken, OnResultListener onResultListener) {
			super(context, purchaseManager, userToken, onResultListener);
		}

		@Override
		protected final Long fetchNextContent(String... targetContentsId) {
			
			// 終了機能の指定がなければ未取得扱いとする
			noNextAction = true;
			EndFunction$EndFunctionDlgInfo endFunctionDlgInfo = new EndFunction$EndFunctionDlgInfo();
			if (hasEndFunction(endFunctionDlgInfo, new EndFunction$EnqueteDlgInfo()) == false) {
				EndFunctionUtils.this.nextContentId = null;
				
				return -1L;
			}
			
			boolean dlgActionNotNull = false;
			boolean actionIsNext = false;
			if (endFunctionDlgInfo.targetId != null) {
				dlgActionNotNull = true;
				// Matching ignores case, so "Next" or "NEXT" also mean fetching the following
				// content.
				if (endFunctionDlgInfo.targetId.toLowerCase().equals("next")) {
					actionIsNext = true;
				}
			}
			
			if (actionIsNext) {
				// 次号取得
				noNextAction = false;
				// Only this path runs the superclass fetch; its result reaches onResult in
				// prepareNextContent.
				return super.fetchNextContent(targetContentsId);
			} else if (dlgActionNotNull && !actionIsNext) {
				// Any other non-null target is stored as the content id to open directly, with no
				// fetch; noNextAction stays true, so onResult keeps this value whatever the result
				// code.
				EndFunctionUtils.this.nextContentId = endFunctionDlgInfo.targetId;
				
				return 0L;
			} else {
				// 取らない
				EndFunctionUtils.this.nextContentId = null;
				
				return -1L;
			}
		}
		
	}
}
