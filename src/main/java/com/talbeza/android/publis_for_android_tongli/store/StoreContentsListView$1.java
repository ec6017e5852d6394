/*
 * Builds the plain contents-list screen by creating a StoreContentsListView for CONTENTS_LIST_VIEW
 * and then disabling list mode, which hides the background frame and stops the title and progress
 * handling.
 */
package com.talbeza.android.publis_for_android_tongli.store;

final class StoreContentsListView$1 implements StoreViewBuilder$ViewBuilder {
	@Override
	public final StoreConfig$StoreScreenType getViewType() {
		return StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW;
	}

	@Override
	public final StoreScreenBaseView createView(StoreViewBuilder$BuildViewInfo buildViewInfo) {
		StoreContentsListView view = StoreContentsListView.createListView(buildViewInfo,
				StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW);
		StoreContentsListView.disableListMode(view);
		return view;
	}
}
