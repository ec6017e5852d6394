/*
 * Decides, for each touch event, whether a two-finger gesture claims it, and otherwise falls back
 * to the single-touch handling of MGNativeTouchHandler. The native display mode picks the path. In
 * mode 0 the handler only counts pointers, marks a pinch and notifies the GL handler and view
 * manager. In mode 1 it also tracks the finger distance and turns it into a zoom value sent to
 * glHandler as page events. touchCount, pinched and the pinch_* fields persist between events, so
 * the logic relies on seeing the full sequence from down to up; unclaimed events, and all events
 * in other modes, go to super.handleTouch.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.talbeza.android.publis_for_android_tongli.common.MGNativeManager;

/**
 * マルチタッチを処理するクラス
 */
public class MGNativeMultiTouchHandler extends MGNativeTouchHandler {

    //複数タッチ状態フラグ(タッチ数保持)
    private int touchCount = 0;
    //ピンチ初回基準距離
    private int pinch_start_dis = 0;
    //ピンチ最終距離
    private int pinch_last_dis = 0;
    //基準倍率
    private int pinch_base_scale = 0;
    //表示倍率拡大縮小値
    private int pinch_zoom_now = 0;
    //前回の拡大縮小値
    private int pinch_last_zoom_now = 0;
    //ピンチ開始時の拡大縮小値
    private int pinch_start_zoom = 0;

    //ピンチ中
    private boolean pinched = false;

    public MGNativeMultiTouchHandler (Context context) {
        super (context);
    }

