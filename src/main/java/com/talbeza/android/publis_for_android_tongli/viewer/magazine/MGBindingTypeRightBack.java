/*
 * Page mapping selected for binding type 2 with surface position 1. The tail index is fixed at 1,
 * and isLogicalTailPage is the only other method that computes anything. Every other mapping
 * method returns 0 or false, including getLogicalTotalPageNum.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

/**
 * 右綴じの単行本がSpread表示をする場合に対応したクラスです。<br>
 * <br>
 * 右綴じコード＝2 の場合に対応します。
 */
class MGBindingTypeRightBack implements MGPageManager$BindingInfo
{
	/**
	 * 指定されたページに対して、左綴じ/右綴じかつsurfacePositionが対応しているかを検出する。<br>
	 */
	public static boolean matchesBinding(int bindingType, int surfacePosition) {
		return (2 == bindingType)
				&& (1 == surfacePosition);
	}

	public MGBindingTypeRightBack() {
	}

	@Override
	public final int getLogicalTailPage(int totalPageNum) {
		// Returns index 1 for any page count.
		return 1;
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
		return 0;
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
		return (1 == pPage) || ((0 == pPage) && (1 == pagePosition));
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
