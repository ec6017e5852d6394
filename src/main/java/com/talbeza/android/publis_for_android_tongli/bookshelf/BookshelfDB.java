/*
 * Keeps the user's bookshelves and each shelf's content ids in the MGDatabaseManager database,
 * guards every access with one shared read-write lock, and notifies registered observers after
 * changes. The public constructor stores the collaborators in static fields, loadPresetArrays then
 * reads the preset definitions, and getInstance builds the singleton, creating the preset shelves
 * when the database holds none. Shelf lists come back grouped as the all shelf, the series shelf,
 * my shelves and then each-series shelves. Saving a list deletes any stored shelf that the list
 * lacks. Per-book details are fetched lazily from the online contents list or the database and
 * kept in a per-content cache.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$ContentsType;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$TagGroup;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 本棚によるコンテンツの管理を行うクラス
 */
public class BookshelfDB {
    /**
     * Builds the singleton on the first call, using the collaborators the public constructor
     * stored. When the database has no shelves it creates the preset shelves, which needs
     * loadPresetArrays to have run, and then drops the Resources reference.
     */
    public static synchronized BookshelfDB getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new BookshelfDB();
        ArrayList shelves = loadShelves();
        if(shelves == null || shelves.isEmpty()) {
            initializeShelves();
            resources = null;
        }
        return instance;
    }

    public final void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public final void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Returns the stored shelves in display order (see sortShelves). A null result from the
     * database becomes an empty list, so callers never get null.
     */
    public static ArrayList getShelves() {
        ArrayList shelves = loadShelves();
        if (shelves == null) {
            shelves = new ArrayList();
        }
        return ShelfUtils.sortShelves(shelves);
    }

    /**
     * すべての本棚に指定した番 Bookshelfを取得します。
     *
     * @param pIdx すべての本棚内に表示された番 Bookshelfを取得します。
     * @return すべての本棚内に表示されたBookshelf: Bookshelf
     */
    public static Bookshelf getShelfAt(int pIdx) {
        // The read lock is reentrant, so loadShelves can take it again inside getShelves.
        readLock.lock();
        try {
            ArrayList shelves = getShelves();
            // Indexes follow the sorted display order; any index out of range, negative ones
            // included, returns null.
            if (pIdx >= shelves.size() || pIdx < 0) {
                return null;
            }
            return (Bookshelf) shelves.get(pIdx);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Scans the unsorted stored list for the ALL_SHELF type and returns the first match; a
     * database without one throws.
     */
    public static Bookshelf getAllShelf() {
        ArrayList shelves = loadShelves();
        for (int i = 0; i < shelves.size(); i++) {
            if (((Bookshelf) shelves.get(i)).getShelfType() == Bookshelf$ShelfType.ALL_SHELF) {
                return (Bookshelf) shelves.get(i);
            }
        }
        throw new IllegalStateException("BookshelfDB: Main shelf dose not exist!!");
    }

    /**
     * Runs BookshelfDB$1 inside the contents-list read operation, so the returned ids may already
     * be filtered and the shortened list saved (see filterShelfBooks).
     */
    public final ArrayList getShelfBookIds(Bookshelf shelf) {
        final ArrayList ids = new ArrayList();
        purchaseContentsManager.runContentsListRead(new BookshelfDB$1(this, ids, shelf));
        return ids;
    }

    /**
     * Drops hidden books only while the contents list is ready and not updating and the device is
     * offline; in any other state the ids stay as stored. When at least one id was removed, the
     * shorter list replaces the stored one, which also marks the shelf changed and notifies
     * observers.
     */
    static void filterShelfBooks(BookshelfDB db, Bookshelf shelf, ArrayList ids) {
        if (!purchaseContentsManager.isContentsListUpdating()
                && networkConnection.isOffline()
                && purchaseContentsManager.isContentsListReady()) {
            // 表示対象外の本を取り除き、取り除いた場合は本棚を保存する
            if (purchaseContentsManager.runContentsListRead(new BookshelfDB$4(db, ids)) != 0) {
                db.replaceShelfBooks(shelf, ids);
            }
        }
    }

    /**
     * A book is hidden when it is absent from the online list (null item), marked unavailable, or
     * of the bulk_buying type.
     */
    static boolean isHiddenItem(MGOnlineContentsListItem item) {
        return item == null || !item.available
                || item.getContentsType() == MGOnlineContentsListItem$ContentsType.bulk_buying;
    }

    /**
     * Gives the same ids as getShelfBookIds minus hidden items. The filtering runs in memory on
     * every call, whatever the network state, and is never written back.
     */
    public final ArrayList getVisibleShelfBooks(Bookshelf shelf) {
        final ArrayList ids = new ArrayList();
        purchaseContentsManager.runContentsListRead(new BookshelfDB$5(this, ids, shelf));
        return ids;
    }

    /**
     * Lists the content ids from the shelf content table and drops any that equal an id collected
     * from series or each-series shelves; the whole scan runs under the read lock.
     */
    public static ArrayList getUnshelvedBookIds() {
        ArrayList unshelved = null;
        readLock.lock();
        try {
            ArrayList shelves = getShelves();
            ArrayList leagueShelfBooks = new ArrayList();
            Iterator shelfIter = shelves.iterator();

            while (shelfIter.hasNext()) {
                Bookshelf shelf = (Bookshelf) shelfIter.next();
                if (shelf.getShelfType() == Bookshelf$ShelfType.SERIES_SHELF
                        || shelf.getShelfType() == Bookshelf$ShelfType.EACH_SERIES_SHELF) {
                    leagueShelfBooks.add(shelf.getId());
                }

            }
            unshelved = new ArrayList();
            for (Object info : databaseManager.getShelfContentInfos()) {
                unshelved.add(((MGDatabaseManager.ShelfContentsInfo) info).cid);
            }
            Iterator unshelvedIter = unshelved.iterator();
            while (unshelvedIter.hasNext()) {
                String contentId = (String) unshelvedIter.next();
                if (leagueShelfBooks.contains(contentId)) {
                    unshelvedIter.remove();
                }
            }
        } finally {
            readLock.unlock();
        }
        return unshelved;
    }

    public static boolean isShelfChanged(String shelfId) {
        readLock.lock();
        try {
            return databaseManager.isShelfChanged(shelfId);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Marks the shelf changed and stores contentIds as its new contents under the write lock.
     * Observers are notified only after the lock is released. Passing an ArrayList selects this
     * overload; a plain List selects the one below.
     */
    public final void replaceShelfBooks(Bookshelf shelf, ArrayList contentIds) {
        writeLock.lock();
        try {
            databaseManager.markShelfChanged(shelf.getId());
            databaseManager.saveBookshelfContents(shelf.getId(), contentIds);
        } finally {
            writeLock.unlock();
        }

        observable.notifyChanged();
    }

    /**
     * Same as the ArrayList overload, but stores through saveBookshelfContentList.
     */
    public final void replaceShelfBooks(Bookshelf shelf, List contentIds) {
        writeLock.lock();
        try {
            databaseManager.markShelfChanged(shelf.getId());
            databaseManager.saveBookshelfContentList(shelf.getId(), contentIds);
        } finally {
            writeLock.unlock();
        }

        observable.notifyChanged();
    }

    /**
     * Only marks each given shelf as changed in the database; no shelf is removed here.
     */
    public static void deleteShelves(ArrayList shelves) {
        writeLock.lock();
        try {
            Iterator iter = shelves.iterator();
            while (iter.hasNext()) {
                Bookshelf shelf = (Bookshelf) iter.next();
                databaseManager.markShelfChanged(shelf.getId());
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 本棚順序の入れ替え
     *
     * @param pFrom 移動元の位置
     * @param pTo 移動先の位置
     * @return 順序入れ替えが成功したかどうか
     */
    public final boolean moveShelf(int pFrom, int pTo) {
        // Shifts every shelf between the two positions by one step, drops the moved shelf at pTo,
        // and marks every touched shelf changed. Example: moving from 3 to 1 in [All, Series, A,
        // B] gives [All, B, Series, A] before saving. saveShelves then regroups by type, so the
        // saved order is [All, Series, B, A]; only the order within a type group survives.
        writeLock.lock();
        try {
            BookshelfDB shelfDB = instance;
            ArrayList shelves = getShelves();
            if (pFrom > pTo) {
                try {
                    Bookshelf fromShelf = (Bookshelf) shelves.get(pFrom);
                    for (int i = pFrom; i > pTo; --i) {
                        Bookshelf toShelf = (Bookshelf) shelves.get(i - 1);
                        shelves.set(i, toShelf);
                        databaseManager.markShelfChanged(toShelf.getId());
                    }
                    shelves.set(pTo, fromShelf);
                    databaseManager.markShelfChanged(fromShelf.getId());
                } catch (IndexOutOfBoundsException e) {
                    return false;
                }
            } else if (pFrom < pTo) {
                try {
                    Bookshelf fromShelf = (Bookshelf) shelves.get(pFrom);
                    for (int i = pFrom; i < pTo; ++i) {
                        Bookshelf toShelf = (Bookshelf) shelves.get(i + 1);
                        shelves.set(i, toShelf);
                        databaseManager.markShelfChanged(toShelf.getId());
                    }
                    shelves.set(pTo, fromShelf);
                    databaseManager.markShelfChanged(fromShelf.getId());
                } catch (IndexOutOfBoundsException e) {
                    return false;
                }
            }
            // Equal positions skip both branches and still save the unchanged list.
            return saveShelves(shelves);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Sorts the given list, deletes from the database each stored shelf whose id is absent from
     * it, then writes the sorted list. Example: with A, B and C stored and A, C given, B is
     * deleted. Observers are notified even when saveBookshelvesSafe reports failure.
     */
    public final boolean saveShelves(ArrayList shelves) {
        boolean isSuccess = false;
        writeLock.lock();
        try {
            ArrayList tmp = sortShelves(shelves);
            Iterator iter = getShelves().iterator();
            while (iter.hasNext()) {
                boolean isFound = false;
                Bookshelf oldshelf = (Bookshelf) iter.next();
                Iterator iter2 = tmp.iterator();
                while (iter2.hasNext()) {
                    Bookshelf newshelf = (Bookshelf) iter2.next();
                    if (newshelf.getId().equals(oldshelf.getId())) {
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    databaseManager.deleteBookshelf(oldshelf.getId());
                }
            }
            isSuccess = databaseManager.saveBookshelvesSafe(tmp);
        } finally {
            writeLock.unlock();
        }
        observable.notifyChanged();
        return isSuccess;
    }

    /**
     * 本棚削除
     *
     * @param shelves            全本棚
     * @param pRemoveTargetShelf 削除対象Bookshelf
     * @return 保存が成功したかどうか
     */
    public final boolean removeShelf(ArrayList shelves, Bookshelf pRemoveTargetShelf) {
        // Removes the target from the caller's own list, so the caller sees the removal too.
        // saveShelves then deletes the stored shelf because its id no longer appears. Observers
        // are notified twice, once inside saveShelves and once here.
        boolean isSaveSuccess = false;
        writeLock.lock();
        try {
            shelves.remove(pRemoveTargetShelf);
            databaseManager.markShelfChanged(pRemoveTargetShelf.getId());
            isSaveSuccess = saveShelves(shelves);
        } finally {
            writeLock.unlock();
        }
        observable.notifyChanged();
        return isSaveSuccess;
    }

    /**
     * Marks the new shelf changed and saves it alone. On success the full stored list is saved
     * again, so it passes through sortShelves and the deletion pass. A failed save returns false,
     * yet observers are still notified.
     */
    public final boolean addShelf(Bookshelf newShelf) {
        boolean isSuccess = false;
        writeLock.lock();
        try {
            databaseManager.markShelfChanged(newShelf.getId());
            isSuccess = databaseManager.saveBookshelf(newShelf);
            ArrayList shelves;
            if (isSuccess) {
                shelves = getShelves();
                saveShelves(sortShelves(shelves));
            }
        } finally {
            writeLock.unlock();
        }
        observable.notifyChanged();
        return isSuccess;
    }

    /**
     * Clears bookmarks, resume pages and shelf contents, then recreates the preset shelves. This
     * needs the singleton and the preset arrays in place, since initializeShelves uses both.
     */
    public static void reload() {
        writeLock.lock();
        try {
            databaseManager.clearBookmarks();
            databaseManager.clearResumePages();
            databaseManager.clearShelfContents();
            initializeShelves();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Forgets the shelf synchronisation: no shelf counts as changed and the last sync date is
     * removed, so the next shelf sync starts from the beginning.
     */
    public static void resetSynchronizationHistory() {
        databaseManager.clearBookshelfChanges();
        databaseManager.setPreference("BOOK_SHELF_LAST_SYNC_DATE", null);
    }

    /**
     * Regroups the visible books of the all shelf into one each-series shelf per series name,
     * reusing an existing each-series shelf of that name and building a new one otherwise. Books
     * with no series name are left out. Series are ordered with BookshelfDB$2 and the books in
     * each with BookshelfDB$3. The first book of every series becomes the contents of the series
     * shelf.
     */
    public void rebuildEachSeriesShelves() {
        ArrayList allShelves = getShelves();
        ArrayList allShelfBookIds = getVisibleShelfBooks(getAllShelf());
        // Maps name to existing each-series shelf, so a series keeps its shelf across rebuilds.
        HashMap seriesToShelf = new HashMap();
        Iterator shelfIter = allShelves.iterator();
        while (shelfIter.hasNext()) {
            Bookshelf shelf = (Bookshelf) shelfIter.next();
            if (shelf.getShelfType() == Bookshelf$ShelfType.EACH_SERIES_SHELF) {
                seriesToShelf.put(shelf.getName(), shelf);
            }
        }
        ArrayList series = new ArrayList();
        HashMap easeSeriesLM = new HashMap();
        Iterator bookIter = allShelfBookIds.iterator();
        while (bookIter.hasNext()) {
            String bookId = (String) bookIter.next();
            String seriesName = getSeriesName(bookId);
            if(seriesName != null) {
                BookshelfDB$EachSeriesShelfInfo sri = (BookshelfDB$EachSeriesShelfInfo) easeSeriesLM.get(seriesName);
                if (sri == null) {
                    series.add(seriesName);
                    Bookshelf esShelf = (Bookshelf) seriesToShelf.get(seriesName);
                    sri = new BookshelfDB$EachSeriesShelfInfo(seriesName, esShelf);
                    easeSeriesLM.put(seriesName, sri);
                }
                sri.addBook(bookId);
            }
        }

        // Ties keep first-seen order, because Collections.sort is stable.
        Collections.sort(series, new BookshelfDB$2(this));
        ArrayList firstOnLists = new ArrayList();
        ArrayList updatedEachSeriesShelves = new ArrayList();
        Iterator seriesIter = series.iterator();
        while (seriesIter.hasNext()) {
            String key = (String) seriesIter.next();
            BookshelfDB$EachSeriesShelfInfo sri = (BookshelfDB$EachSeriesShelfInfo) easeSeriesLM.get(key);
            Bookshelf shelf = sri.getShelf();
            ArrayList books = sri.getBooks();
            Collections.sort(books, new BookshelfDB$3(this));
            replaceShelfBooks(shelf, books);
            // Each info holds at least one book, since one is added right after the info is
            // created, so get(0) cannot fail.
            firstOnLists.add((String) books.get(0));
            updatedEachSeriesShelves.add(shelf);
        }
        // Each-series shelves whose series has no books left are dropped here. When saving the new
        // shelf set fails, the series shelf is stored empty.
        if (!replaceShelves(updatedEachSeriesShelves)) {
            firstOnLists.clear();
        }
        replaceShelfBooks(getSeriesShelf(), firstOnLists);
    }

    /**
     * Keeps every current shelf that is not an each-series shelf, appends the given shelves, and
     * saves. saveShelves then deletes stored each-series shelves that are not in the given list.
     */
    private boolean replaceShelves(ArrayList shelves) {
        writeLock.lock();
        try {
            ArrayList currentShelves = getShelves();
            ArrayList replaced = new ArrayList();
            Iterator iter = currentShelves.iterator();
            while (iter.hasNext()) {
                Bookshelf shelf = (Bookshelf) iter.next();
                if (shelf.getShelfType() != Bookshelf$ShelfType.EACH_SERIES_SHELF) {
                    replaced.add(shelf);
                }

            }
            Iterator iter2 = shelves.iterator();
            while (iter2.hasNext()) {
                Bookshelf shelf = (Bookshelf) iter2.next();
                replaced.add(shelf);
            }

            return saveShelves(replaced);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Like getAllShelf, but for SERIES_SHELF; throws when none is stored.
     */
    public static Bookshelf getSeriesShelf() {
        ArrayList shelves = loadShelves();
        for (int i = 0; i < shelves.size(); i++) {
            if (((Bookshelf) shelves.get(i)).getShelfType() == Bookshelf$ShelfType.SERIES_SHELF) {
                return (Bookshelf) shelves.get(i);
            }
        }

        throw new IllegalStateException("BookshelfDB: Series shelf dose not exist!!");

    }

    /**
     * Returns a position in the sorted list; since sortShelves puts the all shelf first, this is 0
     * whenever it exists.
     */
    public static int getAllShelfIndex() {
        ArrayList shelves = getShelves();
        for (int i = 0; i < shelves.size(); i++) {
            if (((Bookshelf) shelves.get(i)).getShelfType() == Bookshelf$ShelfType.ALL_SHELF) {
                return i;
            }
        }
        throw new IllegalStateException("BookshelfDB: Main shelf dose not exist!!");
    }

    /**
     * With the all shelf present the series shelf sits at index 1, otherwise at 0.
     */
    public static int getSeriesShelfIndex() {
        ArrayList shelves = getShelves();
        for (int i = 0; i < shelves.size(); i++) {
            if (((Bookshelf) shelves.get(i)).getShelfType() == Bookshelf$ShelfType.SERIES_SHELF) {
                return i;
            }
        }
        throw new IllegalStateException("BookshelfDB: Series shelf dose not exist!!");
    }

    /**
     * Returns the index of the first each-series shelf in display order. With none it returns the
     * list size, the position just past the last shelf; for example, [All, Series, A] gives 3.
     */
    public static int getEachSeriesShelfIndex() {
        int i = 0;
        Iterator shelves = getShelves().iterator();
        while (shelves.hasNext()) {
            Bookshelf shelf = (Bookshelf) shelves.next();
            if (shelf.getShelfType() == Bookshelf$ShelfType.EACH_SERIES_SHELF) {
                return i;
            }
            ++i;
        }

        return i;
    }

    /**
     * Uses the cached series name if set, otherwise the first entry of the book's series tag
     * group, which it then caches. With no such group it returns null and caches nothing, so the
     * lookup repeats on the next call.
     */
    public static String getSeriesName(String contentId) {

        ShelfBookInfo bookInfo = getShelfBookInfo(contentId);
        String seriesName = bookInfo.getSeriesName();
        if (seriesName == null) {
            MGOnlineContentsListItem$TagGroup seriesGroup = ShelfUtils.findSeriesTagGroup(contentId);
            if (seriesGroup != null && seriesGroup.infos != null && seriesGroup.infos.length != 0) {
                seriesName = seriesGroup.infos[0].name;
                bookInfo.setSeriesName(seriesName);
            } else {
                seriesName = null;
            }
        }
        return seriesName;
    }

    /**
     * Lazily fills the cached title from the online contents item; if the item is missing, the
     * title stays null and is looked up again next time. The text and date getters below follow
     * the same pattern.
     */
    public static String getBookTitle(String contentId) {
        ShelfBookInfo bookInfo = getShelfBookInfo(contentId);
        String title = bookInfo.getTitle();
        if (title == null) {
            MGOnlineContentsListItem bookInfo2 = MGContentsManager.getOnlineContentsItem(contentId);
            if (bookInfo2 != null) {
                title = bookInfo2.getTitle();
                bookInfo.setTitle(title);
            }
        }
        return title;
    }

    public static String getBookPublisher(String contentId) {
        ShelfBookInfo bookInfo = getShelfBookInfo(contentId);
        String publisher = bookInfo.getPublisher();
        if (publisher == null) {
            MGOnlineContentsListItem bookInfo2 = MGContentsManager.getOnlineContentsItem(contentId);
            if (bookInfo2 != null) {
                publisher = bookInfo2.getPublisher();
                bookInfo.setPublisher(publisher);
            }
        }
        return publisher;
    }

    /**
     * Maps the online contents type to a category: comic, magazine and none give COMMIC, wallpaper
     * gives WALLPAPER, and novel, bunko and any other type give NOVEL. The result is cached; a
     * missing online item returns null.
     */
    public static BookInfo.Category getBookCategory(String contentId) {
        ShelfBookInfo bookInfo = getShelfBookInfo(contentId);
        BookInfo.Category cate = bookInfo.getCategory();
        if (cate == null) {
            MGOnlineContentsListItem bookInfo2 = MGContentsManager.getOnlineContentsItem(contentId);
            if (bookInfo2 == null) {
                return cate;
            }

            MGOnlineContentsListItem$ContentsType type = bookInfo2.getContentsType();
            switch (type) {
                case comic:
                case magazine:
                case none:
                    cate = BookInfo.Category.COMMIC;
                    break;
                case novel:
                case bunko:
                    cate = BookInfo.Category.NOVEL;
                    break;
                case wallpaper:
                    cate = BookInfo.Category.WALLPAPER;
                    break;
                default:
                    cate = BookInfo.Category.NOVEL;
            }
            bookInfo.setCategory(cate);
        }
        return cate;

    }

    /**
     * -1 marks an order not yet computed. The value from ShelfUtils.getSeriesOrder is cached, and
     * a result of -1 is computed again on the next call.
     */
    public static int getBookOrder(String contentId) {
        ShelfBookInfo bookInfo = getShelfBookInfo(contentId);
        int order = bookInfo.getBookOrder();
        if (order == -1) {
            order = ShelfUtils.getSeriesOrder(contentId);
            bookInfo.setBookOrder(order);
        }
        return order;
    }

    public static String getBookSummary(String contentId) {
        ShelfBookInfo bookInfo = getShelfBookInfo(contentId);
        String summary = bookInfo.getSummary();
        if (summary == null) {
            MGOnlineContentsListItem bookInfo2 = MGContentsManager.getOnlineContentsItem(contentId);
            if (bookInfo2 != null) {
                summary = bookInfo2.getSummary();
                bookInfo.setSummary(summary);
            }
        }
        return summary;
    }

    public static String getBookAuthor(String contentId) {
        ShelfBookInfo bookInfo = getShelfBookInfo(contentId);
        String auther = bookInfo.getAuthor();
        if (auther == null) {
            MGOnlineContentsListItem bookInfo2 = MGContentsManager.getOnlineContentsItem(contentId);
            if (bookInfo2 != null) {
                auther = bookInfo2.getCreator();
                bookInfo.setAuthor(auther);
            }
        }
        return auther;
    }

    /**
     * The download date comes from the database under the read lock, not from the online list; a
     * null date stays uncached.
     */
    public static Date getBookDate(String contentId) {
        ShelfBookInfo bookInfo = getShelfBookInfo(contentId);
        Date bookDate = bookInfo.getDownloadDate();
        if (bookDate == null) {
            readLock.lock();
            try {
                bookDate = databaseManager.getDownloadDate(contentId);
            } finally {
                readLock.unlock();
            }
            bookInfo.setDownloadDate(bookDate);
        }
        return bookDate;
    }

    /**
     * The path here and the code below are both taken from ShelfUtils.getSeriesId.
     */
    public static String getBookPath(String contentId) {
        ShelfBookInfo bookInfo = getShelfBookInfo(contentId);
        String bookPath = bookInfo.getBookPath();
        if (bookPath == null) {

            bookPath = ShelfUtils.getSeriesId(contentId);
            bookInfo.setBookPath(bookPath);
        }
        return bookPath;
    }

    public static String getBookCode(String contentId) {
        ShelfBookInfo bookInfo = getShelfBookInfo(contentId);
        String bookCode = bookInfo.getBookCode();
        if (bookCode == null) {

            bookCode = ShelfUtils.getSeriesId(contentId);
            bookInfo.setBookCode(bookCode);
        }
        return bookCode;
    }

    /**
     * Taken from the online item's createdDate field.
     */
    public static Date getPublishDate(String contentId) {
        ShelfBookInfo bookInfo = getShelfBookInfo(contentId);
        Date publishDate = bookInfo.getPublishDate();
        if (publishDate == null) {
            MGOnlineContentsListItem bookInfo2 = MGContentsManager.getOnlineContentsItem(contentId);
            if (bookInfo2 != null) {
                publishDate = bookInfo2.createdDate;
                bookInfo.setPublishDate(publishDate);
            }
        }
        return publishDate;
    }

    /**
     * Scans the tag groups for the first SERIAL group with infos and takes the count of its first
     * info. If none is found, -1 is stored, which the next call treats as not yet computed, so the
     * scan repeats.
     */
    public static int getSerialNumber(String contentId) {
        ShelfBookInfo bookInfo = getShelfBookInfo(contentId);
        int serialNumber = bookInfo.getSerialNumber();
        if (serialNumber == -1) {
            MGOnlineContentsListItem bookInfo2 = MGContentsManager.getOnlineContentsItem(contentId);
            if (bookInfo2 != null && bookInfo2.tagGroups != null && bookInfo2.tagGroups.length != 0) {
                MGOnlineContentsListItem$TagGroup[] arr = bookInfo2.tagGroups;
                int len = arr.length;

                for (int index = 0; index < len; ++index) {
                    MGOnlineContentsListItem$TagGroup tagGroup = arr[index];
                    if (tagGroup.type == SLIM_CONFIG.TagGroupType.SERIAL
                            && tagGroup.infos != null && tagGroup.infos.length != 0) {
                        serialNumber = tagGroup.infos[0].count;
                        break;
                    }
                }
            }
            bookInfo.setSerialNumber(serialNumber);
        }
        return serialNumber;
    }

    public static int countEachSeriesShelves() {
        int count = 0;
        ArrayList shelves = getShelves();
        Iterator shelfIter = shelves.iterator();
        while (shelfIter.hasNext()) {
            Bookshelf shelf = (Bookshelf) shelfIter.next();
            if (shelf.getShelfType() == Bookshelf$ShelfType.EACH_SERIES_SHELF) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Reads the in-memory map filled by loadCaches; before loadCaches has run, it logs a warning
     * and asks the database directly. A content id absent from the map gives null.
     */
    public static Date getLastOpenDate(String contentId) {
        Date lastOpenDate = null;
        readLock.lock();
        try {
            if (lastOpenDateMap != null) {
                lastOpenDate = (Date) lastOpenDateMap.get(contentId);
            } else {
                Log.w("PUBLIS", "BookshelfDB#getLastOpenDate: last open date cache is null.");
                lastOpenDate = databaseManager.getLastOpenDate(contentId);
            }
        } finally {
            readLock.unlock();
        }
        return lastOpenDate;
    }

    public static MGOnlineContentsListItem getContentsItem(String contentId) {
        return MGContentsManager.getOnlineContentsItem(contentId);
    }

    /**
     * Replaces the finished-reading list, bookmarked content ids and last-open dates under the
     * write lock, so readers holding the read lock wait until all three are in place.
     */
    public static void loadCaches() {
        writeLock.lock();
        try {
            finishReadingList = databaseManager.getFinishedContentIds();
            bookmarkCidList = databaseManager.getBookmarkCidList();
            lastOpenDateMap = databaseManager.getLastOpenDates();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Uses the same cache-or-database fallback as getLastOpenDate, against the finished-reading
     * list.
     */
    public static boolean isFinishReading(String contentId) {
        boolean isFinishReading = false;
        readLock.lock();
        try {
            if (finishReadingList != null) {
                isFinishReading = finishReadingList.contains(contentId);
            } else {
                Log.w("PUBLIS", "BookshelfDB#isFinishReading: mIsFinishReadingList is null.");
                isFinishReading = databaseManager.isFinishReading(contentId);
            }
        } finally {
            readLock.unlock();
        }
        return isFinishReading;
    }

    /**
     * Uses the cached bookmark id list; when it is not loaded, it fetches this book's bookmarks
     * and reports whether any exist.
     */
    public static boolean hasBookmark(String contentId) {
        boolean hasBookmark = false;
        readLock.lock();
        try {
            if (bookmarkCidList != null) {
                hasBookmark = bookmarkCidList.contains(contentId);
            } else {
                Log.w("PUBLIS", "BookshelfDB#hasBookmark: mHasBookmarkCidList is null.");
                ArrayList tmp = new ArrayList();
                databaseManager.getBookmarkList((List) tmp, contentId);
                hasBookmark = !tmp.isEmpty();
            }
        } finally {
            readLock.unlock();
        }
        return hasBookmark;
    }

    /**
     * Used only by getInstance; the collaborators come from the static fields the public
     * constructor sets.
     */
    private BookshelfDB() {
    }

    /**
     * Stores the collaborators in static fields shared by every instance and by the runner
     * classes, and keeps the Resources for loadPresetArrays. This object is not the singleton;
     * getInstance builds its own instance.
     */
    public BookshelfDB(Context context, MGDatabaseManager dbManager, MGPurchaseContentsManager purchaseContentsManager, NetworkConnection networkConnection, BookshelfDB$PresetShelfBuilder builder) {
        resources = context.getResources();
        databaseManager = dbManager;
        BookshelfDB.purchaseContentsManager = purchaseContentsManager;
        BookshelfDB.networkConnection = networkConnection;
        presetShelfBuilder = builder;
        // A new start reads its own database again (a host may start the app twice in one process).
        instance = null;
    }

    /**
     * Builds one shelf per preset entry, giving the series shelf sort type NONE and the others
     * ShelfConfig.DEFAULT_SORT_TYPE. It then saves the shelves, marks them changed, and runs the
     * preset builder if any preset exists. The titles and types arrays are indexed by the names
     * index, so they must be at least as long as the names array.
     */
    private static void initializeShelves() {
        ArrayList shelves = new ArrayList();
        for (int i = 0; i < presetShelfNames.length; i++) {
            Bookshelf$SortType sort = ShelfConfig.DEFAULT_SORT_TYPE;
            if (Bookshelf$ShelfType.fromIndex(presetShelfTypes[i]) == Bookshelf$ShelfType.SERIES_SHELF) {
                sort = Bookshelf$SortType.NONE;
            }
            shelves.add(new Bookshelf(null, presetShelfNames[i], presetShelfTitles[i], sort, Bookshelf$ShelfType.fromIndex(presetShelfTypes[i]), instance));
        }
        instance.saveShelves(shelves);
        instance.deleteShelves(shelves);
        if (!shelves.isEmpty() && presetShelfBuilder != null) {
            presetShelfBuilder.build();
        }
    }

    /**
     * Needs the Resources stored by the public constructor; getInstance clears them after creating
     * preset shelves, so this must run between the two.
     */
    public static void loadPresetArrays() {
        // プリセット本棚の名前・タイトル・種別
        presetShelfNames = resources.getStringArray(2131099648);
        presetShelfTitles = resources.getStringArray(2131099649);
        presetShelfTypes = resources.getIntArray(2131099650);
    }

    /**
     * Returns the shared cache entry for a content id. A new entry has null text and date fields
     * and -1 numeric fields, the markers the getters above treat as not yet loaded. Nothing in
     * this class removes entries.
     */
    public static ShelfBookInfo getShelfBookInfo(String contentId) {
        ShelfBookInfo mBookInfo = null;
        if (shelfInfoCache.containsKey(contentId)) {
            mBookInfo = (ShelfBookInfo) shelfInfoCache.get(contentId);
        } else {
            mBookInfo = new ShelfBookInfo();
            mBookInfo.setContentId(contentId);
            mBookInfo.setTitle((String) null);
            mBookInfo.setSubTitle((String) null);
            mBookInfo.setCategory((BookInfo.Category) null);
            mBookInfo.setPurchaseDate((Date) null);
            mBookInfo.setPublishDate((Date) null);
            mBookInfo.setDownloadDate((Date) null);
            mBookInfo.setAuthor(null);
            mBookInfo.setPageCount(-1);
            mBookInfo.setSerialNumber(-1);
            mBookInfo.setPublisher(null);
            mBookInfo.setDownloadState(-1);
            mBookInfo.setBookPath(null);
            mBookInfo.setBookCode(null);
            mBookInfo.setSeriesName(null);
            mBookInfo.setBookOrder(-1);
            shelfInfoCache.put(contentId, mBookInfo);
        }
        return mBookInfo;
    }

    /**
     * Every shelf read goes through here under the read lock; the list comes straight from the
     * database, unsorted.
     */
    private static ArrayList loadShelves() {
        readLock.lock();
        try {
            return databaseManager.getBookshelves();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Groups shelves by type into display order: the all shelf, the series shelf, my shelves, then
     * each-series shelves, keeping input order within each group. Example: [A(my), E(each), All,
     * B(my), S(series)] gives [All, S, A, B, E]. If several all or series shelves are passed, only
     * the last of each is kept, and any type without a case is dropped.
     */
    private static ArrayList sortShelves(ArrayList shelves) {
        Bookshelf allShelf = null;
        Bookshelf seriesShelf = null;
        ArrayList myShelves = new ArrayList();
        ArrayList esShelves = new ArrayList();

        Bookshelf shelf;
        Iterator shelfIter;
        for (shelfIter = shelves.iterator(); shelfIter.hasNext(); ) {
            shelf = (Bookshelf) shelfIter.next();
            switch (shelf.getShelfType()) {
                case ALL_SHELF:
                    allShelf = shelf;
                    break;
                case SERIES_SHELF:
                    seriesShelf = shelf;
                    break;
                case MY_SHELF:
                    myShelves.add(shelf);
                    break;
                case EACH_SERIES_SHELF:
                    esShelves.add(shelf);
            }
        }
        ArrayList ret = new ArrayList();
        if (allShelf != null) {
            ret.add(allShelf);
        }

        if (seriesShelf != null) {
            ret.add(seriesShelf);
        }

        ret.addAll(myShelves);
        ret.addAll(esShelves);
        return ret;
    }

    /**
     * Created lazily by getInstance, which is synchronized on the class.
     */
    private static BookshelfDB instance = null;
    /**
     * Set by the public constructor and read by the static methods and the runner classes;
     * volatile, so other threads see the latest assignment.
     */
    static volatile MGDatabaseManager databaseManager;
    static volatile MGPurchaseContentsManager purchaseContentsManager;
    static volatile NetworkConnection networkConnection;
    /**
     * Held per instance, so observers registered on one instance are not told about changes made
     * through a later one.
     */
    private final DataSetObservable observable = new DataSetObservable();
    private static Resources resources;

    /**
     * Caches filled by loadCaches; while a cache is null, lookups against it fall back to the
     * database.
     */
    private static volatile List finishReadingList;
    private static volatile List bookmarkCidList;
    private static volatile Map lastOpenDateMap;

    private static String[] presetShelfNames;
    private static String[] presetShelfTitles;
    private static int[] presetShelfTypes;
    private static BookshelfDB$PresetShelfBuilder presetShelfBuilder;
    /**
     * Per-content book details shared across threads; see getShelfBookInfo.
     */
    private static final Map shelfInfoCache = new ConcurrentHashMap();

    /**
     * One lock guards all shelf and cache data. Being reentrant, it lets a thread that holds the
     * write lock also take the read lock, but a thread holding only the read lock must not ask for
     * the write lock. That is why the saving runner takes the write lock up front.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    static final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
    static final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
}
