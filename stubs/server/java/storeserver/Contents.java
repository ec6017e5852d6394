/*
 * Part of the store web API stand-in (see StoreServer): the catalogue, built from
 * stubs/server/data/contents/<cid>.txt with covers/ and previews/ beside it.
 * - v1/contents (and contents/list_by_cid): the list ContentsV1Tool parses, paged
 *   (page/per_page, x-mgv-TotalPages), by CID, by tag_group/tags, by FORMATS, with ETag and 304
 *   on If-None-Match (common/connect/ConnectV1Contents, MGPurchaseContentsManager);
 * - user_contents/list (the user's contents, common/connect/UserContentsListConnect): empty,
 *   since nothing is ever paid, unless a test's own call StoreServer.grant gave the user a title;
 * - user_contents/check and look_inside (MGTaskManager check order): for a free title, one
 *   granted to the user, or a sample (look_inside: 1), "000" with the title's order (see order);
 *   for a priced title not owned, 301 (not purchased); no licence or key is ever sent;
 * - contents/next (viewer/common/EndFunction): the next volume of the same serial;
 * - android_checkouts/create|verify (inapp_billing/BillingManager): nonce, then every order of
 *   the receipt answered unpaid (purchaseState 1, canceled);
 * - covers/<cid>.png, previews/<cid>_preview.json and the preview images (store/PreviewRenderer);
 *   an item with "preview: <file>" has that one image as its preview_url instead.
 */
package storeserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class Contents {
    /** Data keys sent as JSON numbers; "available" is a boolean, the rest are strings. */
    private static final Set<String> NUMBERS = Set.of("price", "sort_code", "look_inside");
    private static final Set<Long> nonces = ConcurrentHashMap.newKeySet();
    /** Titles granted by a test's own call: owner -> cid -> when. */
    private static final Map<String, Map<String, Long>> owned = new ConcurrentHashMap<>();

    private Contents() {
    }

    static boolean handle(StoreServer.Call c) throws IOException {
        switch (c.path) {
        case "v1/contents":
        case "contents/list_by_cid":
            list(c);
            return true;
        case "user_contents/list":
            if (c.sid == null) {
                c.api("L06", null);
            } else {
                userContents(c);
            }
            return true;
        case "user_contents/check":
        case "user_contents/look_inside":
            Map<String, String> item = items().get(String.valueOf(c.p("CID")));
            if (c.sid == null) {
                c.api("110", null);
            } else if (item == null || c.path.endsWith("look_inside") && !"1".equals(item.get("look_inside"))) {
                c.reply(item == null ? 404 : 403, null, "text/plain", StoreServer.bytes("no such content or sample"));
            } else if (c.path.endsWith("look_inside") || "0".equals(item.get("price"))
                    || owned.getOrDefault(Accounts.owner(c), Map.of()).containsKey(item.get("content_id"))) {
                c.api("000", order(item));
            } else {
                c.api("301", null);
            }
            return true;
        case "contents/next":
            next(c);
            return true;
        case "android_checkouts/create":
            if (c.sid == null) {
                c.api("110", null);
            } else {
                long nonce = StoreServer.RANDOM.nextLong() & Long.MAX_VALUE;
                nonces.add(nonce);
                c.api("000", null, "Nonce", Long.toString(nonce));
            }
            return true;
        case "android_checkouts/verify":
            verify(c);
            return true;
        default:
            if (c.path.startsWith("previews/") && c.path.endsWith("_preview.json")) {
                String cid = c.path.substring("previews/".length(), c.path.length() - "_preview.json".length());
                List<String> names = previews(cid);
                if (names.isEmpty()) return false;
                c.reply(200, null, "application/json", StoreServer.bytes(Json.write(names)));
                return true;
            }
            return (c.path.startsWith("covers/") || c.path.startsWith("previews/"))
                    && c.file(StoreServer.data.resolve(c.path), "image/png");
        }
    }

    static void grant(String owner, String cid) {
        owned.computeIfAbsent(owner, o -> new ConcurrentHashMap<>()).put(cid, System.currentTimeMillis());
    }

    /**
     * A title's order in the licence form the app reads (MGContentsManager.parseLicense): which
     * title, format and version, but no key and not encrypted, so it is no licence. The app
     * decrypts it first; libmgv's stand-in refuses, and the app refuses the title (-14).
     */
    private static String order(Map<String, String> item) {
        Map<String, Object> agreement = new LinkedHashMap<>();
        agreement.put("content_id", item.get("content_id"));
        agreement.put("content_format", item.get("format"));
        agreement.put("content_version", new BigDecimal(item.get("version")));
        return Json.write(List.of(Map.of("version", "1.0", "agreement", agreement)));
    }

    /** The session owner's granted titles in the form UserContentsJsonTools reads. */
    private static void userContents(StoreServer.Call c) throws IOException {
        Map<String, Map<String, String>> items = items();
        List<Object> mine = new ArrayList<>();
        for (Map.Entry<String, Long> e : owned.getOrDefault(Accounts.owner(c), Map.of()).entrySet()) {
            if (!items.containsKey(e.getKey())) continue;
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("content_id", e.getKey());
            entry.put("available", true);
            entry.put("last_date", StoreServer.stamp(e.getValue()));
            entry.put("version", new BigDecimal(items.get(e.getKey()).get("version")));
            entry.put("related_ids", List.of(e.getKey()));
            // The price paid, which the purchase history shows.
            entry.put("rating", new BigDecimal(items.get(e.getKey()).get("price")));
            mine.add(entry);
        }
        c.api("000", Json.write(Map.of("json_version", "1.0", "contents", mine)));
    }

    /** The catalogue by content id, in file-name order; read anew for each request. */
    static Map<String, Map<String, String>> items() throws IOException {
        Map<String, Map<String, String>> items = new TreeMap<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(StoreServer.data.resolve("contents"), "*.txt")) {
            for (Path f : files) {
                Map<String, String> item = StoreServer.record(f);
                String cid = f.getFileName().toString().replace(".txt", "");
                item.put("content_id", cid);
                items.put(cid, item);
            }
        }
        return items;
    }

    private static List<String> previews(String cid) throws IOException {
        List<String> names = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(StoreServer.data.resolve("previews"), cid + "_p*.png")) {
            for (Path f : files) names.add(f.getFileName().toString());
        }
        names.sort(null);
        return names;
    }

    /** "A=1, B=2" as {A:1, B:2}. */
    private static Map<String, Object> tags(String text) {
        Map<String, Object> tags = new LinkedHashMap<>();
        for (String tag : StoreServer.csv(text)) {
            String[] kv = tag.split("=", 2);
            tags.put(kv[0].trim(), new BigDecimal(kv.length > 1 ? kv[1].trim() : "1"));
        }
        return tags;
    }

    /** One item in the form ContentsV1Tool reads. */
    private static Map<String, Object> toJson(Map<String, String> item) throws IOException {
        Map<String, Object> json = new LinkedHashMap<>();
        Map<String, Object> tags = new LinkedHashMap<>();
        String cid = item.get("content_id");
        for (Map.Entry<String, String> e : item.entrySet()) {
            String key = e.getKey();
            if (key.startsWith("tags.")) {
                tags.put(key.substring(5), tags(e.getValue()));
            } else if (NUMBERS.contains(key)) {
                json.put(key, new BigDecimal(e.getValue()));
            } else if (key.equals("available")) {
                json.put(key, Boolean.valueOf(e.getValue()));
            } else if (!Set.of("format", "version", "body", "preview").contains(key)) {
                json.put(key, e.getValue());
            }
        }
        json.put("latest_versions", Map.of(item.get("format"), new BigDecimal(item.get("version"))));
        json.put("tags", tags);
        Path cover = StoreServer.data.resolve("covers/" + cid + ".png");
        json.put("cover_url", StoreServer.base() + "covers/" + cid + ".png");
        if (Files.exists(cover)) json.put("cover_timestamp", StoreServer.stamp(Files.getLastModifiedTime(cover).toMillis()));
        if (item.containsKey("preview")) {
            json.put("preview_url", StoreServer.base() + "previews/" + item.get("preview"));
        } else if (!previews(cid).isEmpty()) {
            json.put("preview_url", StoreServer.base() + "previews/" + cid + "_preview.json");
        }
        return json;
    }

    private static void list(StoreServer.Call c) throws IOException {
        List<String> cids = StoreServer.csv(c.p("CID"));
        List<String> formats = StoreServer.csv(c.p("FORMATS"));
        String group = c.p("tag_group");
        List<String> wanted = StoreServer.csv(c.p("tags"));
        List<Object> found = new ArrayList<>();
        for (Map<String, String> item : items().values()) {
            String groupTags = group == null ? null : item.get("tags." + group.toLowerCase());
            if (cids != null && !cids.contains(item.get("content_id"))
                    || formats != null && !formats.contains(item.get("format"))
                    || group != null && (groupTags == null || wanted != null && wanted.stream().noneMatch(tags(groupTags)::containsKey))
                    || item.containsKey("tags.hidden_content") && !"1".equals(c.p("include_hidden"))) {
                continue;
            }
            found.add(toJson(item));
        }
        int page = number(c.p("page"));
        int perPage = number(c.p("per_page"));
        int pages = perPage > 0 ? Math.max(1, (found.size() + perPage - 1) / perPage) : 1;
        if (page > 0 && perPage > 0) {
            found = found.subList(Math.min(found.size(), (page - 1) * perPage), Math.min(found.size(), page * perPage));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("json_version", "1.0");
        body.put("contents", found);
        String text = Json.write(body);
        String etag = "\"" + StoreServer.sha1Hex(text).substring(0, 16) + "\"";
        if (etag.equals(c.header("If-None-Match"))) {
            c.reply(304, null, null, null, "ETag", etag);
        } else {
            c.api("000", text, "x-mgv-TotalPages", Integer.toString(pages), "ETag", etag);
        }
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The volume after CID in its serial: "000" with its id, "L08" when there is none. */
    private static void next(StoreServer.Call c) throws IOException {
        Map<String, Map<String, String>> items = items();
        Map<String, String> current = items.get(String.valueOf(c.p("CID")));
        if (current == null) {
            c.reply(404, null, "text/plain", StoreServer.bytes("no such content"));
            return;
        }
        for (Map<String, String> item : items.values()) {
            if (current.get("serial") != null && current.get("serial").equals(item.get("serial"))
                    && number(item.get("volume")) == number(current.get("volume")) + 1) {
                c.reply(200, "000", "text/plain", StoreServer.bytes(item.get("content_id")));
                return;
            }
        }
        c.api("L08", null);
    }

    /**
     * RECEIPT is the market's signed data {"nonce":n,"orders":[{"productId":..}..]}; the nonce
     * must be one this server gave. Each order of a known product is answered unpaid.
     */
    private static void verify(StoreServer.Call c) throws IOException {
        if (c.sid == null) {
            c.api("110", null);
            return;
        }
        Map<?, ?> receipt;
        try {
            receipt = (Map<?, ?>) Json.parse(String.valueOf(c.p("RECEIPT")));
        } catch (RuntimeException e) {
            c.api("400", null);
            return;
        }
        Object nonce = receipt.get("nonce");
        if (!(nonce instanceof BigDecimal) || !nonces.remove(((BigDecimal) nonce).longValue())) {
            c.api("400", null);
            return;
        }
        List<Object> results = new ArrayList<>();
        Object orders = receipt.get("orders");
        for (Object order : orders instanceof List ? (List<?>) orders : List.of()) {
            Object product = order instanceof Map ? ((Map<?, ?>) order).get("productId") : null;
            for (Map<String, String> item : items().values()) {
                if (product != null && product.equals(item.get("android_product_id"))) {
                    Map<String, Object> result = new LinkedHashMap<>();
                    result.put("content_id", item.get("content_id"));
                    result.put("purchaseState", 1);
                    results.add(result);
                }
            }
        }
        c.api("000", Json.write(results));
    }
}
