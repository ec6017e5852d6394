/*
 * Records one downloadable file as a path and a byte size, serializable so lists of these items
 * can be stored or passed on; a custom writeObject and readObject pair sets the stream layout, and
 * the two methods must stay in step.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * ダウンロードファイルデータ
 */
public class MGContentsManager$MGDLFileItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Volatile, so a path or size set on one thread is seen by readers on another.
     */
    volatile String path; //パス
    volatile long size; //ファイルサイズ

    /**
     * コンストラクタ
     *
     * @param path パス
     * @param size  ファイルサイズ
     */
    public MGContentsManager$MGDLFileItem(String path, long size) {
        this.path = path;
        this.size = size;
    }

    /**
     * Reads back exactly what writeObject wrote, in the same order: default fields, then the path
     * object, then the size as a long; changing the order on either side breaks reading of stored
     * items.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        String pPath = (String)in.readObject();
        path = pPath;

        long pSize = in.readLong();
        size = pSize;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        out.writeObject(path);
        out.writeLong(size);
    }

    /**
     * パスを取得します。
     *
     * @return パス
     */
    public final String getPath() {
        return path;
    }
}
