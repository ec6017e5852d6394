/*
 * One grid cell built from the shelf_grid_cell layout, holding cover, icon, badge and title views
 * plus a click area. The click area's handler forwards the current content id to the cell's
 * listener. BookGridLineView creates one cell per column and drives it through the setters.
 * contentsId and the listener are package-visible so the click handler can read them.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;

/**
 * 本棚各アイテムの構成要素を持つクラス
 *
 */
public class BookGridLineView$BookItemView extends RelativeLayout {
	private final ImageView coverView;
	private final ImageView iconView;
	private final ImageView badgeView;
	private final TextView titleView;
	/**
	 * The bitmap last passed to setImageBitmap, kept so that clearImage can recycle it.
	 */
	private Bitmap image;
	/**
	 * Read at tap time; while null, taps are ignored.
	 */
	String contentsId;
	BookGridLineView$OnItemClickListener onItemClickListener;
	private String seriesTitle;

	BookGridLineView$BookItemView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.shelf_grid_cell, this);

		coverView = (ImageView) findViewById(R.id.book_cell_image);
		badgeView = (ImageView) findViewById(R.id.item_badge);
		iconView = (ImageView) findViewById(R.id.cover_icon);
		titleView = (TextView) findViewById(R.id.title);
			
		View v = findViewById(R.id.cell_click_area);
		// The click area is forced visible, so every cell receives taps.
		v.setVisibility(View.VISIBLE);
		v.setOnClickListener(new BookGridLineView$BookItemView$1(this));
	}

	/**
	 * The view is detached from the bitmap before it is recycled. A bitmap given to setImageBitmap
	 * is owned by the cell from then on, because clearImage recycles it.
	 */
	public final void clearImage() {
		coverView.setImageDrawable(null);
		if (image != null) {
			image.recycle();
			image = null;
		}
	}

	/**
	 * タイトルの表示を切り替える
	 *
	 * @param visible
	 */
	public final void setTitleVisible(boolean visible) {
		// INVISIBLE rather than GONE keeps the title's space, so the cell keeps the same layout on
		// every shelf type.
		if (!visible) {
			titleView.setVisibility(View.INVISIBLE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}
	}


	public void setContentsId(String contentsId) {
		this.contentsId = contentsId;
	}

	public void setImageBitmap(Bitmap bm) {
		// Replaces the tracked bitmap without recycling the old one; null clears the tracked
		// bitmap.
		image = bm;
		coverView.setImageBitmap(bm);
	}

	public void setImageResource(int resourceId) {
		// The image field is left as it was, so a later clearImage still recycles the last bitmap
		// set.
		coverView.setImageResource(resourceId);
	}

	public void setOnItemClickListener(BookGridLineView$OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setSeriesTitle(String title) {
		this.seriesTitle = title;
		titleView.setText(this.seriesTitle);
	}

}
