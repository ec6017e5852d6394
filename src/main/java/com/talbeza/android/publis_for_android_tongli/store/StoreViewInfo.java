/*
 * Records the settings of one store screen: its type, position, list create type, data objects,
 * comparator, two strings and reload listener, all fixed at construction. The only mutable state
 * is the attached screen view and its initialized flag, which are set later through setters and
 * start as null and false. The constructor is package-private, so only the store package creates
 * these. It keeps a subset of the values that BuildViewInfo carries, with no title, keyword or
 * third or fourth string.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import java.util.Comparator;

// ストア画面に関する情報を保持するクラス
// ストア画面の処理で必要なものを入れること
public class StoreViewInfo {
	private final StoreConfig$StoreScreenType screenType;	// 画面種類
	private StoreScreenBaseView screenView;					// 画面
	/**
	 * Starts false and changes only through setInitialized, so a screen is treated as
	 * uninitialized until code in the package marks it.
	 */
	private boolean initialized;							// 画面の初期化状況
	private final int position;								// 位置
	private final StoreContentsArrayListCreater$ListCreateType listCreateType;		// リスト作成種類
	private final Object primaryData;						// 主を意味する何かのデータ
	private final Object secondaryData;						// 従を意味する何かのデータ
	/**
	 * Raw Comparator, so its element type is not checked at compile time.
	 */
	private final Comparator comparator;					// Comparator
	private final String firstString;						// そのストア画面で意味のあるデータの入った文字列
	private final String secondString;						// そのストア画面で意味のあるデータの入った文字列
	private final StoreWebView$WebViewExtendReloadButtonListener reloadListener;			// WebView拡張リロードボタンのリスナー
	
	// コンストラクタ
	StoreViewInfo(StoreConfig$StoreScreenType screenType, int position,
			StoreContentsArrayListCreater$ListCreateType listCreateType, Object primaryData,
			Object secondaryData, Comparator comparator, String firstString, String secondString, StoreWebView$WebViewExtendReloadButtonListener reloadListener) {
		// Arguments are stored as given without validation; null values pass through to the
		// getters unchanged.
		this.screenType = screenType;
		this.position = position;
		this.listCreateType = listCreateType;
		this.primaryData = primaryData;
		this.secondaryData = secondaryData;
		this.comparator = comparator;
		this.firstString = firstString;
		this.secondString = secondString;
		this.reloadListener = reloadListener;
	}
	
	// 画面の種類を取得する
	final StoreConfig$StoreScreenType getScreenType() {
		return screenType;
	}
	
	// 画面をセットする
	final void setScreenView(StoreScreenBaseView screenView) {
		this.screenView = screenView;
	}
	
	// 画面初期化状況をセットする
	final void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	
	// 位置を取得する
	final int getPosition() {
		return position;
	}
	
	// リスト作成種類を取得する
	final StoreContentsArrayListCreater$ListCreateType getListCreateType() {
		return listCreateType;
	}
	
	// 主データを取得する
	final Object getPrimaryData() {
		return primaryData;
	}
	
	// 従データを取得する
	final Object getSecondaryData() {
		return secondaryData;
	}

	// 画面を取得する
	final StoreScreenBaseView getScreenView() {
		return screenView;
	}
	
	// 初期化状況を取得する
	final boolean isInitialized() {
		return initialized;
	}
	
	// Comparatorを取得する
	final Comparator getComparator() {
		return comparator;
	}
	
	// 意味のある文字列1
	final String getFirstString() {
		return firstString;
	}

	// 意味のある文字列2
	final String getSecondString() {
		return secondString;
	}
	
	// リロードボタンのリスナーを取得する
	final StoreWebView$WebViewExtendReloadButtonListener getReloadListener() {
		return reloadListener;
	}
	
}
