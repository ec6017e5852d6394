/*
 * Page mapping for binding type 1 with surface position 1, where pages run in reverse.
 * getConvertRealPage maps pPage to totalPageNum - 1 - pPage, so the head sits at the high end and
 * the tail at 0. Only pPage totalPageNum is disabled, and the logical total is totalPageNum minus
 * 1.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

/**
 * 右綴じの単行本がSpread表示をする場合に対応したクラスです。<br>
 * <br>
 * 右綴じコード＝1 の場合に対応します。
 */
class MGBindingTypeRightFront implements MGPageManager$BindingInfo
{
	/**
	 * 指定されたページに対して、左綴じ/右綴じかつsurfacePositionが対応しているかを検出する。<br>
	 */
	public static boolean matchesBinding(int bindingType, int surfacePosition) {
		return (1 == bindingType)
				&& (1 == surfacePosition);
	}

	public MGBindingTypeRightFront() {
	}

	@Override
	public final int getLogicalTailPage(int totalPageNum) {
		return 0;
	}

	@Override
	public final int convertLookInsideRealPage(int totalPageNum,
										 int pPage, int pagePosition, int surfacePosition) {
		// Example: 10 pages and pPage 3 give 7, or 6 when surfacePosition is 1.
		int offPage = totalPageNum - pPage;
		if (1 == surfacePosition) {
			offPage = offPage - 1;
		}
		return offPage;
	}


	@Override
	public final int convertLookInsideLoadPage(int totalPageNum, int pPage,
										 int offPage, int pagePosition, int loadFlagPageNum) {
		int loadPage = offPage;
		if (1 == loadFlagPageNum) {
			loadPage = loadPage + 1;
		}
		// Example: 10 pages, pPage 3, offPage 6 and flag 1 give 7 - 7 = 0.
		loadPage = loadPage - (totalPageNum - pPage);
		return loadPage;
	}


	@Override
	public final boolean isLookInsideDisablePage(int totalPageNum,
			int pPage, int pagePosition) {
		boolean isDisable = false;
		if ((1 == pagePosition) && (totalPageNum + 1 == pPage)) {
			isDisable = true;
		}
		return isDisable;
	}


	@Override
	public final int getLogicalTotalPageNum(int totalPageNum) {
		return (totalPageNum - 1);
	}

	@Override
	public final int convertRealPage(int totalPageNum, int offPage,
			int nextOffPage, int pageNumOnSurface) {
		// Returns 1 only when nextOffPage is the last index, as with nextOffPage 9 of 10 pages.
		if ((totalPageNum - 1) == nextOffPage) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public final boolean isDisablePage(int totalPageNum, int pPage) {
		return (totalPageNum == pPage);
	}


	@Override
	public final boolean isLogicalHeadPage(int totalPageNum,
			int pPage, int surfacePosition) {
		// Example: with 10 pages, pPage 9 is the head, and pPage 8 also counts when
		// surfacePosition is 1.
		return ( (totalPageNum - 1 == pPage) || ( (1 == surfacePosition) && (totalPageNum - 2 == pPage) ) );
	}


	@Override
	public final boolean isLogicalTailPage(int totalPageNum, int pPage, int pagePosition) {
		// pPage 0 is the tail; pPage 1 also counts when pagePosition is 1.
		return (0 == pPage) || ((1 == pagePosition) && (1 == pPage));
	}


	@Override
	public final int getLookInsideTotalPageNum(int totalPageNum, int pPage) {
		// Only pPage 1 reduces the count by one.
		return (1 == pPage) ? (totalPageNum - 1) : totalPageNum;
	}


	@Override
	public final int getLookInsideReplaceTotalPageNum(int totalPageNum,
			int pPage, int pagePosition, int loadFlagPageNum) {
		int lookInsidePageNum = pPage;
		// When pagePosition equals totalPageNum - 1, an even pPage gains 2 and an odd one gains 1.
		// Otherwise only an odd pPage rounds up by one, so 3 gives 4.
		if ((totalPageNum - 1) == pagePosition) {
			if (0 == (pPage & 1)) {
				lookInsidePageNum = pPage + 2;
			} else {
				lookInsidePageNum = pPage + 1;
			}
		}
		else if (0 != (pPage & 1)) {
			lookInsidePageNum = pPage + 1;
		}

		return lookInsidePageNum;
	}

	@Override
	public final int getConvertRealPage(int totalPageNum, int pPage, int pagePosition) {
		// Example: 10 pages and pPage 3 give 6. pagePosition 1 on a disabled page subtracts one
		// more.
		int convertPage = totalPageNum - 1 - pPage;
		if ((1 == pagePosition) && isDisablePage(totalPageNum, pPage)) {
			--convertPage;
		}

		return convertPage;
	}

	@Override
	public final int getConvertDisplayIncludeHeadAndTailPage(int totalPageNum, int pPage, int pagePosition) {
		return getConvertRealPage(totalPageNum, pPage, pagePosition);
	}
}
