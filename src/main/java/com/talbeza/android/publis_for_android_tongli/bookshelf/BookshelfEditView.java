/*
 * Form view for creating or editing a shelf's name and description. setBookshelf must run before a
 * button is pressed: it picks add or update mode, shows the matching button and fills the fields,
 * creating a new MY_SHELF shelf when given null. On a click, onClick trims the name and checks the
 * name and description byte limits. If both pass, it writes the values into the held shelf and
 * tells the listener, with isAdd true for the add button and false for update.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookshelfEditView extends LinearLayout implements View.OnClickListener
{
    private final TextView        titleView;
    private final EditText        nameEdit;
    private final EditText        descriptionEdit;
    private final Button          addButton;
    private final Button          updateButton;
    private Bookshelf             bookshelf;
    private BookshelfEditView$OnEditListener listener;
    /**
     * The last toast shown, kept so the next message can cancel it.
     */
    private Toast                 toast;

    
    public BookshelfEditView(Context context)
    {
        super(context);
        
        // Inflates bookshelf_edit into this layout, so the findViewById calls below search its
        // children.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bookshelf_edit, this);
        titleView = (TextView)  findViewById(R.id.bookshelf_edit_title);
        nameEdit = (EditText)  findViewById(R.id.bookshelf_edit_name);
        descriptionEdit = (EditText)  findViewById(R.id.bookshelf_edit_description);
        addButton = (Button)  findViewById(R.id.bookshelf_edit_add);
        addButton.setOnClickListener(this);
        updateButton = (Button)  findViewById(R.id.bookshelf_edit_update);
        updateButton.setOnClickListener(this);
    }

    
    private void showMessage(int resId)
    {
        // Cancelling the previous toast makes a new error replace it at once rather than wait
        // behind it.
        if (toast != null)
        {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT);
        toast.show();        
    }
    
    /**
     * 編集対象の本棚を設定します(nullの場合は新規の本棚を作成します)
     * @param bookshelf Bookshelf 本棚
     */
    public final void setBookshelf(Bookshelf bookshelf)
    {
        if (null == bookshelf)
        {
            titleView.setText(R.string.bookshelf_add);
            addButton.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.GONE);
            // The null id gives the new shelf a random UUID and the default sort type; nothing
            // here saves it, which is left to the listener.
            this.bookshelf = new Bookshelf(getContext().getString(R.string.bookshelf_add_default_name),
                                           getContext().getString(R.string.bookshelf_add_default_description),
                                           Bookshelf$ShelfType.MY_SHELF,
                                           BookshelfDB.getInstance());
        }
        else
        {
            titleView.setText(R.string.bookshelf_edit);
            addButton.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
            this.bookshelf = bookshelf;
        }
        
        nameEdit.setText(this.bookshelf.getName());
        descriptionEdit.setText(this.bookshelf.getDescription());
        nameEdit.clearFocus();
        descriptionEdit.clearFocus();
        addButton.clearFocus();
        updateButton.clearFocus();
    }
    
    @Override
    public void onClick(View v)
    {
        String name = nameEdit.getText().toString();
        
        // 末尾の空白文字を取り除く
        Matcher m = Pattern.compile("^(.+?)[ \t\n]*$").matcher(name);
        // Drops trailing spaces, tabs and newlines, so "Shelf \t" becomes "Shelf"; an empty string
        // does not match, so it stays empty and fails the next check.
        if (m.find())
        {
            name = m.group(1);
        }
        
        // Checks run in order and stop at the first failure, focusing that field; the 64-byte name
        // limit counts bytes in the platform default charset (UTF-8 on Android), so 22 three-byte
        // characters (66 bytes) fail.
        if (name.length() == 0)
        {
            showMessage(R.string.bookshelf_error_empty_name);
            nameEdit.requestFocus();
        }
        else if (name.getBytes().length > 64)
        {
            // 64バイトを超える名前はエラー
            showMessage(R.string.bookshelf_error_invalid_name);  
            nameEdit.requestFocus();
        }
        else
        {
            String description = descriptionEdit.getText().toString();
            // The description is not trimmed and may be empty; only its byte length, at most 128,
            // is checked.
            if (description.getBytes().length > 128)
            {
                showMessage(R.string.bookshelf_error_invalid_comment);
                descriptionEdit.requestFocus();
            }
            else
            {
                // Both buttons copy the values into the same held shelf object, so an edited shelf
                // is changed in place even when no listener is set.
                switch (v.getId())
                {
                    case R.id.bookshelf_edit_add:
                        bookshelf.setName(name);
                        bookshelf.setDescription(description);
                        if (null != listener)
                        {
                            listener.onEdit(bookshelf, true);
                        }
                        break;
                    case R.id.bookshelf_edit_update:
                        bookshelf.setName(name);
                        bookshelf.setDescription(description);
                        if (null != listener)
                        {
                            listener.onEdit(bookshelf, false);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    /**
     * 編集により本棚の変更が行われたことを通知する機能を設定します.
     * 
     * @param listener BookshelfEditView$OnEditListener
     */
    public void setOnEditListener(BookshelfEditView$OnEditListener listener)
    {
        this.listener = listener;
    }
}
