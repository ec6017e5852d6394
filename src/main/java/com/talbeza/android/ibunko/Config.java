/*
 * Process-wide settings map saved by Java serialization to StaticConfig.configPlistPath.
 * getInstance loads the file once, using double-checked locking on the class, and falls back to an
 * empty map when loading fails. Typed getters return the stored value or the caller's default, and
 * setters ignore null keys or values. save and clear write or delete the file under the same class
 * lock. Values are stored as boxed objects, so each key must be read with the getter that matches
 * the type it was stored with.
 */
package com.talbeza.android.ibunko;

import com.talbeza.android.nfbookreader.StaticConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

//
// 設定項目
//
public class Config extends Hashtable {

	private static final long serialVersionUID = 1L;
	/**
	 * Marked volatile so that a thread seeing the non-null reference in the unlocked check also
	 * sees the fully built map.
	 */
	private static volatile Config instance;
	
	private Config() {
		super();
	}
	
	public static Config getInstance() {
		if (instance == null) {
			synchronized (Config.class) {
				if (instance == null) {
					instance = loadFromFile();
					
					if (instance == null) {
						instance = new Config();
						String path = StaticConfig.configPlistPath;
					}
					
					// Set on every first creation, whether the map came from the file or is new,
					// and not saved here.
					instance.setValue("IsSmartPhone", true);
				}
			}
		}
		return instance;
	}
	
	// 読み込み・クローズに失敗した場合は null を返す
	private static Config loadFromFile() {
		InputStream fileit = null;
		InputStream bodyit = null;
		ObjectInputStream in = null;
		Config config = null;
		
		// Any failure, including a missing file, an unknown class or an object that is not a
		// Config, leaves config null so getInstance starts empty.
		try {
			fileit = new FileInputStream(StaticConfig.configPlistPath);
			bodyit = new BufferedInputStream(fileit);
			in = new ObjectInputStream(bodyit);
			config = (Config) in.readObject();
		} catch (Exception e) {
			config = null;
		} finally {
			// Streams are closed from the outermost wrapper inward; a failing close also discards
			// a config that was already read.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					config = null;
				}		
			}
			if (bodyit != null) {
				try {
					bodyit.close();
				} catch (IOException e) {
					e.printStackTrace();
					config = null;
				}				
			}
			if (fileit != null) {
				try {
					fileit.close();
				} catch (IOException e) {
					e.printStackTrace();
					config = null;
				}				
			}
		}
		
		return config;
	}
	
	/**
	 * 指定された要素を取得
	 * @param key
	 * @param defaultValue
	 * @return 設定値
	 */
	public final float getFloat(String key, Float defaultValue) {
		// A missing key with a null default throws NullPointerException on unboxing; a value
		// stored as another type throws ClassCastException.
		return (Float) getValue(key, (Object)defaultValue);
	}
	
	/**
	 * 指定された要素を取得
	 * @param key
	 * @param defaultValue
	 * @return 設定値
	 */
	public final Integer getInteger(String key, Integer defaultValue) {
		return (Integer) getValue(key, (Object)defaultValue);
	}

	/**
	 * 指定された要素を取得
	 * @param key
	 * @param defaultValue
	 * @return 設定値
	 */
	public final Object getValue(String key, Object defaultValue) {
		Object value = null;
		
		try {
			// Hashtable rejects a null key with NullPointerException, which is treated here as a
			// missing entry.
			value = get(key);
		} catch (NullPointerException e) {
			value = null;
		}
		
		return (value != null) ? value : defaultValue;
	}
	
	/**
	 * 指定された要素を取得
	 * @param key
	 * @param defaultValue
	 * @return 設定値
	 */
	public final String getString(String key, String defaultValue) {
		return (String) getValue(key, (Object)defaultValue);
	}
	
	/**
	 * 指定された要素を取得
	 * @param key
	 * @return 設定値
	 */
	public final ArrayList getList(String key) {
		return (ArrayList) getValue(key, null);
	}
	
	/**
	 * 指定された要素を取得
	 * @param key
	 * @param defaultValue
	 * @return 設定値
	 */
	public final boolean getBoolean(String key, Boolean defaultValue) {
		return (Boolean) getValue(key, (Object)defaultValue);
	}
	
	/**
	 * 指定された要素の値を更新
	 * @param key
	 * @param value
	 */
	// 前と値が同じ場合は変更しない。
	public final boolean setList(String key, ArrayList value) {
		return setValue(key, (Object)value);
	}
	
	/**
	 * 設定全体をファイルに保存します。
	 * @return クローズに失敗した場合は false
	 * @throws IOException 
	 */
	public final boolean save() throws IOException {
		// Locks the class, the same monitor that getInstance and clear use, so a save cannot
		// overlap loading or deleting the file.
		synchronized (Config.class) {
			FileOutputStream fileot = null; //ファイル操作の終了処理に必要
			ObjectOutputStream out = null;
			boolean success = true;
			
			// Exceptions from opening or writing reach the caller; only failures while closing
			// turn into a false result.
			try {
				fileot = new FileOutputStream(StaticConfig.configPlistPath);
				out = new ObjectOutputStream(fileot);
				out.writeObject(this);
				out.flush();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
						success = false;
					}
				}
				
				if (fileot != null) {
					try {
						fileot.close();
					} catch (IOException e) {
						e.printStackTrace();
						success = false;
					}
				}
			}
			return success;
		}
	}
	
	/**
	 * 指定された要素の値を更新
	 * @param key
	 * @param value
	 */
	// 前と値が同じ場合は変更しない。
	public final boolean setBoolean(String key, Boolean value) {
		return setValue(key, (Object)value);
	}
	
	/**
	 * 指定された要素の値を更新
	 * @param key
	 * @param value
	 */
	// 前と値が同じ場合は変更しない。
	public final boolean setFloat(String key, Float value) {
		return setValue(key, (Object)value);
	}
	
	/**
	 * 指定された要素の値を更新
	 * @param key
	 * @param value
	 */
	// 前と値が同じ場合は変更しない。
	public final boolean setInteger(String key, Integer value) {
		return setValue(key, (Object)value);
	}
	
	/**
	 * 指定された要素の値を更新
	 * @param key
	 * @param value
	 */
	// 前と値が同じ場合は変更しない。
	public final boolean setValue(String key, Object value) {
		boolean result = false;
		
		// Null keys and null values are skipped and return false, because Hashtable put rejects
		// both.
		if (key != null && value != null) {
			Object oldValue = null;
			
			try {
				oldValue = get(key);
			} catch (NullPointerException e) {
				oldValue = null;
			}
			
			// Compares references, so an equal value held in a different boxed object still counts
			// as a change and is stored.
			if (oldValue != value) {
				put(key, value);
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * 指定された要素の値を更新
	 * @param key
	 * @param value
	 */
	// 前と値が同じ場合は変更しない。
	public final boolean setString(String key, String value) {
		return setValue(key, (Object)value);
	}
	
	/**
	 * 要素の値を破棄し、保存ファイルを削除
	 */
	@Override
	public synchronized void clear() {
		// Holds both the instance monitor and the class lock; the result of the delete is not
		// checked, so a missing file is ignored.
		synchronized (Config.class) {
			super.clear();
			
			File trashFile = new File(StaticConfig.configPlistPath);
			trashFile.delete();
		}
	}
}
