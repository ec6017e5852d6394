/*
 * Static helpers for the bookshelf screens: they keep the current shelf id in Config, map shelf
 * indices to configured ids, size shelf rows, pick placeholder covers, build per-book flag bits
 * and put shelves in display order. The sync methods take content ids whose items are downloaded
 * or match status mask 0x81, skip ones already on the all-shelf, save their dates through
 * MGDatabaseManager, append them to the all-shelf and rebuild the per-series shelves.
 * startShelfUpdate merges the whole contents list into a named shelf on an AsyncTask behind a
 * progress dialog. The series helpers read fields from the first SERIES_SHELF tag of a content
 * item.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.Toast;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.publis_for_android_tongli.common.MGDatabaseManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDownloadManager;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$ContentsStatusCheckable;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$ContentsType;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem$TagGroup;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;
import com.talbeza.android.publis_for_android_tongli.common.SLIM_CONFIG;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ShelfUtils
{
    /**
     * Read under the "CurrentShelfId" key that setCurrentShelfId writes; 0 when nothing is stored.
     */
    static int getCurrentShelfId()
    {
        return Config.getInstance().getInteger("CurrentShelfId", Integer.valueOf(0));
    }

    /**
     * The index wraps modulo the table length, so with three ids an index of 4 picks the id at
     * position 1. A negative index leaves a negative remainder and throws, and a type not listed
     * here gives 0.
     */
    public static int getShelfIdForType(int shelfId, Bookshelf$ShelfType type)
    {
        switch (type)
        {
        case ALL_SHELF:
            return ShelfConfig.allShelfIds[shelfId % ShelfConfig.allShelfIds.length];
        case MY_SHELF:
            return ShelfConfig.myShelfIds[shelfId % ShelfConfig.myShelfIds.length];
        case SERIES_SHELF:
            return ShelfConfig.seriesShelfIds[shelfId % ShelfConfig.seriesShelfIds.length];
        case EACH_SERIES_SHELF:
            return ShelfConfig.eachSeriesShelfIds[shelfId % ShelfConfig.eachSeriesShelfIds.length];
        default:
            break;
        }
        return 0;
    }

    public static int computeShelfHeight(Context context, float baseHeight, int extraDensityPixels)
    {
        Resources resources = context.getResources();
        // The float height is truncated before the pixel sizes are added: 120.7 with a 1-pixel
        // shadow, a 10-pixel shategirl size and extra 5 gives 120 + 1 + 10 + 5 = 136.
        int shelfHeight = (int) baseHeight + resources.getDimensionPixelSize(R.dimen.bookshelf_shadow_size_1dp);
        return shelfHeight + resources.getDimensionPixelSize(R.dimen.bookshelf_shategirl_size) + extraDensityPixels;
    }

    public static int getCoverPlaceholderRes(String bookId)
    {
        int imageId = R.drawable.no_image;

        // An unknown category leaves the default no_image; only WALLPAPER switches to the card
        // placeholder.
        BookInfo.Category category = BookshelfDB.getBookCategory(bookId);
        if (category != null)
        {
            switch (category)
            {
            case WALLPAPER:
                imageId = R.drawable.no_image_card;
                break;

            default:
                break;

            }
        }

        return imageId;
    }

    // bit 2: on the given shelf, bit 1: finished reading, bit 0: has a bookmark
    static int getShelfFlags(String bookId, Bookshelf shelf)
    {
        // Each test adds a distinct bit, so a shelved, bookmarked but unfinished book gives 4 + 1
        // = 5.
        int flags = 0;

        if (shelf.getBookNames().contains(bookId))
        {
            flags += 0x4;
        }

        if (BookshelfDB.isFinishReading(bookId))
        {
            flags += 0x2;
        }

        if (BookshelfDB.hasBookmark(bookId))
        {
            flags += 0x1;
        }

        return flags;
    }

    public static ShelfUtils$Result syncPurchasedContents(MGDatabaseManager databaseManager)
    {
        final List<String> updatedContents = new ArrayList<String>();
        // The runner only collects ids; syncShelfContents below applies them after
        // runContentsListRead returns.
        MGPurchaseContentsManager.runContentsListRead(new MGContentsManager$ContentsListOperationRunner()
        {
            @Override
            public int run(List items)
            {
                for (MGOnlineContentsListItem item : (List<MGOnlineContentsListItem>) items)
                {
                    if (item.checkBoolean(new MGOnlineContentsListItem$ContentsStatusCheckable()
                    {
                        @Override
                        public boolean matches(MGOnlineContentsListItem item)
                        {
                            // The same condition that applyShelfUpdates checks again for each id.
                            return item.isDownloadComplete()  ||  item.matchesStatusMask(0x81);
                        }
                    }))
                    {
                        updatedContents.add(item.contentsId);
                    }
                }

                return 0;
            }
        });

        return ShelfUtils.syncShelfContents(updatedContents, databaseManager);
    }

    /**
     * An id with no online item gives RESULT_NG and leaves the shelf alone; otherwise the single
     * id goes through the same path as a sync.
     */
    public static ShelfUtils$Result addContentToShelf(String contentsId, MGDatabaseManager databaseManager)
    {
        ShelfUtils$Result result = null;

        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        if (item == null)
        {
            result = ShelfUtils$Result.RESULT_NG;
        }
        else
        {
            BookshelfDB.getInstance();
            ArrayList allContentIds = BookshelfDB.getAllShelf().getBookIds();
            List<String> contentsIds = new ArrayList<String>();
            contentsIds.add(contentsId);

            result = applyShelfUpdates(contentsIds, databaseManager, allContentIds);
        }

        return result;
    }

    public static ShelfUtils$Result syncShelfContents(List<String> contentsIds, MGDatabaseManager databaseManager)
    {
        BookshelfDB.getInstance();
        return applyShelfUpdates(contentsIds, databaseManager, BookshelfDB.getAllShelf().getBookIds());
    }

    /**
     * An id qualifies when its item exists, is downloaded or matches status mask 0x81, is not
     * bulk_buying and is not already in allContentIds. The result is RESULT_OK when at least one
     * qualifies and RESULT_OK_NOUPDATE otherwise; this method never returns RESULT_NG.
     */
    private static ShelfUtils$Result applyShelfUpdates(List<String> contentsIds, MGDatabaseManager databaseManager, List allContentIds)
    {
        ShelfUtils$Result result = null;

        ArrayList<Pair<String, Date>> updates = new ArrayList<Pair<String, Date>>();
        Date now = null;

        for (String contentsId : contentsIds)
        {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
            // allContentIds is not updated inside the loop, so an id listed twice in contentsIds
            // qualifies twice.
            if (item != null  &&  (item.isDownloadComplete()  ||  item.matchesStatusMask(0x81))  &&  item.getContentsType() != MGOnlineContentsListItem$ContentsType.bulk_buying  &&  !allContentIds.contains(contentsId))
            {
                // items without a date of their own all share one "now"
                Date date = item.getLastDate();
                if (date == null)
                {
                    if (now == null)
                    {
                        now = new Date();
                    }
                    date = now;
                }
                updates.add(new Pair<String, Date>(contentsId, date));
            }
        }

        // With nothing to add, an empty input returns at once; otherwise the per-series shelves
        // are rebuilt only when the series shelf has no visible books. Both branches report
        // RESULT_OK_NOUPDATE.
        if (updates.size() == 0)
        {
            if (contentsIds.size() == 0)
            {
                result = ShelfUtils$Result.RESULT_OK_NOUPDATE;
            }
            else
            {
                BookshelfDB.getInstance();
                Bookshelf seriesShelf = BookshelfDB.getSeriesShelf();
                if (BookshelfDB.getInstance().getVisibleShelfBooks(seriesShelf).size() > 0)
                {
                    result = ShelfUtils$Result.RESULT_OK_NOUPDATE;
                }
                else
                {
                    BookshelfDB.getInstance().rebuildEachSeriesShelves();
                    result = ShelfUtils$Result.RESULT_OK_NOUPDATE;
                }
            }
        }
        else
        {
            // Dates are saved before the all-shelf is changed.
            databaseManager.saveDownloadDates(updates);
            BookshelfDB.getInstance();
            Bookshelf cachedAllShelf = BookshelfDB.getAllShelf();
            List<String> bookIds = new ArrayList<String>();

            for (Pair<String, Date> update : updates)
            {
                bookIds.add(update.first);
            }

            // The added ids go after the ids already on the all-shelf.
            bookIds.addAll(0, allContentIds);
            // With [a, b] on the all-shelf and updates for c and d, the shelf becomes [a, b, c,
            // d].
            cachedAllShelf.replaceBooks(bookIds);

            BookshelfDB.getInstance().rebuildEachSeriesShelves();

            result = ShelfUtils$Result.RESULT_OK;
        }

        return result;
    }

    /**
     * Builds the display order: ALL_SHELF and SERIES_SHELF in the order ShelfConfig.shelfOrder
     * lists them, then MY_SHELF and then EACH_SERIES_SHELF shelves, each group in input order.
     * With shelfOrder [SERIES_SHELF, ALL_SHELF] and input [my1, all, each1, series, my2] the
     * result is [series, all, my1, my2, each1].
     */
    public static ArrayList sortShelves(ArrayList shelves)
    {
        HashMap specialShelves = new HashMap();
        ArrayList normalShelves = new ArrayList();
        ArrayList eachSeriesShelves = new ArrayList();

        for (Iterator iterator = shelves.iterator(); iterator.hasNext(); )
        {
            Bookshelf shelf = (Bookshelf) iterator.next();
            switch (shelf.getType())
            {
            case ALL_SHELF:
                // The map holds one shelf per special type, so a later ALL_SHELF or SERIES_SHELF
                // replaces an earlier one.
                specialShelves.put(Bookshelf$ShelfType.ALL_SHELF, shelf);
                break;

            case MY_SHELF:
                normalShelves.add(shelf);
                break;

            case SERIES_SHELF:
                specialShelves.put(Bookshelf$ShelfType.SERIES_SHELF, shelf);
                break;

            case EACH_SERIES_SHELF:
                eachSeriesShelves.add(shelf);
                break;
            }
        }


        ArrayList sortedShelves = new ArrayList();
        Bookshelf$ShelfType [] shelfOrder = ShelfConfig.shelfOrder;

        for (int length = shelfOrder.length, i = 0; i < length; i++)
        {
            Bookshelf$ShelfType type = shelfOrder[i];
            Bookshelf shelf = (Bookshelf)specialShelves.get(type);
            // A special shelf whose type is absent from shelfOrder is left out of the result.
            if (shelf != null)
            {
                sortedShelves.add(shelf);
            }
        }

        sortedShelves.addAll(normalShelves);
        sortedShelves.addAll(eachSeriesShelves);

        return sortedShelves;
    }

    /**
     * One flag value per id, in the same order as bookIds.
     */
    static ArrayList getShelfFlagList(ArrayList bookIds, Bookshelf shelf)
    {
        ArrayList flagList = new ArrayList();
        for (Iterator iterator = bookIds.iterator(); iterator.hasNext();) {
            String paramBookId = (String) iterator.next();
            flagList.add(Integer.valueOf(getShelfFlags(paramBookId, shelf)));
        }
        return flagList;
    }

    static void setCurrentShelfId(int shelfId)
    {
        Config.getInstance().setInteger("CurrentShelfId", Integer.valueOf(shelfId));
    }

    /**
     * Returns false with a toast while the purchase contents list is updating; otherwise it starts
     * the task and returns true before the merge has run.
     */
    public static boolean startShelfUpdate(final Activity activity, final String shelfName)
    {
        PBApplication application = (PBApplication)activity.getApplication();
        final MGPurchaseContentsManager manager = application.getPurchaseContentsManager();
        if (manager.isContentsListUpdating())
        {
            Toast.makeText(activity, "process cancelled: store is not prepared yet.", Toast.LENGTH_SHORT).show();
            return false;
        }

        final ProgressDialog dialog = new ProgressDialog(activity);
        MGDialogManager.registerDialog(dialog, activity);

        new AsyncTask()
        {

            @Override
            protected void onProgressUpdate(Object[] values)
            {
                // Each progress update is {done, total}; once the two are equal the dialog
                // switches to the saving message.
                Integer[] progress = (Integer[]) values;
                dialog.setProgress(progress[0].intValue());
                dialog.setMax(progress[1].intValue());
                if (progress[0].equals(progress[1]))
                {
                    dialog.setMessage("save to database…");
                }
            }

            // Runs on the UI thread once doInBackground returns, after the series rebuild.
            protected void onPostExecute(Object result)
            {
                dialog.dismiss();
            }

            protected void onPreExecute()
            {
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Back cannot cancel it, and key presses go to MGDialogManager.shouldConsumeKey.
                dialog.setCancelable(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return MGDialogManager.shouldConsumeKey(keyCode);
                    }
                });
                dialog.setMax(1);
                dialog.setMessage("loading…");
                dialog.show();
            }

            protected Object doInBackground(Object[] params)
            {
                manager.runContentsListRead(new MGContentsManager$ContentsListOperationRunner()
                {

                    @Override
                    public int run(List items)
                    {
                        MGDatabaseManager databaseManager;
                        ArrayList<String> existingContentIds;
                        int listSize;

                        // Total -1 is sent before the list size is read. An empty list then
                        // publishes {0, 0}, which already counts as done and shows the saving
                        // message.
                        publishProgress(new Integer[] {0, -1});
                        listSize = items.size();
                        publishProgress(new Integer[] {0, listSize});
                        databaseManager = application.getDatabaseManager();
                        existingContentIds = databaseManager.getBookshelfContents(shelfName);

                        int index = 0;

                        for (MGOnlineContentsListItem item : (List<MGOnlineContentsListItem>) items)
                        {
                            // Existing ids keep their order and new ids are appended in list
                            // order, so an id already on the shelf is not added twice.
                            if (!existingContentIds.contains(item.getContentsId()))
                            {
                                existingContentIds.add(item.getContentsId());
                            }

                            index++;
                            // Progress is published every 10 items and once more after the loop:
                            // 25 items give 10, 20 and then 25.
                            if (index % 10 == 0)
                            {
                                publishProgress(new Integer[] {index, listSize});
                            }
                        }

                        publishProgress(new Integer[] {index, listSize});
                        databaseManager.saveBookshelfContents(shelfName, existingContentIds);

                        return 0;
                    }

                });

                application.getDatabaseManager();
                // Rebuilt after runContentsListRead returns and before onPostExecute dismisses the
                // dialog.
                BookshelfDB.getInstance().rebuildEachSeriesShelves();
                return null;
            }

        }.execute(new Void[] {});

        return true;
    }

    public static boolean isSelectable(String contentsId, int selectionMode)
    {
        // Any selection mode other than 2, or any shelf other than 0, gives true. Only mode 2 on
        // shelf 0 returns the MGDownloadManager result.
        if (selectionMode != 2  ||  getCurrentShelfId() != 0)
        {
            return true;
        }

        return MGDownloadManager.isDownloadDisabled(contentsId);
    }

    /**
     * Returns the first tag group of type SERIES_SHELF, or null when the item is unknown, has no
     * tag groups or has none of that type.
     */
    static MGOnlineContentsListItem$TagGroup findSeriesTagGroup(String bookId)
    {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(bookId);
        if (item != null  &&  item.tagGroups != null)
        {
            for (MGOnlineContentsListItem$TagGroup tagGroup : item.tagGroups)
            {

                if (tagGroup.type == SLIM_CONFIG.TagGroupType.SERIES_SHELF)
                {
                    return tagGroup;
                }
            }
        }

        return null;
    }

    // a series tag value has at least three fields separated by U+4EA0
    static String getSeriesName(String bookId)
    {
        String seriesName = null;

        MGOnlineContentsListItem$TagGroup seriesTagGroup = findSeriesTagGroup(bookId);
        if (seriesTagGroup != null)
        {
            // Only the first info of the group is read; a value made of A, B and C joined by
            // U+4EA0 yields name A, and the helpers below give id B and extra C.
            String [] seriesParts = seriesTagGroup.infos[0].name.split("\u4ea0");
            // String.split drops trailing empty fields, so a value whose third field is empty has
            // only two parts and yields null.
            if (seriesParts.length >= 3)
            {
                seriesName = seriesParts[0];
            }
        }

        return seriesName;
    }

    public static String getSeriesId(String bookId)
    {
        String seriesId = null;

        MGOnlineContentsListItem$TagGroup seriesTagGroup = findSeriesTagGroup(bookId);
        if (seriesTagGroup == null)
        {
            seriesId = null;
        }
        else
        {
            // Null when the book has no series tag; otherwise the second field of the first info,
            // through parseSeriesId.
            seriesId = parseSeriesId(seriesTagGroup.infos[0].name);
        }

        return seriesId;
    }

    /**
     * Fields after the third are ignored; fewer than three fields give null.
     */
    static String parseSeriesId(String seriesTag)
    {
        String [] seriesParts = seriesTag.split("\u4ea0");
        if (seriesParts.length < 3)
        {
            return null;
        }

        return seriesParts[1];
    }

    /**
     * Same format as parseSeriesId; returns the third field.
     */
    static String parseSeriesExtra(String seriesTag)
    {
        String [] seriesParts = seriesTag.split("\u4ea0");
        if (seriesParts.length < 3)
        {
            return null;
        }

        return seriesParts[2];
    }

    static int getSeriesOrder(String bookId)
    {
        MGOnlineContentsListItem$TagGroup seriesTagGroup = findSeriesTagGroup(bookId);
        // The count of the first info serves as the order within the series; -1 means the book has
        // no series tag.
        return seriesTagGroup == null ? -1 : seriesTagGroup.infos[0].count;
    }
}
