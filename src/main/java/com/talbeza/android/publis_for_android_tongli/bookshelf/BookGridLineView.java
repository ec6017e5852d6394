/*
 * One row of the bookshelf grid, inflated from a layout that supplies a row container and a
 * search-result view. setup must be called once before anything else, since it caches the display,
 * padding, cell size and child views the other methods use. updateColumnCount then adds or removes
 * cell containers to match how many cells fit the display width. Each container's tag holds its
 * BookItemView, and the per-column setters reach the cell through that tag. The stored line number
 * lets delayed cover loads check whether this recycled row still shows the same line.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;

public class BookGridLineView extends LinearLayout {
	/**
	 * The adapter line this recycled view currently shows, compared by isLineStillBound.
	 */
	private int line;
	private float cellWidth;
	private float cellHeight;
	private float spacing;
	/**
	 * -1 until layoutItem measures the title once. After that, every cell in this row reuses the
	 * first measured height.
	 */
	private int titleHeight = -1;
	private Display display;
	private int padding;
	/**
	 * Starts at 0, so the first updateColumnCount creates every container.
	 */
	private int columnCount = 0;
	private LinearLayout rowContainer;
	private View searchResultView;

	public BookGridLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final synchronized int getLine() {
		return line;
	}
	
	/**
	 * getView内で一度だけ呼び出す。
	 * @param cellWidth セルの幅
	 * @param cellHeight セルの高さ
	 * @param spacing セルごとの表紙画像の間隔
	 */
	public final void setup(float cellWidth, float cellHeight, float spacing) {
		display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		padding = getContext().getResources().getDimensionPixelSize(R.dimen.shelf_grid_padding_width);
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.spacing = spacing;
		rowContainer = (LinearLayout) findViewById(R.id.row);
		rowContainer.setPadding(0, 0, padding, 0);
		searchResultView = findViewById(R.id.search_result);
	}

	public final void layoutItem(int column) {
		BookGridLineView$BookItemView itemView = getBookItemView(column);
		if (itemView != null) {
			// The title toggle reads ShelfState's global shelf type, not the adapter's shelf.
			if (ShelfState.getShelfType() == Bookshelf$ShelfType.SERIES_SHELF) {
				itemView.setTitleVisible(true);
			} else {
				itemView.setTitleVisible(false);
			}
			// タイトルの高さは最初の一度だけ計測する
			if (titleHeight < 0) {
				// A manual measure and layout gives the title view a height before the row is
				// first drawn.
				itemView.measure((int) cellWidth, (int) cellHeight);
				itemView.layout(0, 0, (int) cellWidth, (int) cellHeight);
				titleHeight = ((TextView) itemView.findViewById(R.id.title)).getHeight();
			}

			int h = this.titleHeight;
			
			// Example: cellHeight 260, spacing 20 and titleHeight 30 give a 280-high cell with a
			// bottom margin of 20 - 30 = -10.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) cellWidth, (int) (cellHeight + spacing));
			lp.setMargins(0, 0, 0, (int) spacing - h);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			itemView.setLayoutParams(lp);
		}
	}

	/**
	 * 表示画像領域幅にあわせて表示セル数を更新し、その個数を返す
	 *
	 * @return カラム数
	 */
	public final int updateColumnCount() {
		// 画面幅にあわせてviewを増減する
		int count = (int) ((display.getWidth() - padding) / cellWidth);
		if (columnCount != count) {
			// Growing appends containers after the existing ones. Each starts INVISIBLE until the
			// adapter binds and shows it.
			if (columnCount < count) {
				for (int i = columnCount; i < count; i++) {
					// 横幅を均等化してグリットが等間隔に並ぶようにする
					LinearLayout itemContainer = new LinearLayout(getContext());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.weight = 1;
					itemContainer.setLayoutParams(lp);
					itemContainer.setGravity(Gravity.CENTER_HORIZONTAL);

					View v = new BookGridLineView$BookItemView(getContext());
					LinearLayout.LayoutParams childlp = new LinearLayout.LayoutParams((int) cellWidth, (int) cellHeight);
					childlp.gravity = Gravity.CENTER_HORIZONTAL;
					v.setLayoutParams(childlp);
					// The tag is how getBookItemView, clearItems and the column setters find the
					// cell inside its container.
					itemContainer.setTag(v);
					itemContainer.addView(v);
					itemContainer.setVisibility(View.INVISIBLE);
					rowContainer.addView(itemContainer);
				}
			} else {
				// Shrinking removes containers from the end and releases each one's image with
				// clearImage before detaching it.
				for (int i = columnCount - 1; i >= count; i--) {
					View v = rowContainer.getChildAt(i);
					BookGridLineView$BookItemView itemView = (BookGridLineView$BookItemView) v.getTag();
					itemView.clearImage();
					rowContainer.removeView(v);
				}
			}
			columnCount = count;
		}
		return columnCount;
	}
	
	/**
	 * Returns null for a column at or past the current count.
	 */
	public final View getItemContainer(int column) {
		return rowContainer.getChildAt(column);
	}

	public final BookGridLineView$BookItemView getBookItemView(int column) {
		View v = rowContainer.getChildAt(column);
		return v == null ? null : (BookGridLineView$BookItemView) v.getTag();
	}

	/**
	 * 各コンテナが持つBookItemViewをreleaseし、コンテナを非表示にする
	 */
	public final void clearItems() {
		// Containers stay attached, so columnCount is unchanged and a later bind reuses them.
		int length = rowContainer.getChildCount();
		for (int i = 0; i < length; i++) {
			View container = rowContainer.getChildAt(i);
			BookGridLineView$BookItemView itemView = (BookGridLineView$BookItemView) container.getTag();
			itemView.clearImage();
			itemView.setOnItemClickListener(null);
			container.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * column must be below the current count, because this setter and the other tag setters
	 * without a container check dereference the child directly.
	 */
	public void setContentsId(int column, String contentsId) {
		((BookGridLineView$BookItemView) rowContainer.getChildAt(column).getTag()).setContentsId(contentsId);
	}


	public void setImageBitmap(int column, Bitmap bm) {
		View container = rowContainer.getChildAt(column);
		// Out-of-range columns are ignored, and visibility is left alone.
		if (container != null) {
			((BookGridLineView$BookItemView) container.getTag()).setImageBitmap(bm);
		}
	}

	public void setImageResource(int column, int resourceId) {
		View container = rowContainer.getChildAt(column);
		if (container != null) {
			((BookGridLineView$BookItemView) container.getTag()).setImageResource(resourceId);
			// Unlike setImageBitmap, this also shows the container.
			container.setVisibility(View.VISIBLE);
		}
	}


	public synchronized void setLine(int line) {
		this.line = line;
	}

	public void setOnItemClickListener(int column, BookGridLineView$OnItemClickListener onItemClickListener) {
		((BookGridLineView$BookItemView) rowContainer.getChildAt(column).getTag()).setOnItemClickListener(onItemClickListener);
	}
	
	/**
	 * 検索結果が無い場合のテキストの表示、非表示を切り替える
	 *
	 * @param visible
	 */
	public void setSearchResultNone(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden message takes no space in the row.
		int v = visible ? VISIBLE : GONE;
		searchResultView.setVisibility(v);
	}

	public void setSeriesTitle(int column, String title) {
		((BookGridLineView$BookItemView) rowContainer.getChildAt(column).getTag()).setSeriesTitle(title);
	}

	public void setVisible(int column, boolean visible) {
		View container = rowContainer.getChildAt(column);
		if (container != null) {
			// INVISIBLE keeps an empty cell's slot, so the cells after it stay in their grid
			// positions.
			container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
