/*
 * Backs the browse-by list. Each row is a HashMap with the keys TITLE, DIGIT, SORT_TYPE, SECTION
 * and ORG. A row's view shows only TITLE, and the accessor methods read the other keys by
 * position. The constructor seeds fixed rows from string resources with DIGIT -1 and "-1"
 * placeholders. insertSorted then places tag items among these rows by priority, which keeps the
 * list in non-decreasing DIGIT order.
 */
package com.talbeza.android.publis_for_android_tongli.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

class SearchView$SearchByListAdapter extends BaseAdapter {
    final SearchView searchView;
    /**
     * This is a LinkedList, so each get(position) walks the list to reach that HashMap row.
     */
    List items;
    private int loadedCount;
    private int insertedCount;
    
    SearchView$SearchByListAdapter(SearchView view, int[] idArray) {
        super();
        searchView = view;
        items = new LinkedList();
        loadedCount = 0;
        insertedCount = 0;
        for(int i = 0; i < idArray.length; i++) {
            HashMap hashmap = new HashMap();
            hashmap.put("TITLE", view.context.getText(idArray[i]));
            // The -1 keeps the seeded rows ahead of any tag item whose priority is greater than
            // -1.
            hashmap.put("DIGIT", Integer.valueOf(-1));
            hashmap.put("SORT_TYPE", "-1");
            hashmap.put("SECTION", "-1");
            hashmap.put("ORG", "-1");
            loadedCount++;
            items.add(hashmap);
        }
    }

    /**
     * Scans from the last row backwards. A row that equals the item on TITLE, DIGIT and SECTION
     * ends the scan without inserting. Otherwise the first row whose DIGIT is below the item's
     * priority gets the new row right after it, ahead of rows with equal priority. Example: for
     * DIGITs -1, -1, 2, 5 and priority 2, the new row goes in at index 2. If no row qualifies,
     * nothing is added.
     */
    public final boolean insertSorted(SearchView$TagSearchItem item) {
        int i = items.size();
        for(int j = items.size() - 1; j >= 0; j--) {
            HashMap hashmap = (HashMap) items.get(j);
            if(hashmap.get("TITLE").equals(item.tagCode) &&
                hashmap.get("DIGIT").equals(item.priority) &&
                hashmap.get("SECTION").equals(item.groupFlag))
            {
                break;
            }
            if(((Integer)hashmap.get("DIGIT")).compareTo(item.getPriority()) < 0) {
                HashMap hashmap1 = new HashMap();
                hashmap1.put("TITLE", item.getTagCode());
                hashmap1.put("DIGIT", item.getPriority());
                hashmap1.put("SORT_TYPE", item.getGroupCode());
                hashmap1.put("SECTION", item.getGroupFlag());
                hashmap1.put("ORG", item.getRawText());
                items.add(j + 1, hashmap1);
                insertedCount++;
                break;
            }
        }

        // Returns true only when a row was inserted, which shows as a size different from the one
        // taken before the scan.
        return items.size() != i;
    }
    
    public final Integer getDigit(int location) {
        HashMap hashmap = (HashMap)items.get(location);
        return (Integer)hashmap.get("DIGIT");
    }

    public final String getSortType(int location) {
        HashMap hashmap = (HashMap)items.get(location);
        return (String)hashmap.get("SORT_TYPE");
    }
    
    public final String getSection(int location) {
        HashMap hashmap = (HashMap)items.get(location);
        return (String)hashmap.get("SECTION");
    }

    public final String getOrg(int location) {
        HashMap hashmap = (HashMap)items.get(location);
        return (String)hashmap.get("ORG");
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns only the TITLE value, not the whole row map.
     */
    public Object getItem(int position) {
        HashMap hashmap = (HashMap)items.get(position);
        return hashmap.get("TITLE");
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Reuses convertView when the list supplies one and inflates a new row view only when it
        // does not.
        if(convertView == null)
            view = searchView.inflater.inflate(0x7f030055, null);
        else view = convertView;
        TextView textview = (TextView)view.findViewById(0x7f0b01b1);
        HashMap hashmap = (HashMap)items.get(position);
        textview.setText((String)hashmap.get("TITLE"));
        return view;
    }
}
