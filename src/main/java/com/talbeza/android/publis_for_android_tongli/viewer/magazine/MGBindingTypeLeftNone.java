/*
 * Page mapping for binding type 0 with surface position 0. Real page numbers are pPage + 1, and
 * the logical total equals totalPageNum. No page is ever disabled, and convertRealPage always
 * returns 0.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

/**
 * 見開きがない本やコミックの本に対応するクラスです。<br>
 * <br>
 * 綴じコード＝0 の場合に対応します。
 */
class MGBindingTypeLeftNone implements MGPageManager$BindingInfo
{
	/**
	 * 指定されたページに対して、縦綴じ/横綴じかつsurfacePositionが対応しているかを検出する。<br>
	 */
	public static boolean matchesBinding(int bindingType, int surfacePosition) {
		return (0 == bindingType)
				&& (0 == surfacePosition);
	}

	public MGBindingTypeLeftNone() {
	}

	@Override
	public final int getLogicalTailPage(int totalPageNum) {
		return totalPageNum - 1;
	}

	@Override
	public final int convertLookInsideRealPage(int totalPageNum,
			int pPage, int pagePosition, int surfacePosition) {
		return pPage + 1;
	}


	@Override
	public final int convertLookInsideLoadPage(int totalPageNum, int pPage,
			int offPage, int pagePosition, int loadFlagPageNum) {
		// Example: pPage 4 with pagePosition 2 loads page 5.
		return pagePosition - 1 + pPage;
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
		// pPage 0 is the head; pPage 1 also counts when surfacePosition is 1.
		return ( (0 == pPage) || ( (1 == surfacePosition) && (1 == pPage) ) );
	}


	@Override
	public final int getLookInsideTotalPageNum(int totalPageNum, int pPage) {
		return totalPageNum;
	}


	@Override
	public final int getLookInsideReplaceTotalPageNum(int totalPageNum,
			int pPage, int pagePosition, int loadFlagPageNum) {
		int lookInsidePageNum = pPage;
		// An odd page rounds up to the next even number, so 3 gives 4, while 4 stays 4.
		if (0 != (pPage & 1)) {
			lookInsidePageNum = pPage + 1;
		}

		return lookInsidePageNum;
	}

	@Override
	public final boolean isLogicalTailPage(int totalPageNum, int pPage, int pagePosition) {
		return ((totalPageNum - 1) == pPage) || ((1 == pagePosition) && ((totalPageNum - 1 - 1) == pPage));
	}

	@Override
	public final int getConvertRealPage(int totalPageNum, int pPage, int pagePosition) {
		return pPage + 1;
	}

	@Override
	public final int getConvertDisplayIncludeHeadAndTailPage(int totalPageNum, int pPage, int pagePosition) {
		int convertPage = pPage + 1;

		// pagePosition is also passed as the surface position for the head test. Example:
		// totalPageNum 1 and pPage 0 with pagePosition 1 are both head and tail, so the result is
		// 2 instead of 1.
		if ((1 == pagePosition) && isLogicalTailPage(totalPageNum, pPage, pagePosition) && isLogicalHeadPage(totalPageNum, pPage, pagePosition)) {
			// 1ページしかないものかどうか。
			convertPage++;
		}
		return convertPage;
	}
}
