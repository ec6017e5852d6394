/*
 * Keeps key-value settings in one shared in-memory table and mirrors them to a single file with
 * Java serialization. getInstance builds the shared instance lazily. It first settles the file
 * path, so setFilePath only takes effect if it runs before that. It then reads the whole table
 * back, or deletes the file and starts empty when reading fails. Each store rewrites the full
 * table, so stored values must be serializable for the save to succeed. Choosing the path, loading
 * and saving all run under the Config class lock.
 */
package com.talbeza.netad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * 設定ファイルを管理する内部クラスです.
 */
public class Config extends Hashtable<String, Object> {

  /**
   * Configの唯一のインスタンスを保持します.
   */
  private static Config instance = null;

  /**
   * Configのファイルパスを保持します.
   */
  public static String filePath = null; 

  /**
   * Configのコンストラクタです.
   * ファイルにConfigのオブジェクトが存在しない場合に呼び出されます.
   */
  private Config() {
    // 何もしない
  }

  /**
   * Configの唯一のインスタンスを取得します.
   * Configを参照する場合は、必ずこのメソッドをつかって取得してください.
   * @return ファイルから復元されたConfig.
   */
  public static Config getInstance() {
    // The lock is shared with setFilePath and saveToFile, so the path can't change during a load
    // and concurrent first calls build only one instance.
    synchronized (Config.class) {
      if (instance != null) {
        return instance;
      }
      // Falls back to a fixed path when none was given; from then on setFilePath changes nothing.
      if(filePath == null) {
        filePath = "/data/data/com.example.adviewer/adconfig.plist";
      }
      Config c = loadFromFile();
      // A missing, unreadable or wrongly typed file yields null; the file is then deleted and the
      // instance starts with an empty table.
      if(c == null) {
        File f = new File(filePath);
        f.delete();
        instance = new Config();
      } else {
        instance = c;
      }
      return instance;
    }
  }
  
  /**
   * コンフィグファイルのパスを設定します.
   * パスが未設定の場合のみ設定されます.
   * @param path コンフィグファイルのファイルパス
   * @return 常にfalse
   */
  public static boolean setFilePath(String path) {
  	// Only the first path is kept: once filePath is set, either here or by getInstance's default,
  	// later calls have no effect. Both branches return false.
  	synchronized (Config.class) {
      if(filePath == null) {
      	filePath = path;
        return false;
      } else {
        return false; 
      }
  	}
  }

  /**
   * ConfigをファイルからロードしてConfigのObjectを生成します.
   * @return ファイルから復元されたConfig. 失敗した場合はnull.
   */
  private static Config loadFromFile() {
    // Any exception while opening, reading or casting, and any failure closing either stream,
    // makes the result null, which getInstance treats as "start empty".
    ObjectInputStream ois = null;
    InputStream is = null;
    Config c = null;
    try {
      is = new FileInputStream(filePath);
      ois = new ObjectInputStream(is);
      c = (Config) ois.readObject();
    } catch (Exception e) {
      e.printStackTrace();
      c = null;
    } finally {
      if (ois != null) {
        try {
          ois.close();
        } catch (IOException e) {
          e.printStackTrace();
          c = null;
        }
      }
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
          c = null;
        }
      }
    }
    return c;
  }

  /**
   * ConfigをファイルにStoreします.
   */
  private boolean saveToFile() throws IOException {
    // Exceptions from opening or writing propagate to the caller; only a failed close makes the
    // method return false. Holding the Config class lock keeps it from racing with getInstance or
    // a path change.
    boolean ret = true;
    OutputStream os = null;
    synchronized (Config.class) {
      ObjectOutputStream oos = null;
      try {
        os = new FileOutputStream(filePath);
        oos = new ObjectOutputStream(os);
        oos.writeObject(this);
      } finally {
        if (oos != null) {
          try {
            oos.close();
          } catch (IOException e) {
            e.printStackTrace();
            ret = false;
          }
        }
        if (os != null) {
          try {
            os.close();
          } catch (IOException e) {
            e.printStackTrace();
            ret = false;
          }
        }
      }
    }
    return ret;
  }

  /**
   * データを格納し、それをファイルに保存します.
   * 指定したKeyに紐付いた値がすでにその他のオブジェクトに存在する場合は、
   * それを上書きします.
   * @param key オブジェクトを格納する際のキー
   * @param value Hashtableに格納するオブジェクト.
   * @return キーとバリューの両方が設定されている場合は単にtrue, そうでない場合はfalse
   */
  public final boolean store(String key, Object value) {
    // Null keys or values are turned away before put, which on a Hashtable would throw.
    if (key == null || value == null) {
      return false;
    }
    // The entry stays in memory even if the save below fails. A return of true only means key and
    // value were non-null; the file may or may not have been rewritten.
    put(key, value);
    try {
      saveToFile();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * Hashtableからデータを参照します.
   * @param key Hashtableから取得するキー
   * @return Hashtableにセットされている値・ない場合はnull
   */
   public final Object getValue(String key) {
    Object ret = null;
    try {
      // Hashtable.get throws NullPointerException for a null key; catching it makes getValue(null)
      // return null.
      ret = get(key);
    } catch (NullPointerException e) {
      // 何もしない
    }
    return (ret == null ? null : ret);
  }
}
