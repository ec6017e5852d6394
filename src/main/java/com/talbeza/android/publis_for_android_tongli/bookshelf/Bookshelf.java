/*
 * Models one bookshelf: a UUID, a name and description, a shelf kind, a sort order, a UI selection
 * flag and a ShelfBookInfoArray holding the books shown for it. Some methods read or write the
 * stored book list through the BookshelfDB in db, and others work only on the in-memory bookInfos.
 * Edits that change order or membership, such as moveItem and removeSelectedBooks, first change
 * bookInfos and then write its names back through replaceBooks, so the stored list follows the
 * view.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class Bookshelf
{
    /**
     * Storage behind loadItems, getBookIds, getBooks and replaceBooks, and through them moveItem
     * and removeSelectedBooks; while it is null those calls throw NullPointerException.
     */
    private BookshelfDB           db            = null;
    private UUID                  id;
    private String                name;
    private String                description;
    private Bookshelf$SortType    sortType;
    private Bookshelf$ShelfType   type;
    /**
     * In-memory view of the shelf's books with their selection and search state; copyFrom can make
     * two shelves share one instance.
     */
    private ShelfBookInfoArray    bookInfos;
    /**
     * Whether the shelf itself is checked in the shelf list, kept apart from the per-book
     * selection held in bookInfos.
     */
    private boolean               selected;

    
    /**
     * copy constructor
     */
    public Bookshelf(Bookshelf shelf)
    {
        // Passes the source id string through, so the copy keeps the same UUID rather than getting
        // a new one.
        this(shelf.id.toString(), shelf.name, shelf.description, shelf.sortType, shelf.type, shelf.db);
        // bookInfos is built anew through ShelfBookInfoArray's constructor, unlike copyFrom,
        // which shares the instance.
        this.bookInfos = new ShelfBookInfoArray(shelf.bookInfos);
        this.selected = shelf.selected;
    }
    
    public Bookshelf(String name, String description, Bookshelf$ShelfType type, BookshelfDB db)
    {
        this(null, name, description, ShelfConfig.DEFAULT_SORT_TYPE, type, db);
    }
    
    public Bookshelf(String id, String name, String description, Bookshelf$SortType sort, Bookshelf$ShelfType type, BookshelfDB db)
    {
        this.selected = false;
        // A null id means a new shelf and gets a random UUID; a non-null string must be in UUID
        // form or UUID.fromString throws IllegalArgumentException.
        if (id == null) {
            this.id = UUID.randomUUID();
        } else {
            this.id = UUID.fromString(id);
        }
        this.name = name;
        this.description = description;
        this.sortType = sort;
        this.type = type;
        this.db = db;
        // Every shelf starts with an empty book list until loadItems or copyFrom fills
        // it.
        this.bookInfos = new ShelfBookInfoArray(new ArrayList());
    }

    /**
     * 本棚のID(UUID)を取得します.
     * @return String UUID文字列
     */
    public final String getId()
    {
        return id.toString();
    }

    /**
     * 本棚の名前を取得します.
     * @return String 表示用の名前
     */
    public final String getName()
    {
        return this.name;
    }

    /**
     * 本棚の名前を設定します.
     * @param name String 設定用の本棚名
     */
    public final void setName(String name)
    {
        this.name = name;
    }

    /**
     * 本棚の説明を取得します.
     * @return String 本棚の説明文字列
     */
    public final String getDescription()
    {
        return this.description;
    }

    /**
     * 本棚の説明を設定します.
     * @param str String 設定用の説明文字列
     */
    public final void setDescription(String str)
    {
        description = str;
    }

    /**
     * 本棚のタイプを取得します.
     * @return Bookshelf$ShelfType 本棚のタイプ
     */
    public final Bookshelf$ShelfType getType()
    {
        return this.type;
    }

    /**
     * 本棚のタイプを設定します.
     * @param st Bookshelf$ShelfType 本棚のタイプ
     */
    public final void setType(Bookshelf$ShelfType st)
    {
        this.type = st;
    }

    public final Bookshelf$ShelfType getShelfType()
    {
        return this.type;
    }

    /**
     * 本棚の表示ソートタイプを取得します.
     * @return Bookshelf$SortType ソートタイプ
     */
    public final Bookshelf$SortType getSortType()
    {
        return this.sortType;
    }

    /**
     * 本棚の表示ソートタイプを設定します.
     * @param st Bookshelf$SortType 設定用のソートタイプ
     */
    public final void setSortType(Bookshelf$SortType st)
    {
        this.sortType = st;
    }

    
    /*
     * BookshelfDB 依存の関数群
     */
    
    /**
     * 指定の本棚の本情報を共有します.
     */
    public final void copyFrom(Bookshelf src)
    {
        // After this both shelves hold one ShelfBookInfoArray, so a sort, move or selection made
        // through either is seen by the other.
        this.bookInfos = src.bookInfos;
    }

    /**
     * 本棚内の本を一覧リスト表示する際の可視フラグの変更(リストのクリア・作成)を行います.
     */
    public final void loadItems(boolean incDeleted)
    {
        // Replaces the in-memory list with the visible books read from db; incDeleted is passed on
        // to setItems unchanged.
        bookInfos.setItems(db.getVisibleShelfBooks(this),incDeleted);
    }

    /**
     * 対象の本棚内にある本の実体IDのリストを取得します.
     */
    public final ArrayList getBookIds()
    {
        return db.getShelfBookIds(this);
    }

    /**
     * 対象の本棚内にある表示対象の本のリストを取得します.
     */
    public final ArrayList getBooks()
    {
        return db.getVisibleShelfBooks(this);
    }

    /**
     * 対象の本棚内にある本の実体を保持する配列を、新しい並びで置き換えます。
     */
    public final boolean replaceBooks(ArrayList books)
    {
        // Returns true whatever the DB call does, so removeSelectedBooks always reports true.
        db.replaceShelfBooks( this, books );
        return true;
    }
    public final boolean replaceBooks(List books)
    {
        db.replaceShelfBooks( this, books );
        return true;
    }
    
    /*
     * BookshelfDB非依存の関数群
     */

    /**
     * idからUUIDを設定します.
     */
    public final void setId(String id)
    {
        this.id = UUID.fromString(id);
    }


    /**
     * 本の名前リストのコピーを取得します.
     */
    public final ArrayList getBookNames()
    {
        // Wraps the names in a new ArrayList, so a caller adding or removing entries does not
        // change the list inside bookInfos.
        return new ArrayList(bookInfos.getBookNames());
    }

    /**
     * 表示されている本棚内の本の情報を取得します.
     */
    public final ShelfBookInfo getBookInfo(int pos,boolean isSearched)
    {
        // isSearched picks the result list filled by search(); otherwise pos indexes the shelf's
        // displayed book list.
        return isSearched ? bookInfos.getSearchResult(pos) : bookInfos.getBookInfo(pos);
    }
    /**
     * 指定の本の選択状態を返します.
     */
    public final boolean isChecked(String key)
    {
        return bookInfos.isSelected(key);
    }

    /**
     * 本を選択状態にします.
     * 既に選択されている場合は非選択(解除)状態に戻します.
     */
    public final void toggleChecked(String key)
    {
        bookInfos.toggleSelected(key);
    }

    /**
     * 本棚内の本を移動し、新しい並びで置き換えます.
     */
    public final void moveItem(int from, int to)
    {
        if (from != to)
        {
            bookInfos.move(from, to);
            // Stores whatever order bookInfos now has, so the saved shelf matches the screen.
            replaceBooks( bookInfos.getBookNames() );
        }
    }

    /**
     * 本棚の選択状態を設定します.
     */
    public final void setSelected(boolean select)
    {
        selected = select;
    }

    /**
     * 本棚フラグの選択状態を返します(f:非選択,t:選択)
     */
    public final boolean isSelected()
    {
        return selected;
    }

    // 子アイテムの並べ替えを行う
    public final void sortItems()
    {
        // Uses the shelf's current sortType, so setSortType changes nothing on screen until this
        // runs.
        bookInfos.sort(sortType);
    }

    // 本棚内にある本数を返す
    public final int getBookCount()
    {
        return bookInfos.getBookCount();
    }
    
    // 本棚内にある選択された本のIDリストを作成して取得します.
    public final ArrayList getSelectedBookNames()
    {
        return bookInfos.getSelectedNames();
    }

    // 本棚内に選択状態になっているものがいくつあるかを返します.
    public final int getSelectedCount()
    {
        return bookInfos.getSelectedCount();
    }
    
    // 現在この本棚の表示モードで表示されている本の冊数
    public final int getVisibleCount()
    {
        return bookInfos.getVisibleCount();
    }

    // 本棚から選択状態の本を削除します.
    public final boolean removeSelectedBooks()
    {
        bookInfos.removeSelected();
        // The deletion is saved by rewriting the shelf's book list with the names left in
        // bookInfos.
        return replaceBooks( bookInfos.getBookNames() );
    }
    
    // 選択状態の本のselectedフラグをクリアします
    public final void clearSelection()
    {
        bookInfos.clearSelected();
    }
    
    /**
     * 選択されている本を本棚へ追加します(既に同じ本が指定の本棚にある場合は何もしません).
     */
    public final boolean addItemsTo(Bookshelf target)
    {
        boolean rc;
        
        // A null target changes nothing and returns false.
        if (null == target)
        {
            rc = false;
        }
        else
        {
            // Starts from the target's stored id list, read from its db, not from its in-memory
            // bookInfos.
            ArrayList list = target.getBookIds();
            ArrayList srcList = bookInfos.getSelectedNames();
        
            for (Iterator i = srcList.iterator(); i.hasNext();)
            {
                String key = (String) i.next();
                // Skips ids already present, which also drops repeats within the selection: target
                // [a,b] with selected [b,c] becomes [a,b,c].
                if (list.contains(key) == false)
                {
                    list.add(key);
                }
            }
            // The merged list is written in one call, and the result is true even when nothing new
            // was added.
            target.replaceBooks(list);
            rc = true;
        }
        
        return rc;
    }
    
    /**
     * 表示モードにあわせた検索処理
     */
    public final void search(String keyword, Object obj)
    {
        bookInfos.search(keyword, obj);
    }
}
