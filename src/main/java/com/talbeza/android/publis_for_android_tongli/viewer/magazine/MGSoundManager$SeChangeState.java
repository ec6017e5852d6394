/*
 * Stops each playing channel whose item's fade range does not contain the given SE volume; the
 * range runs from whichever bound is lower, e.g. fadeFrom 80 and fadeTo 20 keep a volume of 50 but
 * stop at 90.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

// SE音量が変更された際のミュートチェック用クラス
class MGSoundManager$SeChangeState implements Runnable {

	// 変更すべき音量値
	private final int volume;

	final MGSoundManager manager;

	public MGSoundManager$SeChangeState(MGSoundManager manager, int volume) {

		this.manager = manager;
		this.volume = volume;
	}

	public void run() {
		// チェック対象の音量
		int seVolume = this.volume;
		if (this.manager.isChannelPlaying(1)) {
			MGSoundItem item = this.manager.primaryItem;
			// seVolumeがfadeFrom〜fadeToの範囲外の場合は停止させる
			if ((item.fadeTo < item.fadeFrom && (seVolume > item.fadeFrom || item.fadeTo > seVolume)) ||
					(item.fadeTo >= item.fadeFrom && (seVolume < item.fadeFrom || item.fadeTo < seVolume))) {

				// Code 2 makes the handler release the primary player on the executor rather than
				// here.
				this.manager.stopChannel(2);
			}
		}
		if (this.manager.isChannelPlaying(2)) {
			MGSoundItem item = this.manager.secondaryItem;
			// seVolumeがfadeFrom〜fadeToの範囲外の場合は停止させる
			if ((item.fadeTo < item.fadeFrom && (seVolume > item.fadeFrom || item.fadeTo > seVolume)) ||
					(item.fadeTo >= item.fadeFrom && (seVolume < item.fadeFrom || item.fadeTo < seVolume))) {

				this.manager.stopChannel(4);
			}
		}
	}
}
