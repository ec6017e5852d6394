/*
 * Builds the contents-list screen with its title. Unlike the other builders it keeps list mode on,
 * so the title message and the progress bar stay active.
 */
package com.talbeza.android.publis_for_android_tongli.store;

final class StoreContentsListView$2 implements StoreViewBuilder$ViewBuilder {
	@Override
	public final StoreConfig$StoreScreenType getViewType() {
		return StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE;
	}

	@Override
	public final StoreScreenBaseView createView(StoreViewBuilder$BuildViewInfo buildViewInfo) {
		return StoreContentsListView.createListView(buildViewInfo, StoreConfig$StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE);
	}
}
