package com.talbeza.android.nfbookreader.scalescroll;

/**
 * Checks direction of mouse moves and locks coordinates of one direction.
 */
final class DirectionLocker {

    /**
     * ロックされた方向。
     */
    private boolean xLocked, yLocked;

    public DirectionLocker() {
        reset();
    }

    /**
     * ロックされていれば0を、ロックされていなければxをそのまま返す。
     */
    public final float filterX(float x) {
        return xLocked ? 0F : x;
    }

    /**
     * ロックを解除する。
     */
    public final void reset() {
        xLocked = false;
        yLocked = false;
    }

    /**
     * ロックしていなければ、(x, y)方向に従ってロックする。
     */
    public final void lockDirection(float x, float y) {
        // Only the first call after reset decides the lock. Later calls are ignored until reset.
        if (!xLocked && !yLocked) { // not locked
            // Ties favour horizontal movement by locking y. For example, (5, -5) locks y, so
            // filterY then returns 0.
            if (Math.abs(x) >= Math.abs(y)) {
                yLocked = true;
            } else {
                xLocked = true;
            }
        }
    }

    /**
     * ロックされていれば0を、ロックされていなければyをそのまま返す。
     */
    public final float filterY(float y) {
        return yLocked ? 0F : y;
    }
}
