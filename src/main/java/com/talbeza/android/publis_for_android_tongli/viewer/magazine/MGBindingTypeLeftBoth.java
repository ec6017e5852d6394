/*
 * Page mapping for binding type 3 with surface position 0, where pages keep their forward order.
 * Both pPage 0 and pPage totalPageNum are disabled, and the logical total is totalPageNum minus 2.
 * The look-inside methods branch on position codes 1 to 3, and any other value falls to the final
 * branch.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

/**
 * 左綴じの単行本がSpread表示をする場合に対応したクラスです。<br>
 * <br>
 * 左綴じコード＝3 の場合に対応します。
 */
class MGBindingTypeLeftBoth implements MGPageManager$BindingInfo
{
	/**
	 * 指定されたページに対して、左綴じ/右綴じかつsurfacePositionが対応しているかを検出する。<br>
	 */
	public static boolean matchesBinding(int bindingType, int surfacePosition) {
		return (3 == bindingType)
			&& (0 == surfacePosition);
	}

	public MGBindingTypeLeftBoth() {
	}


	@Override
	public final int getLogicalTailPage(int totalPageNum) {
		return totalPageNum - 2;
	}

	@Override
	public final int convertLookInsideRealPage(int totalPageNum,
			int pPage, int pagePosition, int surfacePosition) {
		// Surface 2 adds one page, and surface 1 adds one only for pagePosition 1. Surface 3 adds
		// one for pagePosition 1 on a disabled page. Any other value always adds one, plus one
		// more for pagePosition 1 when pPage is not 0. Example: pPage 5 gives 7, and pPage 0 gives
		// 1.
		int offPage = pPage;
		if (1 == surfacePosition) {
			if (1 == pagePosition) {
				offPage = pPage + 1;
			}
		} else if (2 == surfacePosition) {
			offPage = pPage + 1;
		} else if (3 == surfacePosition) {
			if ((1 == pagePosition) && (isLookInsideDisablePage(totalPageNum, pPage, surfacePosition))) {
				offPage = pPage + 1;
			}
		} else {
			if ((1 == pagePosition) && (0 != pPage)) {
				offPage = pPage + 1;
			}
			offPage = offPage + 1;
		}

		return offPage;
	}


	@Override
	public final int convertLookInsideLoadPage(int totalPageNum, int pPage,
										 int offPage, int pagePosition, int loadFlagPageNum) {
		// loadFlagPageNum 1 keeps pPage, 3 adds pagePosition - 2, and any other value adds
		// pagePosition - 1. Example: pPage 4, pagePosition 2 and flag 2 give 5.
		int loadPage = pPage;

		if (1 != loadFlagPageNum) {
			if (3 == loadFlagPageNum) {
				loadPage = loadPage + (pagePosition - 2);
			} else {
				loadPage = loadPage + (pagePosition - 1);
			}
		}
		return loadPage;
	}

	@Override
	public final boolean isLookInsideDisablePage(int totalPageNum,
			int pPage, int pagePosition) {
		// Position 1 disables pPage 0 and position 2 disables totalPageNum + 1. Position 3
		// disables both 0 and totalPageNum + 2, and other positions disable nothing.
		boolean isDisable = false;
		if (1 == pagePosition) {
			isDisable = (0 == pPage);
		} else if (2 == pagePosition) {
			isDisable = (totalPageNum + 1 == pPage);
		} else if (3 == pagePosition) {
			isDisable = ( (0 == pPage) || (totalPageNum + 2 == pPage) );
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
		// A two-page surface gives 1 for an odd offPage and 3 for an even one. Otherwise, when
		// nextOffPage is the last index, the result is 2 for odd and 3 for even, and in every
		// remaining case it is 0. Example: 10 pages, one page on the surface, nextOffPage 9 and
		// offPage 8 give 3.
		int convertNum = 3;
		if (2 == pageNumOnSurface) {
			if (0 != (offPage & 1)) {
				convertNum = 1;
			}
		} else if ((totalPageNum - 1) == nextOffPage) {
			// 最終ページの場合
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
		// pPage 1 is the head; pPage 0 also counts when surfacePosition is 1.
		return ( (1 == pPage) || ( (1 == surfacePosition) && (0 == pPage) ) );
	}


	@Override
	public final int getLookInsideTotalPageNum(int totalPageNum, int pPage) {
		// pPage values 1 and 2 subtract one page and 3 subtracts two; any other value returns
		// totalPageNum unchanged.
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
		// When loadFlagPageNum is 2, or pagePosition is the last index, an even pPage gains 2 and
		// an odd one gains 1, so 4 and 5 both give 6.
		int lookInsidePageNum = pPage;
		if (2 == loadFlagPageNum) {
			if (0 == (pPage & 1)) {
				lookInsidePageNum = pPage + 2;
			} else {
				lookInsidePageNum = pPage + 1;
			}
		} else if ((totalPageNum - 1) == pagePosition) {
			// 最終ページの場合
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
		// 見開きの場合は、2ページ分処理が必要なので、2ページ分の判定をする。
		return ((totalPageNum - 2) == pPage) || ((1 == pagePosition) && ((totalPageNum - 2 + 1) == pPage));
	}


	@Override
	public final int getConvertRealPage(int totalPageNum, int pPage, int pagePosition) {
		// Only pagePosition 1 on a disabled page moves one page forward, so pPage 0 gives 1.
		int convertedRealPage = pPage;
		if ((1 == pagePosition) && isDisablePage(totalPageNum, pPage)) {
			++convertedRealPage;
		}
		return convertedRealPage;
	}


	@Override
	public final int getConvertDisplayIncludeHeadAndTailPage(int totalPageNum, int pPage, int pagePosition) {
		return getConvertRealPage(totalPageNum, pPage, pagePosition);
	}
}
