/*
 * Part of the store web API stand-in (see StoreServer): news and web pages, from
 * stubs/server/data/articles/*.txt, pages/ and fonts.txt.
 * - articles/feed.rss (news/RssParserTask): RSS 2.0 of the articles, titles "[type] title",
 *   Last-Modified of the newest article, 304 on an If-Modified-Since not older than it;
 * - articles/<n>.html: one article; app/news.html (store tab web page): the list of articles
 *   and a link to the bundled wallpapers;
 *   app/<name>.html: pages/<name>.html (help page of the Link tab and the store);
 * - Fonts/<name> (viewer/ibunko/DownloadFont): placeholder font files and zips of the exact sizes
 *   DownloadFont checks, listed in fonts.txt; the bytes are zeros, not fonts.
 */
package storeserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Pages {
    private static final Map<String, byte[]> fonts = new ConcurrentHashMap<>();

    private Pages() {
    }

    static boolean handle(StoreServer.Call c) throws IOException {
        if (c.path.equals("articles/feed.rss")) {
            feed(c);
            return true;
        }
        if (c.path.equals("app/news.html")) {
            StringBuilder list = new StringBuilder("<h1>News</h1><ul>");
            for (Map<String, String> a : articles()) {
                list.append("<li><a href=\"").append(link(a)).append("\">").append(html(a.get("title"))).append("</a> ")
                        .append(html(a.get("date"))).append("</li>");
            }
            page(c, "News", list.append("</ul><p><a href=\"com-access-wallpapers://\">Wallpapers</a></p>").toString());
            return true;
        }
        if (c.path.startsWith("articles/") && c.path.endsWith(".html")) {
            String id = c.path.substring("articles/".length(), c.path.length() - ".html".length());
            for (Map<String, String> a : articles()) {
                if (a.get("id").equals(id)) {
                    page(c, a.get("title"), "<h1>" + html(a.get("title")) + "</h1><p>" + html(a.get("date")) + " "
                            + html(a.get("author")) + "</p><p>" + html(a.get("body")).replace("\n\n", "</p><p>") + "</p>");
                    return true;
                }
            }
            return false;
        }
        if (c.path.startsWith("app/")) {
            return c.file(StoreServer.data.resolve("pages").resolve(c.path.substring(4)), "text/html; charset=utf-8");
        }
        if (c.path.startsWith("Fonts/")) {
            byte[] font = font(c.path.substring("Fonts/".length()));
            if (font == null) return false;
            c.reply(200, null, "application/octet-stream", font);
            return true;
        }
        return false;
    }

    /** The articles, newest first; each record gets its "id" (the file name). */
    static List<Map<String, String>> articles() throws IOException {
        List<Map<String, String>> list = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(StoreServer.data.resolve("articles"), "*.txt")) {
            for (Path f : files) {
                Map<String, String> a = StoreServer.record(f);
                a.put("id", f.getFileName().toString().replace(".txt", ""));
                list.add(a);
            }
        }
        list.sort((x, y) -> Long.compare(StoreServer.stamp(y.get("date")), StoreServer.stamp(x.get("date"))));
        return list;
    }

    private static String link(Map<String, String> a) {
        return a.get("link") != null ? a.get("link") : StoreServer.base() + "articles/" + a.get("id") + ".html";
    }

    private static void feed(StoreServer.Call c) throws IOException {
        List<Map<String, String>> articles = articles();
        long newest = articles.isEmpty() ? 0 : StoreServer.stamp(articles.get(0).get("date"));
        if (newest <= StoreServer.httpTime(c.header("If-Modified-Since"))) {
            c.reply(304, null, null, null, "Last-Modified", StoreServer.httpTime(newest));
            return;
        }
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>Store news</title><link>" + StoreServer.base() + "app/news.html</link><description>Store news</description>\n");
        for (Map<String, String> a : articles) {
            rss.append("<item><title>[").append(html(a.get("type"))).append("] ").append(html(a.get("title")))
                    .append("</title><link>").append(html(link(a))).append("</link><description>").append(html(a.get("body")))
                    .append("</description><pubDate>").append(rfc822.format(new Date(StoreServer.stamp(a.get("date")))))
                    .append("</pubDate><author>").append(html(a.get("author"))).append("</author><guid>")
                    .append(html(a.get("id"))).append("</guid></item>\n");
        }
        c.reply(200, null, "application/rss+xml; charset=utf-8", StoreServer.bytes(rss.append("</channel></rss>\n").toString()),
                "Last-Modified", StoreServer.httpTime(newest));
    }

    private static void page(StoreServer.Call c, String title, String body) throws IOException {
        c.reply(200, null, "text/html; charset=utf-8", StoreServer.bytes("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + html(title) + "</title></head><body>" + body + "</body></html>\n"));
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * A line of fonts.txt is "name size [entry:size ...]": a file of that many bytes, or a zip of
     * stored entries of those sizes, padded with its comment to exactly the size.
     */
    private static byte[] font(String name) throws IOException {
        if (fonts.containsKey(name)) return fonts.get(name);
        for (String line : Files.readAllLines(StoreServer.data.resolve("fonts.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (!f[0].equals(name)) continue;
            int size = Integer.parseInt(f[1]);
            byte[] font = new byte[size];
            if (f.length > 2) {
                font = zip(f, "");
                font = zip(f, " ".repeat(size - font.length));
            }
            fonts.put(name, font);
            return font;
        }
        return null;
    }

    private static byte[] zip(String[] f, String comment) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 2; i < f.length; i++) {
                String[] entry = f[i].split(":");
                byte[] bytes = new byte[Integer.parseInt(entry[1])];
                CRC32 crc = new CRC32();
                crc.update(bytes);
                ZipEntry e = new ZipEntry(entry[0]);
                e.setMethod(ZipEntry.STORED);
                e.setSize(bytes.length);
                e.setCompressedSize(bytes.length);
                e.setCrc(crc.getValue());
                zip.putNextEntry(e);
                zip.write(bytes);
                zip.closeEntry();
            }
            zip.setComment(comment);
        }
        return out.toByteArray();
    }
}
