package com.talbeza.android.publis_for_android_tongli.bookshelf;

import com.talbeza.android.ibunko.BookInfo;

public class ShelfBookInfo extends BookInfo {
   private String contentId;
   private String series2;
   private String fileName;
   private int sortIndex;

   /**
    * Returns the value stored by setContentId.
    */
   final String getFilePath() {
      return this.contentId;
   }

   /**
    * Returns the value stored by setSeries2.
    */
   final String deleteTempFile() {
      return this.series2;
   }

   /**
    * Returns the value stored by setFileName.
    */
   final String decodeHtmlFile() {
      return this.fileName;
   }

   /**
    * Returns the value stored by setSortIndex.
    */
   final int extractMainText() {
      return this.sortIndex;
   }

   final void setSortIndex(int value) {
      this.sortIndex = value;
   }

   final void setContentId(String value) {
      this.contentId = value;
   }

   final void setSeries2(String value) {
      this.series2 = value;
   }

   final void setFileName(String value) {
      this.fileName = value;
   }
}
