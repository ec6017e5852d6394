/*
 * Receives sound commands on the thread that created it and hands the work to the manager's single
 * background executor, so player creation and release run off that thread in submission order.
 * Callers write the parameters into the volatile fields before sending a message, and the task
 * reads them when it runs, so the latest values written win. Code 1 starts the primary channel and
 * 2 releases it; 3 starts the secondary channel and 4 releases it. Code 6 runs the SE volume
 * check, and 5 shuts the executor down.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.os.Handler;
import android.os.Message;

// メインスレッドとバックグラウンドスレッド間でやり取りするためのHandler
class MGSoundManager$SMHandler extends Handler {

	volatile String primaryPath;
	volatile int primaryLoops;
	volatile int primaryFadeFrom;
	volatile int primaryFadeTo;

	volatile String secondaryPath;
	volatile int secondaryLoops;
	volatile int secondaryFadeFrom;
	volatile int secondaryFadeTo;

	volatile int seVolume;

	volatile boolean ready;

	final MGSoundManager manager;

	MGSoundManager$SMHandler(MGSoundManager manager) {

		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages are dropped while the executor is null, that is before initExecutor runs or
		// after code 5.
		if (this.ready && this.manager.executor != null) {
			switch (msg.what) {
				case 1:
					this.manager.executor.execute(new Runnable() {
						public void run() {
							MGSoundManager$SMHandler.this.manager.releasePlayer(MGSoundManager$SMHandler.this.manager.primaryPlayer);
							MGSoundManager$SMHandler.this.manager.primaryItem = MGSoundManager$SMHandler.this.manager.createItem(primaryPath, primaryLoops, primaryFadeFrom, primaryFadeTo);
							MGSoundManager$SMHandler.this.manager.primaryPlayer = MGSoundManager$SMHandler.this.manager.createPlayer(MGSoundManager$SMHandler.this.manager.primaryItem);
						}
					});
					return;
				case 2:
					this.manager.executor.execute(new Runnable() {

						public void run() {
							MGSoundManager$SMHandler.this.manager.releasePlayer(MGSoundManager$SMHandler.this.manager.primaryPlayer);
						}
					});
					return;
				case 3:
					this.manager.executor.execute(new Runnable() {

						public void run() {
							// If the same path already plays on the secondary channel, the player
							// is kept and only the item (loop count, fade range) is replaced, so
							// the sound doesn't restart.
							boolean pathCheck = MGSoundManager$SMHandler.this.manager.isPlayingPath(secondaryPath);
							if (!pathCheck) {
								MGSoundManager$SMHandler.this.manager.releasePlayer(MGSoundManager$SMHandler.this.manager.secondaryPlayer);
							}
							MGSoundManager$SMHandler.this.manager.secondaryItem = MGSoundManager$SMHandler.this.manager.createItem(secondaryPath, secondaryLoops, secondaryFadeFrom, secondaryFadeTo);
							if (!pathCheck) {
								MGSoundManager$SMHandler.this.manager.secondaryPlayer = MGSoundManager$SMHandler.this.manager.createPlayer(MGSoundManager$SMHandler.this.manager.secondaryItem);
							}
						}
					});
					return;
				case 4:
					this.manager.executor.execute(new Runnable() {

						public void run() {
							MGSoundManager$SMHandler.this.manager.releasePlayer(MGSoundManager$SMHandler.this.manager.secondaryPlayer);
						}
					});
					return;
				case 6:
					this.manager.executor.execute(new MGSoundManager$SeChangeState(this.manager, this.seVolume));
					return;
				case 5:
					{
						this.manager.executor.shutdown();
						this.manager.executor = null;
					}
			}
		}
	}

}
