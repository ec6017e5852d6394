/*
 * Holds the shelf-specific fields of one book on top of BookInfo, as plain getters and setters
 * with no checks on null or range. The only setter with a side effect is setContentId, which also
 * writes the inherited book id. Several fields, such as the sort index, serial number and dates,
 * are the values that the shelf's comparators and sorts read through BookshelfDB.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import com.talbeza.android.ibunko.BookInfo;

import java.util.Date;

public class ShelfBookInfo extends BookInfo {
   private String contentId;
   private String series2;
   private String fileName;
   private int sortIndex;
   private String summary, bookPath, bookCode, subTitle;
   private Date downloadDate, publishDate, purchaseDate;
   private int serialNumber, downloadState;

   final String getContentId() {
      return this.contentId;
   }

   /**
    * Returns the value stored by setSeriesName.
    */
   final String getSeriesName() {
      return this.series2;
   }

   /**
    * Despite its name, this returns the stored file name unchanged and parses nothing.
    */
   final String decodeHtmlFile() {
      return this.fileName;
   }

   /**
    * Returns the value stored by setBookOrder.
    */
   final int getBookOrder() {
      return this.sortIndex;
   }

   final void setBookOrder(int value) {
      this.sortIndex = value;
   }

   final void setContentId(String value) {
      this.contentId = value;
      // The inherited book id is written together with the content id, so the two stay equal when
      // set through this method.
      setBookId(value);
   }

   final void setSeriesName(String value) {
      this.series2 = value;
   }

   final void setFileName(String value) {
      this.fileName = value;
   }

   final String getSummary() { return summary; }
   final void setSummary(String value) { summary = value; }
   final String getBookPath() { return bookPath; }
   final void setBookPath(String value) { bookPath = value; }
   final String getBookCode() { return bookCode; }
   final void setBookCode(String value) { bookCode = value; }
   final void setSubTitle(String value) { subTitle = value; }
   final Date getDownloadDate() { return downloadDate; }
   final void setDownloadDate(Date value) { downloadDate = value; }
   final Date getPublishDate() { return publishDate; }
   final void setPublishDate(Date value) { publishDate = value; }
   final void setPurchaseDate(Date value) { purchaseDate = value; }
   final int getSerialNumber() { return serialNumber; }
   final void setSerialNumber(int value) { serialNumber = value; }
   final void setDownloadState(int value) { downloadState = value; }
}
