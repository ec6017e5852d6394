/*
 * Holds the ordered shelf list used by the shelf screens and keeps it in step with the BookshelfDB
 * singleton: adds, replacements, removals and moves change the list and also call the matching DB
 * method. Indexes follow three schemes: getShelf and removeShelf add HEADER_SIZE to the caller's
 * index, get skips SPECIAL_INDEX and shifts later positions down by one, and move uses raw list
 * positions. refresh and addShelf replace the shelves reference with a list returned by another
 * call.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import java.util.ArrayList;
import java.util.Iterator;

public class BookshelfArray
{
    /**
     * Number of leading list entries that getShelf and removeShelf skip; offsetOf(0) is list
     * position 2.
     */
    private static final int HEADER_SIZE    = 2;                    // 本棚配列のインデックスシフト
    /**
     * Caller index that get() treats as having no shelf and answers with null.
     */
    public static final int SPECIAL_INDEX   = 2;                    // 本棚を持たない特殊な位置
    private ArrayList       shelves         = null;                 // 本棚リストの本体

    /**
     * 対象のインデックスから本棚の配列位置を取得する
     */
    public static int offsetOf(int i)
    {
        return HEADER_SIZE + i;
    }
    
    public BookshelfArray(ArrayList list)
    {
        this.shelves = list;
    }

    /**
     * 本棚コンテキストの再ロード.
     * (shelves配列にはbookshelfDBから再ロードした最新のものを入れます)
     */
    public final void refresh()
    {
        shelves = BookshelfDB.getInstance().getShelves();
    }

    // インデックス指定で本棚の中味を取得する
    public final Bookshelf getShelf(int index)
    {
        Bookshelf shelf = null;

        try
        {
            // Caller index 0 reads list position 2; an index past the end rethrows the
            // IndexOutOfBoundsException unchanged.
            shelf = (Bookshelf)shelves.get(offsetOf(index));        
        }
        catch (IndexOutOfBoundsException exception)
        {
            throw exception;
        }   
        return shelf;
    }

    // 同じIDの本棚を指定の本棚で置き換えます.
    public final boolean replaceShelf(Bookshelf bookshelf)
    {
        String id = bookshelf.getId();
        boolean rc = false; 
        int len = shelves.size();
        
        for (int i = 0; i < len; i++)
        {
            Bookshelf s = (Bookshelf)shelves.get(i);

            if (s.getId().equals(id))
            {
                // Only the first shelf with a matching id is swapped, and it is also handed to the
                // DB's addShelf; false means no id matched and nothing was stored.
                shelves.set(i, bookshelf);
                BookshelfDB.getInstance().addShelf(bookshelf);
                rc = true;
                break;
            }
        }
        return rc;
    }


    /**
     * 指定位置の本棚を取得します(特殊な位置の分をずらします).
     * SPECIAL_INDEX が指定された場合のみ、nullが返ります。
     */
    public final Bookshelf get(int index)
    {
        int target = -1;
        Bookshelf prev = null;

        // Worked mapping: 0 and 1 read positions 0 and 1, 2 returns null, 3 reads position 2 and 4
        // reads position 3.
        if (BookshelfArray.SPECIAL_INDEX == index)
        {
            // 前の本棚は存在しません
            return null;
        }
        else if (BookshelfArray.SPECIAL_INDEX < index)
        {
            target = index - 1;
        }
        else
        {
            target = index;
        }

        try
        {
            prev = (Bookshelf)shelves.get(target);
        }
        catch (IndexOutOfBoundsException exception)
        {
            throw exception;
        }

        return prev;
    }

    
    /**
     * 全本棚の選択状態をクリアする.
     */
    public final void clearChecked()
    {
        for (Iterator ite = shelves.iterator(); ite.hasNext();)
        {
            Bookshelf s = (Bookshelf)ite.next();
            s.setSelected(false);
        }
    }
    
    /**
     * マイシェルフ本棚数を返す.
     */
    public final int countMyShelves()
    {
        int cnt = 0;
        
        for (Iterator ite = shelves.iterator(); ite.hasNext();)
        {
            Bookshelf s = (Bookshelf)ite.next();
            if (Bookshelf$ShelfType.MY_SHELF == s.getType())
            {
                cnt++;
            }
        }
        return cnt;
    }
    
    /**
     * 選択状態の本棚数を返す.
     */
    public final int countSelected()
    {
        int cnt = 0;
        for (Iterator ite = shelves.iterator(); ite.hasNext();)
        {
            Bookshelf s = (Bookshelf)ite.next();
            if (s.isSelected())
            {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * 指定の本棚を削除します.
     */
    public final Bookshelf removeShelf(int index)
    {
        Bookshelf target = null;

        try
        {
            target = (Bookshelf)shelves.get(offsetOf(index));
            // Removal is left to the DB, which receives the live list; the shelf read at position
            // index+2 is returned.
            BookshelfDB.getInstance().removeShelf(shelves, target);
        }
        catch (IndexOutOfBoundsException exception)
        {
            throw exception;
        }
        return target;
    }

    /**
     * 本棚を新規に追加します.
     */
    public final boolean addShelf(Bookshelf shelf)
    {
        // 本棚配列にまず追加して、ソートした上でDBに追加
        shelves.add(shelf);
        shelves = ShelfUtils.sortShelves(shelves);
        
        // Callers get back whatever the DB's addShelf returns, after the in-memory list already
        // holds the shelf.
        return BookshelfDB.getInstance().addShelf(shelf);
    }

    /**
     * GUIを伴わない本棚の移動を行います.
     */
    public final void move(int from, int to)
    {
        if (from != to) 
        {
            try
            {
                // Toward the front, entries from to up to from-1 each slide back one place:
                // [A,B,C,D] with from 3 and to 1 becomes [A,D,B,C].
                if (from > to) // 手前への移動の場合
                {
                    Bookshelf target = (Bookshelf)shelves.get(from);
                    for (int i = from; to < i; i--)
                    {
                        shelves.set(i, shelves.get(i - 1));
                    }
                    shelves.set(to, target);
                }
                else if (from < to) // 手前から移動の場合
                {
                    // Toward the back, entries from+1 up to to each slide forward one place:
                    // [A,B,C,D] with from 1 and to 3 becomes [A,C,D,B].
                    Bookshelf target = (Bookshelf)shelves.get(from);
                    for (int i = from; i < to; i++)
                    {
                        shelves.set(i, shelves.get(i + 1));
                    }
                    shelves.set(to, target);
                }
                // The DB is given the same raw positions after the in-memory shift.
                BookshelfDB.getInstance().moveShelf(from, to);
            }
            catch (IndexOutOfBoundsException exception)
            {
                // An out-of-range position is only logged, and the DB move is skipped.
                exception.printStackTrace();
                return;
            }
        }
    }
}
