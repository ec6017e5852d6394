/*
 * Fills one bookshelf cover view using a cover bitmap and the online contents item looked up by
 * contentsId. It sets the cover image and its opacity, shows or hides a download progress bar, and
 * picks the rental icons from bits of iconId. Each step that needs the item logs an error and is
 * skipped when no item is found. On the series shelf, the progress bar and both rental icons end
 * up hidden.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGOnlineContentsListItem;
import com.talbeza.android.publis_for_android_tongli.common.MGPurchaseContentsManager;

public class ImplBookshelfCoverViewRenderer implements BookshelfCoverViewRenderer {
    @Override
    public final void renderCover(View view, Bitmap coverBitmap, String contentsId, BookshelfCoverViewRenderer$ViewType viewType, int iconId) {
        // Looked up once for the three sections below, each of which checks it for null
        // separately.
        MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineContentsItem(contentsId);

        //表示画像セット
        ImageView cover = (ImageView) view.findViewById(R.id.bookshelf_cover_View);
        if (cover == null) {
            Log.e("PUBLIS", "ImplBookCoverViewStateListener:updateCoverView() coverView == null");
        } else {
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // A null bitmap shows the no-image drawable instead.
            if (coverBitmap == null) {
                cover.setImageResource(R.drawable.bookshelf_no_image);
            } else {
                cover.setImageBitmap(coverBitmap);
            }

            if (item == null) {
                Log.e("PUBLIS", "ImplBookCoverViewStateListener:updateCoverView() item == null");
            } else {
                // rentalTime is always hidden here, though its opacity is still set below.
                ImageView rentalTime = (ImageView) view.findViewById(R.id.bookshelf_cover_rental_time);
                rentalTime.setVisibility(View.GONE);

                // Full opacity when item.matchesStatusMask(192) holds or on the series shelf. Otherwise
                // the cover and rental-time view are dimmed to 120 of 255.
                if (item.matchesStatusMask(192) ||
                        (ShelfState.getShelfType() == Bookshelf$ShelfType.SERIES_SHELF)) {
                    //alpha設定
                    rentalTime.setAlpha(255);
                    cover.setAlpha(255);
                } else {
                    //Seriesshelf以外
                    rentalTime.setAlpha(120);
                    cover.setAlpha(120);
                }
            }
        }

        //DL用プログレスバー
        if (item == null) {
            Log.e("PUBLIS", "ImplBookCoverViewStateListener:updateProgressBar() item == null");
        } else {

            ProgressBar ps = (ProgressBar) view.findViewById(R.id.bookshelf_cover_progress_bar);
            if (ps != null) {
                boolean voucher = item.isVoucher();
                //バウチャー
                if (!voucher && item.matchesStatusMask(31)) {
                    if (ShelfState.getShelfType() == Bookshelf$ShelfType.SERIES_SHELF) {
                        ps.setVisibility(View.GONE);
                    } else {
                        ps.setVisibility(View.VISIBLE);
                        ps.setProgress(item.getProgress());
                    }
                } else {
                    ps.setVisibility(View.GONE);
                }
            }
        }

        //アイコン表示
        if (item == null) {
            Log.e("PUBLIS", "ImplBookCoverViewStateListener:updateIcon() item == null");
        } else {

           // The grid rental marker is looked up only for GRID views. Other view types leave
           // rentalIcon null and skip it.
           ImageView rentalIcon=null ;
            if (viewType == BookshelfCoverViewRenderer$ViewType.GRID) {
                rentalIcon = (ImageView) view.findViewById(R.id.bookshelf_grid_type_rental_marker);
            }

            ImageView rentalTypeIcon = (ImageView) view.findViewById(R.id.bookshelf_cover_type_icon);
            //表示・非表示
            int rentalIconVisibility = ((iconId & 4) == 4) ? View.VISIBLE : View.GONE;
            if (rentalIcon != null) {
                rentalIcon.setVisibility(rentalIconVisibility);
                rentalIcon.setImageResource(R.drawable.rental_icon);

            }
            //アイコン貼り付け
            if (rentalTypeIcon != null && (iconId & 2) == 2) {
                if (rentalTypeIcon.getVisibility()!=View.VISIBLE){
                    rentalTypeIcon.setVisibility(View.VISIBLE);

                }
                rentalTypeIcon.setImageResource(R.drawable.column_cover_rental_white);
            } else if (rentalTypeIcon != null && (iconId & 1) == 1) {
                    if (rentalTypeIcon.getVisibility()!=View.VISIBLE){
                        rentalTypeIcon.setVisibility(View.VISIBLE);
                    }
                rentalTypeIcon.setImageResource(R.drawable.column_cover_rental_blue);
            } else if (rentalTypeIcon != null && rentalTypeIcon.getVisibility() != View.INVISIBLE) {
                rentalTypeIcon.setVisibility(View.INVISIBLE);
            }

            // Applied after the iconId bits, so on the series shelf both icons end hidden.
            if (ShelfState.getShelfType() == Bookshelf$ShelfType.SERIES_SHELF) {
                if (rentalIcon != null) {
                    rentalIcon.setVisibility(View.GONE);
                }
                if (rentalTypeIcon != null) {
                 rentalTypeIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
