/*
 * Runs on the UI thread with the link target that the enclosing thread found under a tap. With no
 * target, a tap in a page-turn zone turns the page in that physical direction, following
 * horizontal or vertical progression. Otherwise EPUB and PDF books open the link with a highlight
 * and other books pass the tap to handleTap, after which navigation is toggled unless the tap was
 * handled.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.ibunko;

import android.content.Context;

import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.PhysicalDirection;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil$TapPageMoveDirection;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil$VerticalTapPageMoveDirection;

class ReaderActivity$28$1 implements Runnable {
	final LinkTarget target;
	final ReaderActivity$28 thread;

	ReaderActivity$28$1(ReaderActivity$28 readeractivity$28, LinkTarget linktarget) {
		super();
		thread = readeractivity$28;
		target = linktarget;
	}

	@Override
	public void run() {
		// If the tap thread was cancelled, the posted work does nothing, so a stale tap has no
		// effect.
		if (thread.isCancelled()) {
			return;
		}
		if (target == null) {
			if (thread.activity.pageView.getPageProgressionDirection().isHorizontal()) {
				ViewerUtil$TapPageMoveDirection tappagemovedirection = ViewerUtil.getTapPageMoveDirection(thread.activity.context, thread.event.getX(), thread.event.getY());
				switch (tappagemovedirection) {
				case LEFT:
					// The animation flag passed along is whether curl or slide animation is
					// active.
					thread.activity.pageView.movePhysical(PhysicalDirection.LEFT, thread.activity.isCurlOrSlideAnimation());
					return;

				case RIGHT:
					thread.activity.pageView.movePhysical(PhysicalDirection.RIGHT, thread.activity.isCurlOrSlideAnimation());
					return;

				// Taps outside a turn zone fall through to the link and tap handling below, still
				// with a null target.
				default:
					break;
				}
			} else {
				Context context = thread.activity.context;
				thread.event.getX();
				ViewerUtil$VerticalTapPageMoveDirection verticaltappagemovedirection = ViewerUtil.getVerticalTapPageMoveDirection(context, thread.event.getY());
				switch (verticaltappagemovedirection) {
				case UP:
					thread.activity.pageView.movePhysical(PhysicalDirection.UP, thread.activity.isCurlOrSlideAnimation());
					return;

				case DOWN:
					thread.activity.pageView.movePhysical(PhysicalDirection.DOWN, thread.activity.isCurlOrSlideAnimation());
					return;

				default:
					break;
				}
			}
		}
		// flag stays false on the EPUB/PDF path, so navigation is also toggled after the link is
		// opened.
		boolean flag = false;
		if (thread.info.isEpub() || thread.info.isPdf()) {
			thread.activity.openLinkWithHighlight(target);
		} else {
			flag = thread.activity.handleTap(thread.event, target);
		}
		if (!flag) {
			thread.activity.toggleNavigation();
		}
	}
}
