/*
 * Base for the app's SQLite databases: constructing a subclass opens the named database at schema
 * version 1 for writing, with empty create and upgrade hooks, so tables must come from elsewhere,
 * such as a file placed beforehand. copyAssetIfMissing writes a default file from the APK assets,
 * and query runs raw SQL, handing each result row to a QueryListener that appends to the caller's
 * list.
 */
package com.talbeza.android.ibunko;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * IBunkoユーザデータ管理用DBのベースクラス
 */
public abstract class IBunkoDB extends SQLiteOpenHelper {
	public static interface TableType {}

	// SQL実行時の結果行読み込み処理用コールバックのインターフェース
	// 実装クラスは、渡された結果行をresultsに登録する
	public static interface QueryListener {
		/**
		 * Called once per row with the cursor already positioned on it; query ignores the return
		 * value.
		 */
		public boolean readRow(ArrayList results, Cursor cursor);
	}

	protected SQLiteDatabase database;

	//
	public IBunkoDB(Context context, String dbname) {
		super(context, dbname, null, 1);
		// The database is opened here and kept for the object's life; query runs on this handle.
		database = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) { }
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) { }

	/**
	 * 指定したパスにファイルが存在しない場合、APKに登録されたデフォルトファイルを生成する
	 */
	public static boolean copyAssetIfMissing(Context context, String filename, String outpath) throws IOException {
		boolean copied = false;
		AssetManager assetManager = context.getResources().getAssets();
		// ファイル存在確認
		File outfile = new File(outpath);
		// An existing file, even an empty one, is left untouched and false is returned.
		if(!outfile.exists()) {
			// 親ディレクトリが生成済みかどうかチェック
			File firstDir = outfile.getParentFile();
			if(!firstDir.exists()) {
				firstDir.mkdirs();
			}
			// コピー元ファイル名リストを作成
			String[] assetList = { filename };
			// コピー先ファイルを生成
			OutputStream outs = new FileOutputStream(outpath);
			// コピー用バッファ
			byte buf[] = new byte[1024];
			for(int i = 0; i < assetList.length; i++) {
				InputStream ins = assetManager.open(assetList[i]);
				int count = 0;
				while(true) {
					// 読み出し処理
					count = ins.read(buf);
					// read returns -1 at the end of the asset; a short read writes only count
					// bytes.
					if(-1 == count) break;
					// 書き込み処理
					outs.write(buf, 0, count);
				}
				ins.close();
			}
			outs.close();
			copied = true;
		}
		return copied;
	}

	/**
	 * SQL実行およびQueryListenerを使ってレコード1件ごとに結果を読み込んでコレクションに詰める。
	 * @param sql 実行するSQL文字列。プレースホルダを含んでも良い。
	 * @param listener 結果行の読み込みを行うリスナ。
	 * @param results 結果を詰めるコレクション
	 * @param args プレースホルダの置換パラメータ
	 * @return カーソルを取得できた場合true
	 */
	public final boolean query(String sql, QueryListener listener, ArrayList results, String... args) {
		boolean ret = false;
		Cursor cursor;

		if(null == sql || null == listener) {
			return ret;
		}

		// nullを空文字に置き換える
		for(int index = 0; index < args.length; index++) {
			// Null arguments become empty strings, changing the caller's array when one was passed
			// in directly.
			args[index] = (null == args[index]) ? "" : args[index];
		}
		// With no arguments null is passed, the form rawQuery takes for SQL without placeholders.
		String argstrings[] = (0 == args.length) ? null : args;

		cursor = database.rawQuery(sql, argstrings);
		if(null != cursor) {
			ret = true;
			cursor.moveToFirst();
			// Rows are counted with getCount; an empty result still returns true and leaves
			// results unchanged.
			for(int count = 0; count < cursor.getCount(); ++count) {
				listener.readRow(results, cursor);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return ret;
	}
}
