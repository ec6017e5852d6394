/*
 * Part of the store web API stand-in (see StoreServer): a plain stand-in for the few Twitter REST
 * calls twitter4j 2.1.12 makes for twitter/TwitterUtil (StoreServer points twitter4j's URLs here):
 * oauth/request_token, oauth/authorize (a page leading to the callback with a verifier),
 * oauth/access_token (by verifier, or xAuth user name and password), 1/account/verify_credentials
 * and 1/statuses/update. Users, tokens and tweets are kept in memory; signatures are not checked.
 */
package storeserver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Twitter {
    private static final Map<String, String[]> requestTokens = new LinkedHashMap<>(); // token -> secret, callback, verifier
    private static final Map<String, String> accessTokens = new LinkedHashMap<>(); // token -> screen name
    private static final Map<String, String> passwords = new LinkedHashMap<>(); // screen name -> password
    private static final Map<String, String> lastTweet = new LinkedHashMap<>(); // screen name -> text
    private static long ids = 1000;

    private Twitter() {
    }

    static synchronized String lastTweet(String screenName) {
        return lastTweet.get(screenName);
    }

    /** The oauth_* values of the Authorization header and of the parameters. */
    private static Map<String, String> oauth(StoreServer.Call c) {
        Map<String, String> oauth = new LinkedHashMap<>(c.params);
        String header = c.header("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            for (String part : header.substring(6).split(",")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2) oauth.put(kv[0], StoreServer.decode(kv[1].replace("\"", "")));
            }
        }
        return oauth;
    }

    static synchronized boolean handle(StoreServer.Call c) throws IOException {
        Map<String, String> oauth = oauth(c);
        String user = accessTokens.get(String.valueOf(oauth.get("oauth_token")));
        switch (c.path) {
        case "oauth/request_token":
            // Twitter checks the consumer key against a registered application and verifies the
            // request signature, but this stub only needs some oauth_consumer_key to be present,
            // whatever its value.
            if (oauth.get("oauth_consumer_key") == null) {
                text(c, 401, "consumer key required");
                return true;
            }
            String token = "rt" + ++ids;
            String secret = StoreServer.token();
            requestTokens.put(token, new String[] {secret, oauth.get("oauth_callback"), null});
            text(c, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
            return true;
        case "oauth/authorize":
            String[] request = requestTokens.get(String.valueOf(c.p("oauth_token")));
            if (request == null) {
                text(c, 401, "unknown request token");
                return true;
            }
            // Twitter makes the user sign in and approve before it issues a verifier, but here
            // just loading this page with a known request token issues one, and a second load
            // replaces it.
            request[2] = StoreServer.token();
            String back = request[1] == null || request[1].equals("oob") ? null
                    : request[1] + (request[1].contains("?") ? "&" : "?") + "oauth_token=" + c.p("oauth_token") + "&oauth_verifier=" + request[2];
            c.reply(200, null, "text/html; charset=utf-8", StoreServer.bytes("<!DOCTYPE html><html><body><h1>Authorize the app</h1>"
                    + (back == null ? "<p>PIN: " + request[2] + "</p>" : "<p><a href=\"" + Pages.html(back) + "\">Allow</a></p>")
                    + "</body></html>"));
            return true;
        case "oauth/access_token":
            String name = c.p("x_auth_username");
            if (name != null) {
                // xAuth: the first password given for a name becomes that user's password.
                String password = String.valueOf(c.p("x_auth_password"));
                if (!passwords.computeIfAbsent(name, n -> password).equals(password)) name = null;
            } else {
                String[] granted = requestTokens.get(String.valueOf(oauth.get("oauth_token")));
                if (granted != null && granted[2] != null && granted[2].equals(oauth.get("oauth_verifier"))) {
                    requestTokens.remove(oauth.get("oauth_token"));
                    // Twitter answers with the screen name of the account that approved, but here
                    // every verifier grant makes a new readerN user, so two sign-ins never give
                    // the same account.
                    name = "reader" + ++ids;
                }
            }
            if (name == null) {
                text(c, 401, "invalid credentials");
                return true;
            }
            String access = ++ids + "-" + StoreServer.token();
            accessTokens.put(access, name);
            text(c, 200, "oauth_token=" + access + "&oauth_token_secret=" + StoreServer.token() + "&user_id=" + ids + "&screen_name=" + name);
            return true;
        case "1/account/verify_credentials.json":
            if (user == null) {
                text(c, 401, "{\"error\":\"Could not authenticate you.\"}");
            } else {
                c.reply(200, null, "application/json", StoreServer.bytes(Json.write(user(user))));
            }
            return true;
        case "1/statuses/update.json":
            String status = c.p("status");
            if (user == null) {
                text(c, 401, "{\"error\":\"Could not authenticate you.\"}");
            } else if (status == null || status.codePointCount(0, status.length()) > 140 || status.equals(lastTweet.get(user))) {
                text(c, 403, "{\"error\":\"Status is empty, over 140 characters or a duplicate.\"}");
            } else {
                lastTweet.put(user, status);
                Map<String, Object> tweet = new LinkedHashMap<>();
                tweet.put("id", ++ids);
                tweet.put("text", status);
                tweet.put("created_at", now());
                tweet.put("source", "store");
                tweet.put("truncated", false);
                tweet.put("user", user(user));
                c.reply(200, null, "application/json", StoreServer.bytes(Json.write(tweet)));
            }
            return true;
        default:
            return false;
        }
    }

    private static Map<String, Object> user(String name) {
        Map<String, Object> user = new LinkedHashMap<>();
        // Twitter gives an account the same id everywhere, but here the id is the name's hash and
        // need not match the user_id of the access-token reply, and created_at is always the
        // current time.
        user.put("id", Math.abs(name.hashCode()));
        user.put("name", name);
        user.put("screen_name", name);
        user.put("created_at", now());
        user.put("statuses_count", lastTweet.containsKey(name) ? 1 : 0);
        return user;
    }

    private static String now() {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
    }

    private static void text(StoreServer.Call c, int status, String body) throws IOException {
        c.reply(status, null, "text/plain", StoreServer.bytes(body));
    }
}
