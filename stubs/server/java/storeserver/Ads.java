/*
 * Part of the store web API stand-in (see StoreServer): the ad server's "ads?f=json&v=1.0&a=..&s=<slot>"
 * (com/talbeza/netad/NetAdRestClient, promotion banners, MGConnectionManager.AD_*_URL), from
 * stubs/server/data/ads.txt (one slot a line: slot|type|url|image|line1|line2|content_id) and
 * the banner images in data/ads/. The answer is netad's JSON ad object; Last-Modified of
 * ads.txt, 304 on a fresh If-Modified-Since; an unknown slot is 404.
 */
package storeserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

final class Ads {
    private Ads() {
    }

    static boolean handle(StoreServer.Call c) throws IOException {
        if (c.path.startsWith("ads/")) return c.file(StoreServer.data.resolve(c.path), "image/png");
        if (!c.path.equals("ads")) return false;
        Path list = StoreServer.data.resolve("ads.txt");
        long modified = Files.getLastModifiedTime(list).toMillis() / 1000 * 1000;
        for (String line : Files.readAllLines(list)) {
            String[] f = line.split("\\|", -1);
            if (f.length < 7 || !f[0].equals(c.p("s"))) continue;
            if (modified <= StoreServer.httpTime(c.header("If-Modified-Since"))) {
                c.reply(304, null, null, null, "Last-Modified", StoreServer.httpTime(modified));
                return true;
            }
            Map<String, Object> ad = new LinkedHashMap<>();
            ad.put("type", f[1]);
            ad.put("url", f[2]);
            Path image = StoreServer.data.resolve("ads").resolve(f[3]);
            if (!f[3].isEmpty() && Files.exists(image)) {
                // "u" is the image version netad compares to decide on a reload.
                ad.put("image_url", StoreServer.base() + "ads/" + f[3] + "?u=" + Files.getLastModifiedTime(image).toMillis() / 1000);
            }
            if (!f[4].isEmpty()) ad.put("line1", f[4]);
            if (!f[5].isEmpty()) ad.put("line2", f[5]);
            if (!f[6].isEmpty()) ad.put("content_id", f[6]);
            ad.put("application", c.p("a")); // the app id the request names
            ad.put("publisher", "store");
            c.reply(200, null, "application/json; charset=utf-8", StoreServer.bytes(Json.write(ad)),
                    "Last-Modified", StoreServer.httpTime(modified));
            return true;
        }
        c.reply(404, null, "text/plain", StoreServer.bytes("no ad for this slot"));
        return true;
    }
}
