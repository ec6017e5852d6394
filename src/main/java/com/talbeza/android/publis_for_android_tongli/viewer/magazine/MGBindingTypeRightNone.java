/*
 * Page mapping for right-bound books without spreads, chosen when the binding code is 0 and
 * surfacePosition is 1. Real pages are counted from the back: page pPage maps to totalPageNum -
 * pPage, so the logical head is near the last index and the tail is page 0. The spread conversions
 * return 0, false or the page count unchanged.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

/**
 * 見開きがない右綴じの本やコミックの本に対応するクラスです。<br>
 * <br>
 * 右綴じコード＝0 の場合に対応します。ページはMGBindingTypeLeftNoneの逆順に並びます。
 */
class MGBindingTypeRightNone implements MGPageManager$BindingInfo
{
	/**
	 * Both conditions must hold; binding 0 with surfacePosition 0 does not match.
	 */
	public static boolean matchesBinding(int bindingType, int surfacePosition) {
		return (0 == bindingType)
				&& (1 == surfacePosition);
	}

	public MGBindingTypeRightNone() {
	}

	@Override
	public final int getLogicalTailPage(int totalPageNum) {
		return 0;
	}

	@Override
	public final int convertLookInsideRealPage(int totalPageNum,
			int pPage, int pagePosition, int surfacePosition) {
		// With 10 pages, pPage 3 is real page 7.
		return totalPageNum - pPage;
	}

	@Override
	public final int convertLookInsideLoadPage(int totalPageNum, int pPage,
			int offPage, int pagePosition, int loadFlagPageNum) {
		// With 10 pages, pagePosition 1 and pPage 3 give 10 - 3 = 7; each higher pagePosition
		// moves the result one page toward the front.
		return totalPageNum - (pagePosition - 1 + pPage);
	}

	@Override
	public final boolean isLookInsideDisablePage(int totalPageNum,
			int pPage, int pagePosition) {
		return false;
	}

	@Override
	public final int getLogicalTotalPageNum(int totalPageNum) {
		return totalPageNum;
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
		// With 10 pages, page 9 is a head page, and page 8 is one too when surfacePosition is 1.
		return ( (totalPageNum - 1 == pPage) || ( (1 == surfacePosition) && (totalPageNum - 2 == pPage) ) );
	}

	@Override
	public final int getLookInsideTotalPageNum(int totalPageNum, int pPage) {
		return totalPageNum;
	}

	@Override
	public final int getLookInsideReplaceTotalPageNum(int totalPageNum,
			int pPage, int pagePosition, int loadFlagPageNum) {
		int lookInsidePageNum = pPage;
		// Odd counts round up to the next even number: 5 becomes 6 while 4 stays 4.
		if (0 != (pPage & 1)) {
			lookInsidePageNum = pPage + 1;
		}
		return lookInsidePageNum;
	}

	@Override
	public final boolean isLogicalTailPage(int totalPageNum, int pPage, int pagePosition) {
		// Page 0 is the tail, and page 1 is too when pagePosition is 1.
		return (0 == pPage) || ((1 == pagePosition) && (1 == pPage));
	}

	@Override
	public final int getConvertRealPage(int totalPageNum, int pPage, int pagePosition) {
		return totalPageNum - pPage;
	}

	@Override
	public final int getConvertDisplayIncludeHeadAndTailPage(int totalPageNum, int pPage, int pagePosition) {
		return getConvertRealPage(totalPageNum, pPage, pagePosition);
	}
}
