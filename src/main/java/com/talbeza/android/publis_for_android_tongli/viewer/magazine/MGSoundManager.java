/*
 * Plays up to two sound channels for the magazine viewer, each a MediaPlayer paired with an
 * MGSoundItem. The public play and stop calls only store parameters in the handler and post
 * coalesced messages. The handler then runs createItem, createPlayer and releasePlayer on the
 * executor made by initExecutor, which must be called before anything plays. Released players fade
 * out on a separate scheduled executor that exists only while some player is fading. Compressed
 * sound files are checked and played from their unzipped path, which is deleted on release; the
 * checker's onFinished callback finishes the activity.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.talbeza.android.publis_for_android_tongli.viewer.common.ContentCheckUtil;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class MGSoundManager implements MediaPlayer.OnCompletionListener {

    volatile MediaPlayer primaryPlayer = null;
    volatile MediaPlayer secondaryPlayer = null;
    volatile MGSoundItem primaryItem = null;
    volatile MGSoundItem secondaryItem = null;

    final MGViewerActivity activity;
    ExecutorService executor = null;
    ScheduledExecutorService fadeExecutor = null;
    final Set fadingPlayers = new HashSet();
    final Object fadeLock = new Object();

    MGSoundManager$SMHandler handler;

    private final ContentCheckUtil.ContentCheckUtilForViewer contentChecker;

    private volatile boolean playRequested = false;

    public MGSoundManager(MGViewerActivity activity) {
        this.activity = activity;
        // The handler binds to the constructing thread's Looper, so the manager must be built on a
        // thread that has one, such as the main thread.
        handler = new MGSoundManager$SMHandler(this);
        handler.ready = true;
        contentChecker = new ContentCheckUtil.ContentCheckUtilForViewer(this.activity, this.activity.fileManager, this.activity.purchaseManager3, this.activity.contentId);
        contentChecker.setListener(new ContentCheckUtil.ContentCheckUtilForViewer.ContentCheckUtilListener() {

            @Override
            public final void onFinished() {
                activity.finish();
            }
        });
    }

    public final boolean isPlayRequested() {

        return playRequested;
    }

    synchronized MediaPlayer createPlayer(MGSoundItem item) {

        MediaPlayer player = null;

        try {
            Uri uri = Uri.parse(item.path);

            // Only file: URIs are checked for compression; other schemes go to MediaPlayer
            // unchanged.
            if (uri.getScheme().equals("file")) {
                if (MGViewerUtil.isCompressedFile(uri.getPath(), this.activity.fileManager)) {
                    // リソースファイルが圧縮されている場合、解凍したファイルのパスから音声ファイルのURLを作成する
                    String unzippedPath = MGViewerUtil.getUnzippedPath(uri.getPath());
                    int result = MGViewerUtil.checkContentFiles(unzippedPath, this.activity.fileManager, this.activity.purchaseManager3, contentChecker, this.activity.appId);
                    // チェック結果が正常でない場合は再生しない
                    if (result != MGViewerUtil.CHECK_RESULT_OK) {
                        // No player is made when the check fails, so the channel's player field
                        // becomes null.
                        return null;
                    }
                    uri = Uri.parse("file://" + unzippedPath);
                }
            }

            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setDataSource(this.activity, uri);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(item.looping);
            // prepare() blocks until the source is ready; callers reach this through the
            // background executor.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return player;
    }

    synchronized void releasePlayer(final MediaPlayer player) {

        if (player != null) {

            // The field is cleared as soon as the fade is scheduled, so a new player can take the
            // channel right away while the old one fades.
            if (this.secondaryPlayer == player) {
                // 2チャンネル目を終了
                scheduleFade(player, 100, true);
                this.secondaryPlayer = null;

                // Deletes the directory that getUnzippedPath derives from the item's path, which
                // is where createPlayer plays compressed sounds from.
                String unzippedPath = MGViewerUtil.getUnzippedPath(Uri.parse(this.secondaryItem.path).getPath());
                this.activity.fileManager.deleteRecursively(unzippedPath);
            } else if (this.primaryPlayer == player) {
                // 1チャンネル目を終了
                scheduleFade(player, 100, false);
                this.primaryPlayer = null;

                String unzippedPath = MGViewerUtil.getUnzippedPath(Uri.parse(this.primaryItem.path).getPath());
                this.activity.fileManager.deleteRecursively(unzippedPath);
            }
        }
    }

    /**
     * Each step runs 50 ms later and lowers the volume by 5 out of 100: from 100 it goes 95, 90,
     * and so on down to 5, then at 0 the player is reset and released, about 20 steps or one
     * second. The fadeIn flag is only passed on to the next step.
     */
    final void scheduleFade(final MediaPlayer player, final int volume, final boolean fadeIn) {

        synchronized (fadeLock) {

            // Created lazily and shut down when the last fading player is released, so no fade
            // thread stays alive while nothing fades.
            if (this.fadeExecutor == null) {
                this.fadeExecutor = Executors.newSingleThreadScheduledExecutor();
            }
            // Adding the same player again on each step leaves one entry, since this is a set.
            fadingPlayers.add(player);
            fadeExecutor.schedule(new Runnable() {

                public void run() {
                    boolean isFadeEnd = false;

                    int nextVolume = volume - 5;
                    if (nextVolume > 0) {
                        player.setVolume(nextVolume / 100f, nextVolume / 100f);
                        if (fadeIn) {
                            scheduleFade(player, nextVolume, true);
                        } else {
                            scheduleFade(player, nextVolume, false);
                        }
                    } else {
                        player.reset();
                        player.release();
                        isFadeEnd = true;
                    }

                    if (isFadeEnd) {
                        // Removing the player and shutting down under fadeLock stops a concurrent
                        // scheduleFade from adding to an executor that is being discarded.
                        synchronized (fadeLock) {
                            fadingPlayers.remove(player);
                            if (fadingPlayers.size() == 0) {
                                fadeExecutor.shutdown();
                                fadeExecutor = null;
                            }
                        }
                    }
                }
            }, 50, TimeUnit.MILLISECONDS);
        }
    }

    final synchronized MGSoundItem createItem(String path, int loop, int from, int to) {

        MGSoundItem item = new MGSoundItem();
        item.path = path;
        // -1 means loop forever through MediaPlayer looping; any other value is a play count, e.g.
        // 3 gives three plays counted down in onCompletion.
        if (loop == -1) {
            item.loopCount = 1;
            item.looping = true;
        } else {
            item.loopCount = loop;
            item.looping = false;
        }
        item.fadeFrom = from;
        item.fadeTo = to;
        return item;
    }

    /**
     * Posts codes 2 and 4 only for channels that are playing, then 5, which shuts the executor
     * down after the release tasks already queued; later play calls are ignored until initExecutor
     * runs again.
     */
    public final synchronized void stopAll() {

        if (this.isChannelPlaying(1)) {
            this.stopChannel(2);
        }
        if (this.isChannelPlaying(2)) {
            this.stopChannel(4);
        }
        this.stopChannel(5);
    }

    public final void changeSeVolume(int vol) {

        this.handler.seVolume = vol;
        // A pending volume message is replaced, so rapid changes run one check with the latest
        // value.
        if (this.handler.hasMessages(6)) {
            this.handler.removeMessages(6);
        }
        this.handler.sendMessageDelayed(this.handler.obtainMessage(6), 0);
    }

    public final void playMainSound(String path, int loop, int from, int to) {

        // Recorded even when nothing is queued below.
        this.playRequested = true;
        // The sound is queued only when ViewerUtil.isMuteEnabled() returns true.
        if (ViewerUtil.isMuteEnabled()) {
            this.handler.primaryPath = path;
            this.handler.primaryLoops = loop;
            this.handler.primaryFadeFrom = from;
            this.handler.primaryFadeTo = to;

            if (this.handler.hasMessages(1)) {
                this.handler.removeMessages(1);
            }
            this.handler.sendMessageDelayed(this.handler.obtainMessage(1), 0);
        }
    }

    public final boolean isPlayingPath(String path) {

        // True only for the secondary channel; it lets a sound keep running when the same path is
        // requested again.
        return this.isChannelPlaying(2) && this.secondaryItem.path.equals(path);
    }

    public final void initExecutor() {

        this.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {

            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                // A single low-priority thread runs the sound tasks one at a time in the order
                // they were posted.
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        });
    }

    public final void playSubSound(String path, int loop, int from, int to) {

        this.playRequested = true;
        if (ViewerUtil.isMuteEnabled()) {
            this.handler.secondaryPath = path;
            this.handler.secondaryFadeFrom = from;
            this.handler.secondaryFadeTo = to;
            this.handler.secondaryLoops = loop;

            if (this.handler.hasMessages(3)) {
                this.handler.removeMessages(3);
            }
            this.handler.sendMessageDelayed(this.handler.obtainMessage(3), 0);
        }
    }

    /**
     * 指定の音声チャンネルが再生状態か否か
     *
     * @param ch チャンネル指定
     * @return TRUE:再生中、FALSE:停止状態
     */
    public final boolean isChannelPlaying(int ch) {

        // Any channel number other than 2 reads the primary player.
        MediaPlayer mplayer = (2 == ch) ? this.secondaryPlayer : this.primaryPlayer;
        return ((mplayer != null) && (mplayer.isPlaying()));
    }

    public final void stopChannel(int ch) {

        // ch is used as the message code itself: 2 and 4 release the primary and secondary
        // players, and 5 shuts the executor down.
        if (this.handler.hasMessages(ch)) {
            this.handler.removeMessages(ch);
        }
        this.handler.sendMessageDelayed(this.handler.obtainMessage(ch), 0);
    }

    public void onCompletion(MediaPlayer mplayer) {
        // Not called while looping is set. A player matching neither field is already fading out.
        if (this.secondaryPlayer != mplayer && this.primaryPlayer != mplayer) {
            return;
        }
        // loopCount counts the plays left: with 3 the sound restarts at 2 and at 1 and is released
        // at 0; with 0 or less it is released after the first play.
        MGSoundItem item = this.secondaryPlayer == mplayer ? this.secondaryItem : this.primaryItem;
        item.loopCount--;
        if (item.loopCount > 0) {
            mplayer.start();
        } else {
            this.releasePlayer(mplayer);
        }
    }
}
