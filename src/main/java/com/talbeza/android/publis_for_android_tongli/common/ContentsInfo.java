/*
 * Mutable record with public fields for one title, filled through a constructor that takes the
 * stored columns in a fixed positional order. The flags and limits declared after downloadedDate
 * are not constructor parameters: they start at false or -1 and callers assign them directly
 * afterwards. The list fields are raw ArrayList, so their element types are not checked and
 * readers must cast.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.ArrayList;
import java.util.Date;

/**
 * The stored description of one downloaded title (one DOWNLOAD_LIST row): its files, pages,
 * languages, index and daily pages, and the look-inside and permission state.
 */
public class ContentsInfo
{
    public String version;
    public String lastUpdate;
    public String contentsId;
    public String cver;
    public String name;
    public String description;
    public int format;
    public boolean multiLanguage;
    /**
     * The constructor keeps the list reference it is given, so later changes by the caller show
     * here too.
     */
    public ArrayList languages;
    public boolean indexViewEnabled;
    public ArrayList indexViewList;
    public boolean dailyPageEnabled;
    public ArrayList dailyPages;
    public ArrayList dailyIndexes;
    public String coverFileName;
    public String coverSuffix;
    public int orientation;
    public int pageNum;
    public int scrollMode;
    public String imgFileName;
    public String imgSuffix;
    public String textFileName;
    public String textSuffix;
    public String jsonSuffix;
    public int coverType;
    public int mImgW;
    public int mImgH;
    public int lImgW;
    public int lImgH;
    public String copyright;
    public String issuerName;
    public String issuerUrl;
    /**
     * Kept as the given reference; the constructor does not copy the mutable Date.
     */
    public Date downloadedDate;
    /**
     * Not set by the constructor; false until a caller assigns it.
     */
    public boolean lookInside;
    /**
     * -1 until assigned, as the constructor leaves both ends of the permission range untouched.
     */
    public int permissionHead = -1;
    public int permissionTail = -1;
    // Kept in memory only; nothing stored sets them.
    public boolean delayEvaluation;
    public int delayEvaluationStart = -1;
    public int delayEvaluationEnd = -1;
    /**
     * needsUpdate and loopFlag also start false and change only by direct assignment.
     */
    public boolean needsUpdate;
    public boolean loopFlag;

    /**
     * Thirty-three positional parameters with many neighbouring ints and Strings, so swapped
     * arguments, such as mImgW and mImgH, still compile; the order must match exactly.
     */
    public ContentsInfo(String version, String lastUpdate, String contentsId, String cver, String name,
            String description, int format, boolean multiLanguage, ArrayList languages, boolean indexViewEnabled,
            ArrayList indexViewList, boolean dailyPageEnabled, ArrayList dailyPages, ArrayList dailyIndexes,
            String coverFileName, String coverSuffix, int orientation, int pageNum, int scrollMode,
            String imgFileName, String imgSuffix, String textFileName, String textSuffix, String jsonSuffix,
            int coverType, int mImgW, int mImgH, int lImgW, int lImgH, String copyright, String issuerName,
            String issuerUrl, Date downloadedDate) {
        this.version = version;
        this.lastUpdate = lastUpdate;
        this.contentsId = contentsId;
        this.cver = cver;
        this.name = name;
        this.description = description;
        this.format = format;
        this.multiLanguage = multiLanguage;
        this.languages = languages;
        this.indexViewEnabled = indexViewEnabled;
        this.indexViewList = indexViewList;
        this.dailyPageEnabled = dailyPageEnabled;
        this.dailyPages = dailyPages;
        this.dailyIndexes = dailyIndexes;
        this.coverFileName = coverFileName;
        this.coverSuffix = coverSuffix;
        this.orientation = orientation;
        this.pageNum = pageNum;
        this.scrollMode = scrollMode;
        this.imgFileName = imgFileName;
        this.imgSuffix = imgSuffix;
        this.textFileName = textFileName;
        this.textSuffix = textSuffix;
        this.jsonSuffix = jsonSuffix;
        this.coverType = coverType;
        this.mImgW = mImgW;
        this.mImgH = mImgH;
        this.lImgW = lImgW;
        this.lImgH = lImgH;
        this.copyright = copyright;
        this.issuerName = issuerName;
        this.issuerUrl = issuerUrl;
        this.downloadedDate = downloadedDate;
    }
}