    @Override
    public final boolean handleTouch (MotionEvent event) {
        // The mode is read once per event; 0 and 1 get the pinch logic, and any other value goes
        // straight to the single-touch handling.
        int displayModeState = activity.glSurface.nativeGetDisplayMode ();
        boolean consumed = false;
        if (0 == displayModeState) {
            // While the native side reports this as true, every event is consumed and no pointer
            // state is updated.
            if (MGNativeManager.nativeIsDoMotionX ()) {
                consumed = true;
            } else {
                switch (event.getAction ()) {
                case MotionEvent.ACTION_DOWN: {
                    touchCount = 1;
                    pinch_start_dis = 0;
                    pinched = false;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    touchCount = 0;
                    // Consuming the up that ends a pinch keeps super.handleTouch from sending its
                    // pointer event for that release.
                    if (pinched) {
                        pinched = false;
                        consumed = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                case 0x105: {
                    touchCount++;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                case 0x106: {
                    touchCount--;
                    break;
                }
                }

                // The refresh request and onMultiTouchStart are repeated on every event while two
                // pointers are down, moves included.
                if (2 == touchCount) {
                    pinched = true;
                    activity.glSurface.glHandler.requestRefresh (0, false);
                    activity.viewManager.onMultiTouchStart ();
                }
                // Once a pinch has been seen, every later event up to the final ACTION_UP is kept
                // from the single-touch handler, so lifting back to one finger does not start a
                // scroll.
                if (pinched) {
                    consumed = true;
                }
            }
        } else if (1 == displayModeState) {
            // 通常の処理を行う
            switch (event.getAction ()) {
            case MotionEvent.ACTION_DOWN: {
                // 最初のタッチ時は変数をリセット
                touchCount = 1;
                pinch_start_dis = 0;
                pinched = false;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // すべてのタップが離れた時はタップカウントを0にする
                touchCount = 0;
                if (pinched) {
                    pinched = false;
                    consumed = true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Zooming needs two pointers and a start distance recorded by the pinch-start
                // block below; otherwise a move is still consumed while a pinch is active.
                if (2 == touchCount && 0 != pinch_start_dis) {
                    double x = Math.abs (event.getX (0) - event.getX (1));
                    double y = Math.abs (event.getY (0) - event.getY (1));
                    int distance = (int) Math.sqrt (x * x + y * y);
                    // 一定距離以下無視
                    if (10 < Math.abs (distance - pinch_last_dis)) {
                        int dis_mod = 80;
                        // The mode is read again here; since this branch runs under mode 1, the
                        // factor is 72 unless the mode has changed to 0 since the event began.
                        if (activity.glSurface.nativeGetDisplayMode () != 0) {
                            dis_mod = 72;
                        }

                        // Example: previous zoom 100, previous distance 130, new distance 150 and
                        // factor 72 give 100 + 72 × 20 = 1540. The value is then held between 0
                        // and four times the minimum scale minus pinch_base_scale, which is 3000
                        // when both read 1000, and 1540 + 1000 = 2540 is sent as the absolute
                        // scale.
                        pinch_zoom_now = pinch_last_zoom_now + dis_mod * (distance - pinch_last_dis);
                        if (0 > pinch_zoom_now) {
                            pinch_zoom_now = 0;
                        } else if (MGNativeManager.getWidePaneMinScale () * 4
                                   - pinch_base_scale < pinch_zoom_now) {
                            pinch_zoom_now = MGNativeManager.getWidePaneMinScale ()
                                             * 4 - pinch_base_scale;
                        }
                        activity.glSurface.glHandler.sendPageEvent (24,
                                                         pinch_zoom_now + pinch_base_scale);

                        // Both last values move only when an update is sent, so each step is
                        // measured from the previously sent state.
                        pinch_last_dis = distance;
                        pinch_last_zoom_now = pinch_zoom_now;
                    }
                    consumed = true;
                } else if (pinched) {
                    consumed = true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            case 0x105: {
                touchCount++;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case 0x106: {
                touchCount--;
                break;
            }
            }
            // Runs after the switch so that the pointer-down which brings the count to two starts
            // the pinch within the same event, reading the second pointer's coordinates from it.
            if (2 == touchCount && pinch_start_dis == 0) {
                // 2本指になったらピンチを開始する
                double x = Math.abs (event.getX (0) - event.getX (1));
                double y = Math.abs (event.getY (0) - event.getY (1));
                pinch_last_dis = (int) Math.sqrt (x * x + y * y);
                pinch_start_dis = pinch_last_dis;

                // 基準倍率取得
                pinch_base_scale = MGNativeManager.getWidePaneMinScale ();
                // Zoom values are kept relative to the minimum scale: pinch_zoom_now 0 means the
                // minimum scale, and base plus zoom is the absolute scale sent to glHandler.
                pinch_last_zoom_now = MGNativeManager.getWidePaneScale () - pinch_base_scale;
                pinch_start_zoom = pinch_last_zoom_now;
                pinch_zoom_now = pinch_last_zoom_now;

                // ピンチ中フラグセット
                activity.viewManager.onMultiTouchStart ();
                pinched = true;

                consumed = true;
            } else if (1 == touchCount && 0 != pinch_start_dis) {
                // ピンチが終わった
                pinch_start_dis = 0;

                // pinch_zoom_now 0 here covers two cases: a pinch that ended at the minimum scale,
                // and one that started there and never moved far enough to send an update.
                if (0 == pinch_zoom_now) {
                    // 拡大していない時は画面中央の位置で通知する
                    activity.glSurface.glHandler.sendPointerEvent (activity.getScreenWidth () / 2,
                                                     activity.getScreenHeight () / 2,
                                                     2);
                } else {
                    // 拡大時は最終倍率を通知する
                    activity.glSurface.glHandler.sendPageEvent (25,
                                                     pinch_zoom_now + pinch_base_scale);
                }
            } else {
                // Counts that drift outside 0 to 2 through unmatched pointer events are clamped
                // back into range, and the event is consumed.
                if (0 > touchCount) {
                    Log.v ("PUBLIS", "### Error : MultiTapPoint < 0");
                    touchCount = 0;
                    consumed = true;
                } else if (2 < touchCount) {
                    Log.v ("PUBLIS", "### Error : 2 < MultiTapPoint");
                    touchCount = 2;
                    consumed = true;
                }
            }

        }
        // Anything not claimed above falls through to the base handler, whose return value is
        // always false.
        if (!consumed) {
            //通常処理
            consumed = super.handleTouch (event);
        }

        return consumed;
    }

}
