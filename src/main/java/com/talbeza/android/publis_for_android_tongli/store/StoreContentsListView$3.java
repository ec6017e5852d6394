/*
 * Builds the title list screen, whose constructor makes the header text visible. It then disables
 * list mode, so the background frame is hidden and progress is not toggled.
 */
package com.talbeza.android.publis_for_android_tongli.store;

final class StoreContentsListView$3 implements StoreViewBuilder$ViewBuilder {
	@Override
	public final StoreConfig$StoreScreenType getViewType() {
		return StoreConfig$StoreScreenType.TITLE_LIST_VIEW;
	}

	@Override
	public final StoreScreenBaseView createView(StoreViewBuilder$BuildViewInfo buildViewInfo) {
		StoreContentsListView view = StoreContentsListView.createListView(buildViewInfo,
				StoreConfig$StoreScreenType.TITLE_LIST_VIEW);
		StoreContentsListView.disableListMode(view);
		return view;
	}
}
