/*
 * Static registry of sync targets, filled in a static initializer that runs once when the class is
 * first used. findTarget scans the registered targets in order and returns the first whose
 * isSyncType accepts the requested type, or null if none does.
 */
package com.talbeza.android.publis_for_android_tongli.sync;

import com.talbeza.android.publis_for_android_tongli.sync.batchdownload.SyncTargetDownloadContents;
import com.talbeza.android.publis_for_android_tongli.sync.content_list.user_depend.SyncTargetContentsListUserDepended;
import com.talbeza.android.publis_for_android_tongli.sync.contents.SyncTargetContents;
import com.talbeza.android.publis_for_android_tongli.sync.main_shelf.SyncTargetMainShelf;

import java.util.ArrayList;

/**
 * 同期処理における設定情報管理用クラス
 * ・同期対象の設定を行うクラス
 * 　
 * 同期対象の追加について
 * ・同期対象は静的初期化ブロックにて一括で登録する
 */
public class SyncConfig {

	//フィールド
	/** 同期対象クラス保持リスト */
	private static ArrayList<SyncTargetBase> targets = new ArrayList<SyncTargetBase>();
	
	//メソッド
	/**
	 * 静的初期化処理のブロック
	 */
	static {
		//同期対象のクラスを登録する
		targets.add(new SyncTargetContents());
		// The order of these add calls is the order findTarget checks them, which decides the
		// result if two targets accept the same type.
		targets.add(new SyncTargetContentsListUserDepended());
		targets.add(new SyncTargetMainShelf());
		targets.add(new SyncTargetDownloadContents());
	}
	
	/**
	 * 同期対象の総数取得
	 * @return 同期対象の総数
	 */
	public static int getTargetCount() {
		// Returns 4 as shown, because the list is private and filled only by the four add calls in
		// the static block.
		return targets.size();
	}
	
	/**
	 * 同期対象取得
	 * @return 同期対象（該当なしの場合は、null）
	 */
	public static SyncTargetBase findTarget (SyncConfig$SyncType type) {
		for(SyncTargetBase target : targets) {
			if (target.isSyncType(type)) {
				return target;
			}
		}
		
		// Reached when no target accepts the type, so callers must check for null before using the
		// result.
		return null;
	}
}
