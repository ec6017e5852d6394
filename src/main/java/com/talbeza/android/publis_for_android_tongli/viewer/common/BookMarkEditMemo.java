package com.talbeza.android.publis_for_android_tongli.viewer.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;

/**
 * Dialog for editing the memo of a bookmark.
 */
public class BookMarkEditMemo extends Dialog implements View.OnClickListener {
    private BookMarkListItem bookmarkItem; // The bookmark item to modify.
    private boolean isPageBookmark = false;

    private OnBookmarkSaveListener saveListener = null;
    private Button saveButton;
    private EditText memoEditText;
    private Button cancelButton;
    private Button clearButton;
    private int position = -1; // The position in list of the bookmark item to modify.
    private int pageNumber = -1; // The corresponding page number of this bookmark.

    /* 
     * Converts the ASCII digits of the string to full-width digits.
     */
    private static String toFullWidthDigits(String strNum) {
        StringBuilder newStr = new StringBuilder(strNum);
        // Full-width digits are contiguous, like the ASCII ones, so adding this offset maps each
        // digit to its full-width form; "12" becomes "１２" and any other character is left
        // unchanged.
        int diff = '０' - '0';
        for (int i = 0; i < strNum.length(); i++) {
            char num = strNum.charAt(i);
            if ('0' <= num && num <= '9') {
                num += diff;
                newStr.setCharAt(i, num);
            }
        }

        return newStr.toString();
    }

    /** Set the listener responsible for bookmark save event. 
     * @param listener the listener to notify when the bookmark is saved
     */
    public final void setOnBookmarkSaveListener(OnBookmarkSaveListener listener) {
        saveListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            this.dismiss();
	    	return;
		} else if( v == saveButton) {
			// The memo is written to the copy made in the constructor, so the listed item stays
			// unchanged unless the listener applies the copy.
			this.bookmarkItem.setMemo(memoEditText.getText().toString());
	    	// The listener must be set before save is pressed. Its return value decides whether
	    	// the dialog closes; false keeps it open with the typed text.
	    	boolean doDismiss = isPageBookmark ? this.saveListener.save(this.bookmarkItem) : this.saveListener.save(this.bookmarkItem, this.position);
			if (doDismiss) {
		    	this.dismiss();
			}
		} else if (v == clearButton) {
			memoEditText.setText(null);
            return;
		}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903057);
        this.saveButton = (Button)this.findViewById(R.id.mg_edit_memo_save);
        this.saveButton.setOnClickListener(this);
        this.memoEditText = (EditText)this.findViewById(R.id.mg_edit_memo_text);
        TextView title = (TextView)findViewById(android.R.id.title);   
        
        if(isPageBookmark) {
            // A page bookmark is prefilled with a label plus the page number in full-width digits,
            // and any existing memo is ignored.
            this.memoEditText.setText(getContext().getString(2131231035) + toFullWidthDigits(Integer.toString(this.pageNumber)));
            this.saveButton.setText(getContext().getResources().getString(2131231288));
            title.setText(getContext().getResources().getString(2131231147));
        }
        else {
            this.memoEditText.setText(this.bookmarkItem.getMemo());
            this.saveButton.setText(getContext().getResources().getString(2131231152));
            title.setText(getContext().getResources().getString(2131231148));
        }
		
        Window w = this.getWindow();
        // The keyboard stays hidden when the dialog opens, and the window resizes when the
        // keyboard is shown.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
        setCanceledOnTouchOutside(true);
	}

	/**
     * The constructor.
     * 
     * @param context The context of the dialog.
     * @param bookmarkItem The bookmark item to modify.
     * @param position The position in list of the bookmark item to modify.
     * @param pageNumber The corresponding page number of this bookmark.
     */
    public BookMarkEditMemo(Context context, BookMarkListItem bookmarkItem, int position, int pageNumber, boolean isPageBookmark) {

        // The private constructor does not take a position, so it is set here; it stays -1 if the
        // private constructor is used directly.
        this(context, bookmarkItem, pageNumber, isPageBookmark);
    	this.position = position;
        MGDialogManager.registerDialog(this, context);
    }

    /**
     * The constructor.
     * @param context The context of the dialog.
     * @param bookmarkItem The bookmark item to modify.
     * @param pageNumber The corresponding page number of this bookmark.
     */
    private BookMarkEditMemo(Context context, BookMarkListItem bookmarkItem, int pageNumber, boolean isPageBookmark) {
        super(context, android.R.style.Theme_Light_NoTitleBar);

        this.isPageBookmark = isPageBookmark;
        if (this.isPageBookmark)
        {
            // For example, 1234 becomes 234. A negative number stays negative because Java's %
            // keeps the sign, so -1 stays -1.
            this.pageNumber = pageNumber % 1000;/* Keep only the last three digits of the page number. */
        }
        
        // Works on a copy so that edits never touch the caller's item before save. The copy starts
        // unselected.
        this.bookmarkItem = new BookMarkListItem(bookmarkItem);
        MGDialogManager.registerDialog(this, context);
    }
}
