/*
 * Page mapping selected when matchesBinding sees binding type 2 with surface position 0. Only
 * getLogicalTailPage, getLogicalTotalPageNum and isLogicalTailPage compute anything, each based on
 * totalPageNum minus 2. Every other mapping method returns 0 or false.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

/**
 * 左綴じの単行本がSpread表示をする場合に対応したクラスです。<br>
 * <br>
 * 左綴じコード＝2 の場合に対応します。
 */
class MGBindingTypeLeftBack implements MGPageManager$BindingInfo
{
	/**
	 * 指定されたページに対して、左綴じ/右綴じかつsurfacePositionが対応しているかを検出する。<br>
	 */
	public static boolean matchesBinding(int bindingType, int surfacePosition) {
		return (2 == bindingType)
				&& (0 == surfacePosition);
	}

	public MGBindingTypeLeftBack() {
	}

	@Override
	public final int getLogicalTailPage(int totalPageNum) {
		// Example: 10 pages give tail index 8, the same value as getLogicalTotalPageNum.
		return totalPageNum - 2;
	}

	@Override
	public final int convertLookInsideRealPage(int totalPageNum,
										 int pPage, int pagePosition, int surfacePosition) {
		return 0;
	}

	@Override
	public final int convertLookInsideLoadPage(int totalPageNum, int pPage,
										 int offPage, int pagePosition, int loadFlagPageNum) {
		return 0;
	}

	@Override
	public final boolean isLookInsideDisablePage(int totalPageNum, int pPage, int pagePosition) {
		return false;
	}

	@Override
	public final int getLogicalTotalPageNum(int totalPageNum) {
		// 表紙と裏表紙を抜かした 総ページ数を求める。（->ユーザに見えている総ページ数）
		return (totalPageNum - 2);
	}

	@Override
	public final int convertRealPage(int totalPageNum, int offPage,
										int nextOffPage, int pageNumOnSurface) {
		return 0;
	}

	@Override
	public final boolean isDisablePage(int totalPageNum, int pPage) {
		return false;
	}

	@Override
	public final boolean isLogicalHeadPage(int totalPageNum,
										  int pPage, int surfacePosition) {
		return false;
	}


	@Override
	public final int getLookInsideTotalPageNum(int totalPageNum, int pPage)
	{
		return 0;
	}

	@Override
	public final int getLookInsideReplaceTotalPageNum(int totalPageNum,
										 int pPage, int pagePosition, int loadFlagPageNum) {
		return 0;
	}

	@Override
	public final boolean isLogicalTailPage(int totalPageNum, int pPage, int pagePosition) {
		// 見開きの場合は、2ページ分処理が必要なので、2ページ分の判定をする。
		return ((totalPageNum - 2) == pPage) || ((1 == pagePosition) && ((totalPageNum - 2 + 1) == pPage));
	}

	@Override
	public final int getConvertRealPage(int totalPageNum, int pPage, int pagePosition) {
		return 0;
	}

	@Override
	public final int getConvertDisplayIncludeHeadAndTailPage(int totalPageNum, int pPage, int pagePosition) {
		return 0;
	}
}
