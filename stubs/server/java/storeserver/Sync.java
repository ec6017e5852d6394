/*
 * Part of the store web API stand-in (see StoreServer): shelf and bookmark sync, kept in memory
 * per signed-in account (else per device of the session; 110 without a session).
 * - account_shelf_info/push|pull (sync/contents/bookshelf/BookShelfSyncConnect, in the form of
 *   BookShelfJsonTools): a push replaces the shelf list; a shelf sent with "changed":0 keeps what
 *   the server had. Pull answers {"timestamp","sync_interval","shelves":[full shelves]}.
 * - account_bookmark_info/push|pull (sync/contents/contentsinfo/ContentsInfoSyncConnect): a push
 *   stores each object of "contents" by its "content_id"; pull answers those changed after
 *   LAST_SYNC as {"sync_date","contents"}, or 200 (no update) when there are none.
 */
package storeserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Sync {
    /** BookShelfJsonTools always asks for 600 s. */
    private static final int SYNC_INTERVAL = 600;

    private static final class Shelves {
        long timestamp;
        List<Map<String, Object>> shelves = new ArrayList<>();
    }

    private static final class Mark {
        final Object content;
        final long changed;

        Mark(Object content, long changed) {
            this.content = content;
            this.changed = changed;
        }
    }

    private static final Map<String, Shelves> shelves = new LinkedHashMap<>();
    private static final Map<String, Map<String, Mark>> marks = new LinkedHashMap<>();

    private Sync() {
    }

    static synchronized boolean handle(StoreServer.Call c) throws IOException {
        if (!c.path.startsWith("account_shelf_info/") && !c.path.startsWith("account_bookmark_info/")) return false;
        String user = Accounts.owner(c);
        Object pushed = null;
        if (c.path.endsWith("/push")) {
            try {
                pushed = Json.parse(String.valueOf(c.p("json")));
            } catch (RuntimeException e) {
                pushed = null;
            }
        }
        if (user == null) {
            c.api("110", null);
        } else if (c.path.endsWith("/push") && !(pushed instanceof Map)) {
            c.api("400", null);
        } else if (c.path.equals("account_shelf_info/push")) {
            pushShelves(user, (Map<?, ?>) pushed);
            c.api("000", null);
        } else if (c.path.equals("account_shelf_info/pull")) {
            Shelves state = shelves.getOrDefault(user, new Shelves());
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("timestamp", StoreServer.stamp(state.timestamp));
            body.put("sync_interval", SYNC_INTERVAL);
            body.put("shelves", state.shelves);
            c.api("000", Json.write(body));
        } else if (c.path.equals("account_bookmark_info/push")) {
            Map<String, Mark> mine = marks.computeIfAbsent(user, u -> new LinkedHashMap<>());
            Object list = ((Map<?, ?>) pushed).get("contents");
            for (Object content : list instanceof List ? (List<?>) list : List.of()) {
                Object cid = content instanceof Map ? ((Map<?, ?>) content).get("content_id") : null;
                if (cid != null) mine.put(cid.toString(), new Mark(content, System.currentTimeMillis()));
            }
            c.api("000", null);
        } else if (c.path.equals("account_bookmark_info/pull")) {
            long since = StoreServer.stamp(c.p("LAST_SYNC"));
            List<Object> changed = new ArrayList<>();
            for (Mark mark : marks.getOrDefault(user, Map.of()).values()) {
                if (mark.changed > since) changed.add(mark.content);
            }
            if (changed.isEmpty()) {
                c.api("200", null);
                return true;
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("sync_date", StoreServer.stamp(System.currentTimeMillis()));
            body.put("contents", changed);
            c.api("000", Json.write(body));
        } else {
            return false;
        }
        return true;
    }

    /** The pushed list becomes the account's list; unchanged shelves keep the stored details. */
    private static void pushShelves(String user, Map<?, ?> pushed) {
        Shelves state = shelves.computeIfAbsent(user, u -> new Shelves());
        Map<String, Map<String, Object>> old = new LinkedHashMap<>();
        for (Map<String, Object> shelf : state.shelves) old.put((String) shelf.get("id"), shelf);
        List<Map<String, Object>> next = new ArrayList<>();
        Object list = pushed.get("shelves");
        for (Object o : list instanceof List ? (List<?>) list : List.of()) {
            if (!(o instanceof Map) || ((Map<?, ?>) o).get("id") == null) continue;
            Map<?, ?> shelf = (Map<?, ?>) o;
            String id = shelf.get("id").toString().toUpperCase();
            if ("1".equals(String.valueOf(shelf.get("changed")))) {
                Map<String, Object> kept = new LinkedHashMap<>();
                kept.put("id", id);
                for (String key : new String[] {"name", "description", "type", "sort_mode", "contents"}) {
                    kept.put(key, shelf.get(key) != null ? shelf.get(key) : key.equals("contents") ? List.of() : "");
                }
                next.add(kept);
            } else if (old.containsKey(id)) {
                next.add(old.get(id));
            }
        }
        state.shelves = next;
        state.timestamp = System.currentTimeMillis() / 1000 * 1000;
    }
}
