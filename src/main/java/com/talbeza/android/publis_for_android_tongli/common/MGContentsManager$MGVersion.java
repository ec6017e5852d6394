/*
 * Parses a dotted "major.minor.patch" string into three ints and compares two versions field by
 * field.
 */
package com.talbeza.android.publis_for_android_tongli.common;

/**
 * バージョン情報
 */
public class MGContentsManager$MGVersion {
    final int major;
    final int minor;
    final int patch;

    MGContentsManager$MGVersion(String version) {
        if (version == null) {
            version = "";
        }

        // Parts past the third are ignored; with fewer than three parts, including null or empty
        // input, the version is 0.0.0. A part that is not a number makes Integer.valueOf throw
        // NumberFormatException.
        String[] arr = version.split("\\.");
        if (arr.length < 3) {
            this.major = 0;
            this.minor = 0;
            this.patch = 0;
            return;
        }

        this.major = Integer.valueOf(arr[0]);
        this.minor = Integer.valueOf(arr[1]);
        this.patch = Integer.valueOf(arr[2]);
    }

    /**
     * Compares major, then minor, then patch: "1.2.10" against "1.3.0" is older because 2 < 3,
     * while equal versions give false.
     */
    final boolean isOlderThan(MGContentsManager$MGVersion other) {
        if (this.major < other.major) {
            return true;
        }
        if (this.major == other.major && this.minor < other.minor) {
            return true;
        }
        if (this.major == other.major && this.minor == other.minor && this.patch < other.patch) {
            return true;
        }

        return false;
    }
}
