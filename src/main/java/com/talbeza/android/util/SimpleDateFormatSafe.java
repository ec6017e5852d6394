/*
 * Orders date formatting and parsing on a shared SimpleDateFormat by holding one per-instance
 * ReentrantLock. The lock covers only the three-argument format override and the one-argument
 * parse override. Other inherited methods behave exactly as SimpleDateFormat defines them.
 */
package com.talbeza.android.util;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

/**
 * SimpleDateFormatは内部で変数を持っているため並行処理セーフではありません。
 * この実装はロックを使って並行処理でも安全にしています。
 */
public class SimpleDateFormatSafe extends SimpleDateFormat {

    /**
     * There is one lock per formatter, so separate instances never wait on each other.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * 指定されたパターンとデフォルトのフォーマット・データを使用して<code>SimpleDateFormatSafe</code>を構築します。
     *
     * @param  pattern  フォーマットのためのデータ・フォーマット
     * @see     java.text.SimpleDateFormat#SimpleDateFormat(String)
     */
    public SimpleDateFormatSafe(String pattern) {
        super(pattern);
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        lock.lock();
        // The unlock sits in finally, so an exception thrown by the superclass still releases the
        // lock.
        try {
            return super.format(date, toAppendTo, fieldPosition);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Date parse(String source) throws ParseException {
        // Parse follows the same pattern: a ParseException reaches the caller only after finally
        // has released the lock.
        lock.lock();
        try {
            return super.parse(source);
        } finally {
            lock.unlock();
        }
    }
}
