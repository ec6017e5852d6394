/*
 * Holds the state of one content download request in one of two modes. Mode 1 carries a single
 * file whose name and size are fixed up front. Mode 2 carries a compressed, serialized list of
 * file items and walks it one file at a time. The caller alternates calcAndSetDownloadFile, which
 * picks the next unused index and loads its path and size into currentFileName and
 * currentFileSize, with markCurrentUsed, which records that index; lastIndex, reversed and
 * usedIndices carry state between the two calls. Volatile cancel, stop, suspend and notification
 * flags let other threads signal the request without taking the lock.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import com.talbeza.android.util.CompressUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;

class JarRequestParam {
    final String contentsKey;
    /**
     * Volatile so that reads outside the lock see the values last set by calcAndSetDownloadFile.
     */
    volatile String currentFileName;
    volatile long currentFileSize;
    /**
     * Set only in mode 2: the item list in compressed serialized form, which loadContentsList
     * decodes on demand.
     */
    private final byte[] compressedData;
    /**
     * Searches and the pending-name lookup cover indices 0 to itemCount-1; the value is 0 in mode
     * 1.
     */
    private final int itemCount;
    final String contentsId;
    final String serverPath;
    final int contentsType;
    final int mode;
    final String tag;
    final boolean allowResume;
    // 自動リトライを許可する
    volatile boolean autoRetry;
    // 配信ファイル数
    final int fileCount;

    final int startIndex;
    /**
     * Once set to true it is never reset, and searches then run from high indices toward 0.
     */
    private boolean reversed = false;
    private int currentIndex = -1;
    private int downloadCount = -1;
    // 最後に処理したindex位置
    private int lastIndex = -1;
    /**
     * Consumed and cleared by the next calcAndSetDownloadFile.
     */
    private String pendingFileName = null;
    /**
     * Null in mode 1, where every use is behind a mode-2 check.
     */
    private final ArrayList usedIndices;
    int position = 0;
    // キャンセルされたとき true になる
    private volatile boolean cancelled = false;
    volatile boolean suspended = false;
    // 完了通知を出すか否か (cancelDownload without a notification clears it)
    private volatile boolean notificationEnabled = true;
    private ArrayList cachedList;    // Note: mode が 2 の場合のみに使う。

    private final MGFileManager fileManager;


    /**
     * Integer equality makes the boxed lookup work; the scan is linear in the number of used
     * entries.
     */
    private boolean isIndexUsed(int index){
        return usedIndices.contains(index);
    }


    /** リストから次の未使用のインデックスを取得する(正方向です) */
    private int findNextUnusedIndex(int currentIndex){
        int i;
        for (i = currentIndex; i < itemCount; i++) {
                if( isIndexUsed(i) == false){
                    return( i);
                }
            }

        return( -1);
    }

    /** リストから前の未使用のインデックスを取得する(逆方向です) */
    private int findPrevUnusedIndex(int currentIndex){
        int i;
        for (i = currentIndex; i >= 0; i--) {
            if( isIndexUsed(i) == false){
                return( i);
            }
        }
        return (-1);
    }

    /** 圧縮されたバイトデータから ArrayList に復元する */
    private synchronized ArrayList loadContentsList() {
        if (cachedList != null) {
            return cachedList;        // キャッシュ済みリストを利用する。
        }
        ArrayList list = null;
        if (compressedData != null) {
            byte[] deompressed = CompressUtils.decompress(compressedData);
            ByteArrayInputStream bai = new ByteArrayInputStream(deompressed);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bai);
                list = (ArrayList) ois.readObject();
                if (cacheEnabled) {
                    cachedList = list; // Note: キャッシュ状態がfalseの場合は保持せず、都度復元する。
                }
            } catch (OptionalDataException e) {
                e.printStackTrace();
                list = new ArrayList();    // ダミーデータ(中身無し)を入れる
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                list = new ArrayList();    // ダミーデータ(中身無し)を入れる
            } catch (IOException e) {
                e.printStackTrace();
                list = new ArrayList();    // ダミーデータ(中身無し)を入れる
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

    /**
     * Read by loadContentsList under the same lock that setCacheEnabled takes.
     */
    volatile boolean cacheEnabled = false;   // false:の場合、キャッシュは保持しない。

    /** 次に実行する際にファイル名で次の位置をロケートする */
    final synchronized void setPendingFileName(String fileName) {
        pendingFileName = fileName;
    }

    /** ArrayListのキャッシュ保持可否を設定する。 */
    final synchronized void setCacheEnabled(boolean enable) {
        cacheEnabled = enable;
        if (!cacheEnabled) {
            cachedList = null; // 無効化する場合、キャッシュしていたオブジェクトは削除する。
        }
    }

    /**
     * Cleared by stop and never set back to true in this class.
     */
    private volatile boolean active = true;

    /**
     * Mode 1 constructor: one file given up front, with no list, used-index set or file manager,
     * and currentIndex fixed at 0.
     */
    JarRequestParam(final String contentsId, final String currentFileName,
                    final long currentFileSize, final String contentsKey,
                    final String serverPath, final int contentsType,
                    final boolean allowResume, final boolean autoRetry,
                    final int fileCount) {
        this.contentsKey = contentsKey;
        this.currentFileName = currentFileName;
        this.currentFileSize = currentFileSize;
        this.contentsId = contentsId;
        this.serverPath = serverPath;
        this.contentsType = contentsType;
        mode = 1;
        tag = null;
        this.allowResume = allowResume;
        this.autoRetry = autoRetry;   // 自動リトライを設定する。
        this.fileCount = fileCount;
        startIndex = 0;
        currentIndex = startIndex;

        compressedData = null;
        itemCount = 0;
        usedIndices = null;
        fileManager = null;
    }


    /**
     * Mode 2 constructor: currentFileName stays null until the first calcAndSetDownloadFile, and
     * currentIndex starts at -1.
     */
    JarRequestParam(final String contentsId,
                           final byte[] compressedData, final int itemCount,
                           final String contentsKey, final String serverPath,
                           final int contentsType, final boolean allowResume,
                           final boolean autoRetry, final int startIndex,
                           final int fileCount, MGFileManager fileManager) {
        this.contentsKey = contentsKey;
        this.compressedData = compressedData;
        this.itemCount = itemCount;
        this.contentsId = contentsId;
        this.serverPath = serverPath;
        this.contentsType = contentsType;
        mode = 2;
        tag = null;
        this.allowResume = allowResume;
        this.autoRetry = autoRetry;   // 自動リトライを設定する。
        this.startIndex = startIndex; //  ここから始まる
        this.fileCount = fileCount;
        currentIndex = -1;

        usedIndices = new ArrayList();
        this.fileManager = fileManager;
    }

    /** リストが空かどうかを返す */
    final boolean hasNoItems() {
        return itemCount == 0;
    }

    /** リストに含まれるファイル数を返す。 */
    final int getItemCount() {
        return itemCount;
    }

    /** キャンセルを設定する */
    final void cancel() {
        cancelled = true;
    }

    /** キャンセルされているかを返す */
    final boolean isCancelled()
    {
        return cancelled;
    }

    /** 終了を設定する */
    final void stop() {
        active = false;
    }

    final boolean isActive() {
        return active;
    }

    /** 次のファイルの位置を計算して currentFileName をセットします */
    final synchronized void calcAndSetDownloadFile() {
        int index = -1;

        if (1 == mode ) {
            // NOTE: mode 1 では次ファイルの計算は行わない。
            return;
        }

        if (pendingFileName != null) {
            final ArrayList list = loadContentsList();
            // The loop does not stop at the first match, so with duplicate paths the last matching
            // index wins.
            for (int i = 0; i < itemCount ; i++) {
                final MGContentsManager$MGDLFileItem data = (MGContentsManager$MGDLFileItem)list.get(i);
                if(data.path.equals(pendingFileName)) {
                    index = i;
                }
            }
            // Also cleared when the name is not in the list; the search then continues from the
            // existing lastIndex.
            pendingFileName = null;
            if (index != -1) {
                // 次の計算で指定ファイルの位置から探索するよう、一つ手前に戻しておく
                lastIndex = (reversed ? 1 : -1) + index;
            }
        }

        // Example: with a pending index of 3, going forward sets lastIndex to 2, and going
        // backward sets it to 4; either way searchStart is 3, so index 3 itself is tried first.
        final int searchStart = lastIndex + (reversed ? -1 : 1);

        if(reversed == false) {
            index = findNextUnusedIndex( searchStart);
        } else {
            index = findPrevUnusedIndex( searchStart);
        }

        if (-1 == index) {
            // 進行方向に未使用が無い場合は逆方向を探す
            if(reversed == false){
                // Example: itemCount 5, used {3,4}, lastIndex 4, going forward. searchStart 5
                // finds nothing upward, so this scans down from 4 and returns 2.
                index = findPrevUnusedIndex(searchStart - 1);
            } else {
                index = findNextUnusedIndex(searchStart + 1);
            }
        }

        if (-1 != index) {
            currentIndex = index;

            final ArrayList list = loadContentsList();
            final MGContentsManager$MGDLFileItem data = (MGContentsManager$MGDLFileItem)list.get(index);
            currentFileName = data.path;
            currentFileSize = data.size;
        } else {
            throw new IllegalStateException("MGDownloadService$JarRequestParam$calcAndSetDownloadFile() error");
        }
    }

    /** 処理済みファイルのカウントを返す */
    final synchronized int getDownloadCount() {
        return downloadCount;
    }

    /** 現在のファイルを処理済みにする */
    final synchronized void markCurrentUsed() {
        if(1 == mode) return;

        // current に設定された index を使用済みとして記録します
        usedIndices.add(Integer.valueOf(currentIndex));
        lastIndex = currentIndex;
        // Starts at -1, so it reads 0 after the first mark.
        downloadCount++;
    }

    /** 逆ロードモードを設定する */
    final synchronized void initReverseMode() {
        if (reversed) {
            return;    // 逆順に設定済みの場合は何もしない。
        }

        final String contentsKey = this.contentsKey;
        final MGFileManager fileManager = this.fileManager;
        ArrayList result = MGContentsManager.parseContentsList(contentsKey);
        if (result.isEmpty()) return;
        ContentsInfo contentsInfo = (ContentsInfo) result.get(0);
        // 種別とページ方向が条件に合う場合は末尾から逆順に処理する
        if (contentsInfo.format == 1 &&
                contentsInfo.scrollMode == 1) {
            reversed = true;
            lastIndex = itemCount;
        }
    }

    /**
     * Nothing in this class sets the flag back.
     */
    final void suppressNotification() {
        notificationEnabled = false;
    }

    final boolean isNotificationEnabled() {
        return notificationEnabled;
    }
}
