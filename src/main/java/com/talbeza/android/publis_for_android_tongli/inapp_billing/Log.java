/*
 * Logging stubs: every method takes no arguments, does nothing and returns 0, so calls to them
 * have no effect.
 */
package com.talbeza.android.publis_for_android_tongli.inapp_billing;

/* package */class Log {

    /* package */static int trace() {
        return 0;
    }

    /* package */static int error() {
        return 0;
    }

    static int warning() {
        return 0;
    }

    /* package */static int exception() {
        return 0;
    }

    static int debug() {
        return 0;
    }

    static int critical() {
        return 0;
    }

    static int warn() {
        return 0;
    }

    static int d() {
        return 0;
    }
}
