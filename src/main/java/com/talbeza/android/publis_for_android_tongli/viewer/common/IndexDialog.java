/*
 * A full-screen, title-less dialog that lists index entries through a BookMarkListAdapter. An
 * IndexListCreater fills the shared items list, and tapping an entry hands it to the adoption
 * listener and closes the dialog. onCreate builds the list once through reloadIndex; afterwards it
 * can be rebuilt with reloadIndex or just redrawn with notifyItemsChanged. Back and the volume
 * keys go to the default dialog handling, and other key presses are reported as handled.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.sync.SyncManager;
import com.talbeza.android.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;

public class IndexDialog extends Dialog
{
	private final BookMarkListAdapter					adapter;
	private ListView									listView;
	private final BookInfo								bookInfo;
	private int											lastKeyCode;
	private final IndexDialog.IndexListCreater			listCreater;
	private final SyncManager							syncManager;
	IndexDialog.OnDoneIndexAdoptionListener				adoptionListener	= null;
	/**
	 * The same list is handed to the adapter and to the creater, so click positions index straight
	 * into it.
	 */
	final ArrayList<BookMarkListItem>					items;

	/**
	 * アイテム選択ダイアログを初期化します
	 * @param context            コンテキストです
	 * @param bookInfo           bookInfoオブジェクトの参照です
	 * @param indexListCreater   項目リストを作成するオブジェクトです
	 */
	public IndexDialog(Context context, BookInfo bookInfo, IndexDialog.IndexListCreater indexListCreater, SyncManager syncManager) {
		super(context, android.R.style.Theme_Light_NoTitleBar);
		this.bookInfo = bookInfo;
		this.listCreater = indexListCreater;
		this.items = new ArrayList<BookMarkListItem>();
		this.syncManager = syncManager;

		adapter = new BookMarkListAdapter(context, 2, bookInfo,
				2130903083, items, syncManager);

		MGDialogManager.registerDialog(this, context);
	}

	/**
	 * リスト項目を更新します
	 */
	public final void reloadIndex() {
		adapter.clearItems();
		// The creater receives this dialog and the shared list; the adapter is notified only after
		// it returns.
		listCreater.createIndexList(this, items);
		adapter.notifyDataSetChanged();
	}

	/**
	 * リスナを設定します
	 * @param l
	 */
	public final void setAdoptionListener(IndexDialog.OnDoneIndexAdoptionListener l) {
		adoptionListener = l;
	}

	/**
	 * リストの表示を更新します
	 */
	public final void notifyItemsChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * ダイアログ生成時処理を実行します
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.index_dialog_layout);

		// The title text is replaced only for the CONTENTS menu type; otherwise the layout's own
		// title stays.
		if (ViewerUtil.getReaderMenuType() == ViewerUtil$ReaderMenuType.CONTENTS) {
			((TextView) findViewById(R.id.bookmarkDialogTitJP)).setText(R.string.reader_menu_item_contents);
		}

		listView = (ListView) findViewById(R.id.bookmarkList);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(itemClickListener);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

		// Runs after the adapter is attached, so the first display already holds the creater's
		// entries.
		reloadIndex();

		adapter.exitSelectMode();

		WindowUtil.setFullScreen(getWindow(), true);
	}

	/**
	 * 画面キーの状態変化を元に処理する
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

		// Every key except the volume keys returns true; Back is also passed to super so the
		// normal dialog Back handling still runs.
		boolean isKeyDone = true;

		// バックキー押下
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			super.onKeyDown(keyCode, keyEvent);
		} else {
			if (keyEvent != null) {
				if ((keyEvent.getRepeatCount() == 0)
						&& (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
					// Only the first, non-repeated press is recorded, so onKeyUp can pair the
					// release with it.
					lastKeyCode = keyCode;
				}
			}

			if ((KeyEvent.KEYCODE_VOLUME_DOWN == keyCode)
					|| (KeyEvent.KEYCODE_VOLUME_UP == keyCode)) {
				isKeyDone = super.onKeyDown(keyCode, keyEvent);
			}
		}
		return isKeyDone;
	}

	/**
	 * キーアップ時の処理を実行します
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {

		boolean isKeyDone = false;

		// バックキー押下
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			super.onKeyUp(keyCode, keyEvent);
		} else {
			// lastKeyCode starts at the int default 0, not -1, until a key has been released once.
			if (-1 != lastKeyCode
					&& keyCode == lastKeyCode
					&& KeyEvent.ACTION_UP == keyEvent.getAction()) {
				isKeyDone = true;
				lastKeyCode = -1;
			}
		}
		// Key-up is always reported as handled, whatever isKeyDone holds.
		return true;
	}

	/**
	 * 項目をクリックした時のリスナ
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
			if (adoptionListener != null) {
				// position is used directly as an index into items, so the adapter must show the
				// entries in list order.
				adoptionListener.onIndexAdopted(items.get(position));
			}
			IndexDialog.this.dismiss();
		}
	};

	/**
	 * 項目リストを作成するインターフェースです
	 */
	public interface IndexListCreater
	{
		public void createIndexList(IndexDialog ridd, List<BookMarkListItem> items);
	}

	/**
	 * 目次項目が選択された際に呼ばれるインターフェース
	 */
	public interface OnDoneIndexAdoptionListener
	{
		public void onIndexAdopted(BookMarkListItem item);
	}
}
