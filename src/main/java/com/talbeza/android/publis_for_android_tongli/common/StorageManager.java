/*
 * Works out which storage directory the app may use and hands its paths to MGFileManager, redoing
 * this whenever the storage preference changes or media is mounted or unmounted. Storage kinds map
 * to fixed paths under external storage, and a kind counts as available only if its path lies
 * under a mount point read from the mount command and is a readable directory or can be created.
 * The mount list is cached in a static list that doubles as its lock, and markMountsStale must run
 * before a read is needed to refresh it. After an unmount, the outcome of updateStorage is
 * rebroadcast to the app's own package as one of three result actions.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.talbeza.android.publis_for_android_tongli.preference.PublisPreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class StorageManager {

    /**
     * 優先して使用するストレージ種別の一覧を定義する
     */
    private static final StorageType[] primaryStorageTypes = {
            StorageType.DEFAULT
    };

    /**
     * 次点で使用するストレージ種別の一覧を定義する
     */
    private static final StorageType[] secondaryStorageTypes = {
            StorageType.DEFAULT
    };

    /**
     * ストレージの種別と使用するパスの対応一覧を定義する
     */
    private static final Map pathsByType = new EnumMap<StorageType, String>(StorageType.class) {
        // 以下、ストレージ種別毎に使用するパスを定義していく
        {
            // DEFAULT
            String cacheName = File.separatorChar + "Android" + File.separatorChar + "data" + File.separatorChar
                    + "com.talbeza.android.publis_for_android_tongli";
            // Computed once, when the class is initialized. With external storage at
            // /storage/emulated/0, the DEFAULT path becomes /storage/emulated/0/Android/data/
            // followed by the package-named folder. A later change of the external directory is
            // not picked up.
            String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + cacheName;
            put(StorageType.DEFAULT, cachePath);
        }
    };

    /**
     * Shared cache filled by readMountPoints, also used as the lock for itself and mountsStale. It
     * starts empty and marked stale, so the first read runs the mount command.
     */
    private static final List mountPoints = new ArrayList();
    private static volatile boolean mountsStale = true;

    /**
     * Fixed at ERROR, so resolveResult returns ERROR on every path the shown code can reach.
     */
    private static final MGFileManager$StorageUpdateResult baseResult = MGFileManager$StorageUpdateResult.ERROR;
    /**
     * Set through setSelectingStorage and read only by resolveResult; volatile so a change made on
     * another thread is seen.
     */
    private volatile boolean selectingStorage = false;

    final Context context;
    private final BroadcastReceiver mediaReceiver;
    private final Observer preferenceObserver;

    /**
     * Registers the preference observer and the media receiver, then runs updateStorage once so
     * MGFileManager gets paths for the current mounts before any event arrives. The result of that
     * first call is dropped.
     */
    StorageManager(Context context) {
        this.context = context;

        // Preferenceの変更を監視して行動するObserverを生成・登録
        preferenceObserver = new Observer(){
            @Override
            public void update(Observable observable, Object data) {
                if(observable instanceof PublisPreferenceManager) {
                    // The observer receives the changed preference key as data; text that is not
                    // an integer throws NumberFormatException here.
                    int key = Integer.parseInt(data.toString());
                    // ストレージ設定のキーが変更された時のみ更新する
                    if(key == 2131231394) {
                        updateStorage();
                    }
                }
            }
        };
        PublisPreferenceManager.getInstance().addObserver(preferenceObserver);

        // メディアのマウント状態の変化を監視して行動するReceiverを生成・登録
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry a file URI for the volume, and a filter with no data scheme
        // would not match such intents.
        filter.addDataScheme("file");
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // MarkMountsStaleの実行
                StorageManager.markMountsStale();

                // ストレージを更新し、戻り値を保持しておく
                MGFileManager$StorageUpdateResult result = updateStorage();

                // ダウンロード対象一覧の変更を通知する
                Intent intentForList = new Intent(ACTION_DOWNLOAD_TARGET_ITEM_LIST_CHANGED);
                intentForList.setPackage(StorageManager.this.context.getPackageName());
                StorageManager.this.context.sendBroadcast(intentForList);

                // 取り外しを受信した時は、リザルトの種別に応じたIntentを発行する
                if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    if(result == MGFileManager$StorageUpdateResult.ERROR) {
                        Intent resultIntent = new Intent(ACTION_STORAGE_UPDATE_RESULT_ERROR);
                        resultIntent.setPackage(StorageManager.this.context.getPackageName());
                        StorageManager.this.context.sendBroadcast(resultIntent);
                    } else if(result == MGFileManager$StorageUpdateResult.SETTING_REQUEST) {
                        Intent resultIntent = new Intent(ACTION_STORAGE_UPDATE_RESULT_SETTING_REQUEST);
                        resultIntent.setPackage(StorageManager.this.context.getPackageName());
                        StorageManager.this.context.sendBroadcast(resultIntent);
                    } else if(result == MGFileManager$StorageUpdateResult.OK) {
                        Intent resultIntent = new Intent(ACTION_STORAGE_UPDATE_RESULT_OK);
                        resultIntent.setPackage(StorageManager.this.context.getPackageName());
                        StorageManager.this.context.sendBroadcast(resultIntent);
                    }

                }
            }
        };
        this.context.registerReceiver(mediaReceiver, filter);

        // 現在のマウント状況でストレージを設定しておく
        updateStorage();
    }

    //-------------------------------------------------------------------------------
    // 本クラス独自のIntent定義
    //-------------------------------------------------------------------------------

    static final String ACTION_STORAGE_UPDATE_RESULT_ERROR = "com.talbeza.android.publis_for_android_tongliStorageManager.ACTION_STORAGE_UPDATE_RESULT_ERROR";
    static final String ACTION_STORAGE_UPDATE_RESULT_SETTING_REQUEST = "com.talbeza.android.publis_for_android_tongliStorageManager.ACTION_STORAGE_UPDATE_RESULT_SETTING_REQUEST";
    static final String ACTION_STORAGE_UPDATE_RESULT_OK = "com.talbeza.android.publis_for_android_tongliStorageManager.ACTION_STORAGE_UPDATE_RESULT_OK";
    /**
     * Matches exactly the three result actions the media receiver sends after an unmount.
     */
    static final IntentFilter createResultFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_STORAGE_UPDATE_RESULT_ERROR);
        filter.addAction(ACTION_STORAGE_UPDATE_RESULT_SETTING_REQUEST);
        filter.addAction(ACTION_STORAGE_UPDATE_RESULT_OK);
        return filter;
    }

    /**
     * ダウンロード対象一覧の変更を通知する時のIntentのアクションを定義する
     */
    static final String ACTION_DOWNLOAD_TARGET_ITEM_LIST_CHANGED = "com.talbeza.android.publis_for_android_tongliStorageManager.ACTION_DOWNLOAD_TARGET_ITEM_LIST_CHANGED";
    /**
     * ダウンロード対象一覧変更通知受信用のIntentFilterを取得する
     * @return ACTION_DOWNLOAD_TARGET_ITEM_LIST_CHANGEDに対応したIntentFilterを作成して返す
     */
    static final IntentFilter createTargetListFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DOWNLOAD_TARGET_ITEM_LIST_CHANGED);
        return filter;
    }

    /**
     * ストレージの種別一覧に基づき、実際のパスの文字列配列を取得する
     * @param types パスに変換するストレージ種別の配列
     * @return StorageType配列から対応したパスの配列を割り出して返す
     * @throws IllegalArgumentException パスが登録されていない種別の時
     */
    private static String[] toPaths(StorageType[] types) throws IllegalArgumentException {
        // Keeps the input order, and an empty input gives an empty array. Only DEFAULT has a path,
        // so any other type throws before anything is returned.
        List paths = new ArrayList();
        for (StorageType type : types) {
            String path = (String) pathsByType.get(type);
            if (path == null) {
                throw new IllegalArgumentException("Input StorageType is Invalid!");
            }
            paths.add(path);
        }
        String[] pathArray = new String[paths.size()];
        paths.toArray(pathArray);
        return pathArray;
    }

    /**
     * 優先保存先(primary)のストレージ種別の一覧を取得する
     * @return primaryStorageTypesの配列をそのまま返す
     */
    static StorageType[] getPrimaryTypes() {
        return primaryStorageTypes;
    }

    /**
     * 優先保存先(primary)のストレージ種別のうち、現在利用可能なものの一覧を取得する
     * @return getAvailableTypes()にprimaryStorageTypesの配列をかけた結果を返す
     */
    static StorageType[] getAvailablePrimaryTypes() {
        return getAvailableTypes(primaryStorageTypes);
    }

    /**
     * 優先保存先(primary)のストレージのうち、現在利用可能なもののパス一覧を取得する
     * @return getAvailableTypes()にprimaryStorageTypesの配列をかけた結果のパスを列挙して返す
     */
    static String[] getAvailablePrimaryPaths() {
        return toPaths(getAvailableTypes(primaryStorageTypes));
    }

    /**
     * 優先保存先(primary)のストレージ種別のパス一覧を取得する
     * @return primaryStorageTypesのパス配列をそのまま返す
     */
    static String[] getPrimaryPaths() {
        return toPaths(primaryStorageTypes);
    }

    /**
     * 次点保存先(secondary)のストレージ種別のパス一覧を取得する
     * @return secondaryStorageTypesのパス配列をそのまま返す
     */
    static String[] getSecondaryPaths() {
        return toPaths(secondaryStorageTypes);
    }

    /**
     * 指定されたStorageTypeが指すストレージが現状使用可能かを判定する
     * @return 受け取った種別のうち、マウントポイント配下にあり、読み込み可能なディレクトリであるか、作成できたストレージのみを詰めた配列を返す
     */
    private static StorageType[] getAvailableTypes(StorageType[] types) {
        List availableTypes = new ArrayList();
        // Uses the cached mount list, which is refreshed only after markMountsStale.
        List mountPoints = readMountPoints();
        for (StorageType type: types) {
            String path = (String) pathsByType.get(type);
            for (String mountPoint : (List<String>) mountPoints) {
                // Both strings get a trailing separator so the prefix test matches whole path
                // segments. For example, mount /storage/emu becomes /storage/emu/, which is not a
                // prefix of /storage/emulated/0/..., while /storage/emulated/ is.
                String pathWithSeparator = !path.endsWith(File.separator) ? path + File.separator : path;
                if (!mountPoint.endsWith(File.separator)) {
                    // Reassigns only the loop variable; entries in the cached list stay unchanged.
                    mountPoint = mountPoint + File.separator;
                }
                if (!pathWithSeparator.startsWith(mountPoint)) {
                    continue;
                }
                File file = new File(path);
                // An absent directory under a matching mount is created here as a side effect. If
                // it exists but is unreadable or not a directory, mkdirs fails and the next mount
                // is tried. The break keeps a type from being added twice when several mounts
                // match.
                if ((file.canRead() && file.isDirectory()) || file.mkdirs()) {
                    availableTypes.add(type);
                    break;
                }
            }
        }
        StorageType[] availableTypeArray = new StorageType[availableTypes.size()];
        availableTypes.toArray(availableTypeArray);
        return availableTypeArray;
    }

    /**
     * マウントポイントの一覧を取得して返す
     * キャッシュとして保持しておき、markMountsStale()が呼ばれた後の初回呼び出し時のみmountコマンドの出力から再取得する
     * @return mountPointsに詰めたマウントポイントのArrayListのインスタンスをそのまま返す
     */
    public static List readMountPoints() {
        // Checked outside the lock as a fast path. Two threads that both see it true each rerun
        // the mount command, one after the other, under the lock.
        if (mountsStale) {
            synchronized (mountPoints) {
                BufferedReader reader = null;
                try {
                    // The list is cleared only after the process starts, so an exec failure leaves
                    // the earlier entries in place.
                    Process process = Runtime.getRuntime().exec("mount");
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    mountPoints.clear();
                    while (true) {
                        String mountline = reader.readLine();
                        if(mountline == null) {
                            break;
                        }
                        // 各行の2番目の項目をマウントポイントとして取り出す
                        try {
                            // Takes the text between the first and second spaces. For example,
                            // "/dev/block/sda1 /storage/sdcard vfat rw" gives /storage/sdcard. A
                            // line with fewer than two spaces throws an index exception and is
                            // skipped.
                            String mountPoint = mountline.substring(1 + mountline.indexOf(' '), mountline.indexOf(' ', 1 + mountline.indexOf(' ')));
                            // The root mount is left out.
                            if (!mountPoint.equals(File.separator)) {
                                mountPoints.add(mountPoint);
                            }
                        } catch (IndexOutOfBoundsException e) {
                            // 例外を無視し、次行を処理する
                        }
                    }
                } catch (IOException e) {
                    // 何もしない
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e2) {
                         // 何もしない
                        }
                    }
                }
                // Set even when the read failed, so a failed read is not retried until
                // markMountsStale runs again.
                mountsStale = false;
            }
        }

        synchronized (mountPoints) {
            // Returns the shared cached list itself. A later refresh clears and refills this same
            // object under the lock, and a caller iterating it at that time can see it change.
            return mountPoints;
        }
    }

    /**
     * readMountPoints()実行時に再度マウント状況を取得するように予約する
     * 従ってこのメソッドを呼んだタイミングで即時読み込む訳ではない
     */
    static void markMountsStale() {
        synchronized (mountPoints) {
            // Only sets the flag; the mount command runs on the next readMountPoints call.
            mountsStale = true;
        }
    }


    final void setSelectingStorage(boolean selectingStorage) {
        this.selectingStorage = selectingStorage;
    }

    /**
     * 対応ストレージのマウント状況からストレージのパスを設定する
     * @return ストレージセットアップの実行結果
     *          OK = 成功した
     *          それ以外 = resolveResult()の結果
     */
    final MGFileManager$StorageUpdateResult updateStorage() {
        // Secondary availability is checked first. If either list has nothing available, or the
        // chosen type is missing from the available primaries, the method returns resolveResult
        // without calling MGFileManager.
        MGFileManager$StorageUpdateResult result;

        StorageType[] availableSecondaryTypes = getAvailableTypes(secondaryStorageTypes);
        StorageType[] availablePrimaryTypes = getAvailableTypes(primaryStorageTypes);

        // 利用可能なsecondaryストレージがない
        if (availableSecondaryTypes.length == 0) {
            result = resolveResult();

            // 利用可能なprimaryストレージがない
        } else if (availablePrimaryTypes.length == 0) {
            result = resolveResult();

        } else {

            // 現在のプリファレンスの値を確認する
            int preferenceValue = (Integer) PublisPreferenceManager.getInstance().getPreferenceValue(2131231394);
            int defaultPrefValue = context.getResources().getInteger(2131492869);
            context.getResources().getInteger(2131492870);

            if (preferenceValue != defaultPrefValue) {
                throw new IllegalArgumentException("convertStorageTypeToPreferenceValue() preferenceValue is invalid");
            }


            // Only DEFAULT exists, so the setting type is fixed rather than derived from the
            // preference value.
            StorageType settingType = StorageType.DEFAULT;

            // 設定されたストレージ種別が利用可能ストレージに含まれていることを確認する
            boolean foundStorageType = false;
            for (StorageType availableType : availablePrimaryTypes) {
                if (availableType.equals(settingType)) {
                    foundStorageType = true;
                    break;
                }
            }

            if (!foundStorageType) {
                result = resolveResult();
            } else {

                // 設定されたストレージのパスを先頭に加える
                List paths = new ArrayList();
                String path = (String) pathsByType.get(settingType);
                paths.add(path);
                // 利用可能なsecondaryストレージのうち、設定された種別以外のパスを加える
                for (StorageType availableType : availableSecondaryTypes) {
                    if (availableType != settingType) {
                        path = (String) pathsByType.get(availableType);
                        paths.add(path);
                    }
                }
                // MGFileManagerにパスを設定する
                String[] pathArray = new String[paths.size()];
                paths.toArray(pathArray);
                String[] storagePaths = new String[]{(String) pathsByType.get(settingType)};
                MGFileManager.setStoragePaths(pathArray, storagePaths);
                result = MGFileManager$StorageUpdateResult.OK;
            }
        }
        return result;
    }

    /**
     * ストレージを設定できなかった時の結果を返す
     * 結果がSETTING_REQUESTでストレージ選択中の場合はSTORAGE_SELECTINGを返す
     */
    final MGFileManager$StorageUpdateResult resolveResult() {
        MGFileManager$StorageUpdateResult result = StorageManager.this.baseResult;
        if(MGFileManager$StorageUpdateResult.SETTING_REQUEST == StorageManager.this.baseResult && selectingStorage) {
            result = MGFileManager$StorageUpdateResult.STORAGE_SELECTING;
        }
        return result;
    }
}
