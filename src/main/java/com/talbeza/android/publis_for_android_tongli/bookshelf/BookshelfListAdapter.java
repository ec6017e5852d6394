/*
 * Shows the shelves held in a BookshelfArray as list rows and lets the user check or remove them.
 * The row count covers only MY_SHELF entries, while each row reads its shelf through getShelf,
 * which adds the array's two-entry offset. The edit mode decides which row controls are visible,
 * and the checkbox and remove button change the shared BookshelfArray directly before asking the
 * list to redraw.
 */
package com.talbeza.android.publis_for_android_tongli.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.R;

class BookshelfListAdapter extends BaseAdapter
{
    private final LayoutInflater  inflater;
    private final int             layoutResId;
    final BookshelfArray            array;
    /**
     * Row layout selector read in getView; only 0, 1 and 4 are handled there.
     */
    private int                   mode = 0;
    BookshelfListAdapter$OnRemoveListener removeListener;

    public BookshelfListAdapter(Context context, BookshelfArray array)
    {
        super();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = R.layout.bookshelf_list_item;
        this.array = array;
    }
    
    public final int getEditMode()
    {
        return this.mode;
    }
    
    public final void setEditMode(int mode)
    {
        this.mode = mode;
    }
    
    public final void setOnRemoveListener(BookshelfListAdapter$OnRemoveListener listener)
    {
        this.removeListener = listener;
    }
    
    public final int getCheckedCount()
    {
        return array.countSelected();
    }
    
    @Override
    public int getCount()
    {
        // The row count is the number of MY_SHELF shelves, not the size of the whole list.
        return array.countMyShelves();
    }

    @Override
    public Object getItem(int pos)
    {
        // Row pos maps to list position pos+2 through getShelf.
        return array.getShelf(pos);
    }

    @Override
    public long getItemId(int pos)
    {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (null == view)
        {
            // A recycled row is reused as it is; the listeners are attached again below so that
            // they refer to this pos and not to the row's previous one.
            view = inflater.inflate(layoutResId, null);
        }

        ImageView checkbox = (ImageView)view.findViewById(R.id.bookshelf_item_checkbox);
        TextView name = (TextView)view.findViewById(R.id.bookshelf_item_name);
        TextView description = (TextView)view.findViewById(R.id.bookshelf_item_description);
        ImageView editImage = (ImageView)view.findViewById(R.id.bookshelf_item_edit_image);
        ImageView unselectedImage = (ImageView)view.findViewById(R.id.bookshelf_item_unselected_image);
        Button removeButton = (Button)view.findViewById(R.id.bookshelf_item_remove_button);

        checkbox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bookshelf bookshelf = array.getShelf(pos);
                // Flips the shelf's flag and redraws, which runs getView again so mode 4 swaps the
                // checkbox image and the remove button.
                bookshelf.setSelected(!bookshelf.isSelected());
                BookshelfListAdapter.this.notifyDataSetChanged();
            }
        });
        
        removeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The shelf is removed through the array first; the listener then gets the list
                // position pos+2, not the row number.
                array.removeShelf(pos);
                if (null != removeListener) {
                    removeListener.onRemove(BookshelfArray.offsetOf(pos));
                }
                BookshelfListAdapter.this.notifyDataSetChanged();
            }
        });
        
        Bookshelf bookshelf = array.getShelf(pos);
        name.setText(bookshelf.getName());
        description.setText(bookshelf.getDescription());
        
        // Mode 0 shows only the edit image, and mode 1 hides all four controls. Mode 4 shows the
        // checkbox, with the remove button for a checked shelf and the unselected image for an
        // unchecked one.
        switch (mode) {
        case 0:
            checkbox.setVisibility(View.GONE);
            editImage.setVisibility(View.VISIBLE);
            unselectedImage.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            break;
        case 1:
            checkbox.setVisibility(View.GONE);
            editImage.setVisibility(View.GONE);
            unselectedImage.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            break;
        case 4:
            checkbox.setVisibility(View.VISIBLE);
            if (bookshelf.isSelected())
            {
                checkbox.setBackgroundResource(R.drawable.button_bg_checkbox_on);
                removeButton.setVisibility(View.VISIBLE);
                unselectedImage.setVisibility(View.GONE);
            }
            else
            {
                checkbox.setBackgroundResource(R.drawable.button_bg_checkbox_off);
                removeButton.setVisibility(View.GONE);
                unselectedImage.setVisibility(View.VISIBLE);
            }
            editImage.setVisibility(View.GONE);
            break;
        }
        
        return view;
    }
}
