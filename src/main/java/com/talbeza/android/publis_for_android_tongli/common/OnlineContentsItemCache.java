/*
 * Keeps list items keyed by contentsId in a working map, plus an optional saved snapshot.
 * saveSnapshot moves the items into the snapshot and refills the working map with copies.
 * restoreSaved copies the snapshot back and discardSaved drops it. While a snapshot exists,
 * getItem and the overridden Map methods act on the snapshot. getTotalItem, putItem, clearTotal
 * and totalSize always use the working map.
 */
package com.talbeza.android.publis_for_android_tongli.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class OnlineContentsItemCache implements Map {
    public interface CacheOperator {
        void operate(Map<String, MGOnlineContentsListItem> totalItems, Map<String, MGOnlineContentsListItem> savedItems);
    }

    private final Map totalItems = new HashMap();
    /**
     * null means no snapshot exists.
     */
    private volatile Map savedItems = null;

    private Map activeMap() {
        return hasSavedSnapshot() ? this.savedItems : this.totalItems;
    }

    public final MGOnlineContentsListItem getItem(Object key) {
        return (MGOnlineContentsListItem) activeMap().get(key);
    }

    public final MGOnlineContentsListItem getTotalItem(Object key) {
        return (MGOnlineContentsListItem) this.totalItems.get(key);
    }

    /**
     * Returns the working map's previous value. With updateSaved, it adds to the snapshot only
     * under a new key; for example, with A already saved, putItem(A', true) replaces A only in the
     * working map.
     */
    public final MGOnlineContentsListItem putItem(MGOnlineContentsListItem item, boolean updateSaved) {
        MGOnlineContentsListItem itemReturn = (MGOnlineContentsListItem) this.totalItems.put(item.contentsId, item);
        if (updateSaved && this.savedItems != null && !this.savedItems.containsKey(item.contentsId)) {
            this.savedItems.put(item.contentsId, item);
        }
        return itemReturn;
    }

    public final void clearTotal() {
        this.totalItems.clear();
    }

    public final int totalSize() {
        return this.totalItems.size();
    }

    public final boolean hasSavedSnapshot() {
        return this.savedItems != null;
    }

    public final void operate(CacheOperator operator) {
        // savedItems is passed as null when no snapshot exists.
        operator.operate(this.totalItems, this.savedItems);
    }

    /**
     * Afterwards the snapshot holds the original objects and the working map holds copies, so
     * edits to the working map leave the snapshot alone.
     */
    public final void saveSnapshot() {
        if (this.savedItems == null) {
            this.savedItems = new HashMap();
        } else {
            this.savedItems.clear();
        }
        this.savedItems.putAll(this.totalItems);
        this.totalItems.clear();
        for (String key : (Set<String>) this.savedItems.keySet()) {
            MGOnlineContentsListItem savedItem = (MGOnlineContentsListItem) this.savedItems.get(key);
            this.totalItems.put(key, new MGOnlineContentsListItem(savedItem));
        }
    }

    /**
     * An empty snapshot leaves the working map untouched. The finally block drops the snapshot in
     * every case.
     */
    public final void restoreSaved() {
        try {
            if (this.savedItems != null && !this.savedItems.isEmpty()) {
                this.totalItems.clear();
                this.totalItems.putAll(this.savedItems);
            }
        } finally {
            this.savedItems = null;
        }
    }

    public final void discardSaved() {
        this.savedItems = null;
    }

    @Override
    public void clear() {
        activeMap().clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return activeMap().containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return activeMap().containsValue(value);
    }

    @Override
    public Set entrySet() {
        return activeMap().entrySet();
    }

    @Override
    public Object get(Object key) {
        return getItem(key);
    }

    @Override
    public boolean isEmpty() {
        return activeMap().isEmpty();
    }

    @Override
    public Set keySet() {
        return activeMap().keySet();
    }

    @Override
    public Object put(Object key, Object value) {
        // Unlike putItem, this writes only to the active map, under the given key.
        return (MGOnlineContentsListItem) activeMap().put((String) key, (MGOnlineContentsListItem) value);
    }

    @Override
    public void putAll(Map map) {
        activeMap().putAll(map);
    }

    @Override
    public Object remove(Object key) {
        return (MGOnlineContentsListItem) activeMap().remove(key);
    }

    @Override
    public int size() {
        return activeMap().size();
    }

    @Override
    public Collection values() {
        return activeMap().values();
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append("mTotalOnlineContentsItemList: ");
        buff.append(this.totalItems.keySet().toString());
        buff.append("\n");
        if (this.savedItems != null) {
            buff.append("mSavedOnlineContentsItemList: ");
            buff.append(this.savedItems.keySet().toString());
            buff.append("\n");
        } else {
            buff.append("mSavedOnlineContentsItemList: null\n");
        }
        return buff.toString();
    }
}
