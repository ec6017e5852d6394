/*
 * Page mapping for binding type 3 with surface position 1, where pages run in reverse.
 * getConvertRealPage maps pPage to totalPageNum - 1 - pPage, so the head sits at the high end and
 * the tail at 0 and 1. pPage 0 and pPage totalPageNum are disabled. Compared with the left-bound
 * type 3 mapping, look-inside positions 1 and 2 swap which end they disable.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

/**
 * 右綴じの単行本がSpread表示をする場合に対応したクラスです。<br>
 * <br>
 * 右綴じコード＝3 の場合に対応します。
 */
class MGBindingTypeRightBoth implements MGPageManager$BindingInfo
{
	/**
	 * 指定されたページに対して、左綴じ/右綴じかつsurfacePositionが対応しているかを検出する。<br>
	 */
	public static boolean matchesBinding(int bindingType, int surfacePosition) {
		return (3 == bindingType)
				&& (1 == surfacePosition);
	}

	public MGBindingTypeRightBoth() {
	}

	@Override
	public final int getLogicalTailPage(int totalPageNum) {
		return 1;
	}

	@Override
	public final int convertLookInsideRealPage(int totalPageNum,
			int pPage, int pagePosition, int surfacePosition) {
		// Starts from the mirrored index totalPageNum - pPage; for example, 10 pages and pPage 3
		// give 7. Surface 1 subtracts one, and surface 2 subtracts one only for pagePosition 1.
		// Surface 3 always subtracts one, plus one more for pagePosition 1 on a disabled page.
		// Other values subtract one only for pagePosition 1 at pPage totalPageNum - 2.
		int offPage = totalPageNum - pPage;
		if (1 == surfacePosition) {
			offPage = offPage - 1;
		} else if (2 == surfacePosition) {
			if (1 == pagePosition) {
				offPage = offPage - 1;
			}
		} else if (3 == surfacePosition) {
			if ( (1 == pagePosition) && (isLookInsideDisablePage(totalPageNum, pPage, surfacePosition)) ){
				offPage = offPage - 1;
			}
			offPage = offPage - 1;
		} else {
			if ( (1 == pagePosition) && (totalPageNum - 2 == pPage) ) {
				offPage = offPage - 1;
			}
		}

		return offPage;
	}


	@Override
	public final int convertLookInsideLoadPage(int totalPageNum, int pPage,
										 int offPage, int pagePosition, int loadFlagPageNum) {
		// Flags 1 and 3 add one and flag 2 subtracts one, then totalPageNum - pPage is taken away.
		// Example: 10 pages, pPage 3, offPage 6 and flag 1 give 7 - 7 = 0.
		int loadPage = offPage;
		if (1 == loadFlagPageNum) {
			loadPage = loadPage + 1;
		} else {
			if (3 == loadFlagPageNum) {
				loadPage = loadPage + 1;
			} else if (2 == loadFlagPageNum) {
				loadPage = loadPage - 1;
			}
		}
		loadPage = loadPage - (totalPageNum - pPage);
		return loadPage;
	}


	@Override
	public final boolean isLookInsideDisablePage(int totalPageNum,
			int pPage, int pagePosition) {
		boolean isDisable = false;
		if (1 == pagePosition) {
			isDisable = (totalPageNum + 1 == pPage);
		} else if (2 == pagePosition) {
			isDisable = (0 == pPage);
		} else if (3 == pagePosition) {
			isDisable = ( (totalPageNum + 2 == pPage) || (0 == pPage) );
		}
		return isDisable;
	}


	@Override
	public final int getLogicalTotalPageNum(int totalPageNum) {
		return (totalPageNum - 2);
	}


	@Override
	public final int convertRealPage(int totalPageNum, int offPage,
			int nextOffPage, int pageNumOnSurface) {
		// The last-index test comes first here. When nextOffPage is totalPageNum - 1, the result
		// is 1 for an odd offPage and 3 for an even one. Otherwise a two-page surface gives 2 for
		// odd and 3 for even, and anything else gives 0.
		int convertNum = 3;
		if ((totalPageNum - 1) == nextOffPage) {
			// 最終ページの場合
			if (0 != (offPage & 1)) {
				convertNum = 1;
			}
		}
		else if (2 == pageNumOnSurface) {
			if (0 != (offPage & 1)) {
				convertNum = 2;
			}
		} else {
			convertNum = 0;
		}
		return convertNum;
	}

	@Override
	public final boolean isDisablePage(int totalPageNum, int pPage) {
		// 先頭ページ or 最終ページの場合。
		return ( (0 == pPage) || (totalPageNum == pPage) );
	}


	@Override
	public final boolean isLogicalHeadPage(int totalPageNum,
			int pPage, int surfacePosition) {
		// Example: with 10 pages, pPage 9 is the head, and pPage 8 also counts when
		// surfacePosition is 1.
		return ( (totalPageNum - 1 == pPage) || ( (1 == surfacePosition) && (totalPageNum - 2 == pPage) ) );
	}


	@Override
	public final int getLookInsideTotalPageNum(int totalPageNum, int pPage) {
		// pPage values 1 and 2 subtract one page and 3 subtracts two; any other value keeps the
		// total.
		int retTotalPageNum = totalPageNum;
		if (1 == pPage) {
			retTotalPageNum = totalPageNum - 1;
		} else if (2 == pPage) {
			retTotalPageNum = totalPageNum - 1;
		} else if (3 == pPage) {
			retTotalPageNum = totalPageNum - 2;
		}
		return retTotalPageNum;
	}


	@Override
	public final int getLookInsideReplaceTotalPageNum(int totalPageNum,
			int pPage, int pagePosition, int loadFlagPageNum) {
		// pagePosition is checked against the last index before loadFlagPageNum is checked; a
		// match on either moves an even pPage by 2 and an odd one by 1.
		int lookInsidePageNum = pPage;
		if ((totalPageNum - 1) == pagePosition) {
			// 最終ページの場合
			if (0 == (pPage & 1)) {
				lookInsidePageNum = pPage + 2;
			} else {
				lookInsidePageNum = pPage + 1;
			}
		}
		else if (2 == loadFlagPageNum) {
			if (0 == (pPage & 1)) {
				lookInsidePageNum = pPage + 2;
			} else {
				lookInsidePageNum = pPage + 1;
			}
		}
		return lookInsidePageNum;
	}

	@Override
	public final boolean isLogicalTailPage(int totalPageNum, int pPage, int pagePosition) {
		// pPage 1 is the tail; pPage 0 also counts when pagePosition is 1.
		return (1 == pPage) || ((0 == pPage) && (1 == pagePosition));
	}

	@Override
	public final int getConvertRealPage(int totalPageNum, int pPage, int pagePosition) {
		// Example: 10 pages and pPage 3 give 6. With pagePosition 1, the disabled pPage 0 gives 8
		// instead of 9.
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
