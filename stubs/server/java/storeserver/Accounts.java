/*
 * Part of the store web API stand-in (see StoreServer): the sign-in stand-in. Devices, accounts
 * and sessions live in memory and answer with the app's result codes (x-mgv-response):
 * users/create, user_sessions/create (common/connect/AuthConnect), the account scenes' calls
 * (preference/AccountAuthConnection), GCM registration (gcm/ConnectRegisteringIdObtainedFromGCM)
 * and the inquiry form (preference/InquiryForm). New passwords go to an outbox, not to mail;
 * so does the link that confirms an address change (v1/email_reset/confirm), which alone makes
 * the new address the account's.
 */
package storeserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Accounts {
    /** Devices one account may hold; one more answers 121 (device limit). */
    private static final int DEVICE_LIMIT = 5;

    static final class Device {
        final String did;
        final String model;
        final long created = System.currentTimeMillis();
        String email;
        String gcmToken;

        Device(String did, String model) {
            this.did = did;
            this.model = model;
        }
    }

    static final class Account {
        String email;
        String password;
        final Set<String> devices = new LinkedHashSet<>();
    }

    static final class Session {
        final String did;
        String email;

        Session(String did, String email) {
            this.did = did;
            this.email = email;
        }
    }

    private static final Map<String, Device> devices = new LinkedHashMap<>();
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    static final Map<String, String> outbox = new ConcurrentHashMap<>();
    /** Address changes waiting for their mail's link: token -> {current address, new address}. */
    private static final Map<String, String[]> emailChanges = new ConcurrentHashMap<>();

    private Accounts() {
    }

    static synchronized String gcmToken(String did) {
        return devices.containsKey(did) ? devices.get(did).gcmToken : null;
    }

    static Session session(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    /** Whose data a call reaches: the session's account, else its device; null without a session. */
    static String owner(StoreServer.Call c) {
        Session s = session(c.sid);
        return s == null ? null : s.email != null ? s.email : s.did;
    }

    static synchronized boolean handle(StoreServer.Call c) throws IOException {
        switch (c.path) {
        case "users/create":
            createUser(c);
            return true;
        case "user_sessions/create":
            createSession(c);
            return true;
        case "v1/email_reset/confirm":
            confirmEmail(c);
            return true;
        case "accounts/create":
        case "accounts/register":
        case "accounts/list_devices":
        case "accounts/unregister":
        case "accounts/destroy":
        case "password_resets/create":
        case "v1/email_reset/create":
        case "inquiries/create_with_name_email":
            if (c.sid == null) {
                c.api("110", null);
            } else {
                account(c);
            }
            return true;
        default:
            if (c.path.startsWith("api4app/v1/users/") && c.path.endsWith("/register_gcm")) {
                registerGcm(c);
                return true;
            }
            return false;
        }
    }

    private static void createUser(StoreServer.Call c) throws IOException {
        String did = c.p("DID");
        if (did == null) {
            c.api("400", null);
            return;
        }
        devices.computeIfAbsent(did, d -> new Device(d, c.p("MODEL") != null ? c.p("MODEL") : "Android"));
        c.api("000", null);
    }

    private static void createSession(StoreServer.Call c) throws IOException {
        String did = c.p("DID");
        String oldDid = c.p("OLDDID");
        if (did == null) {
            c.api("400", null);
            return;
        }
        // A device that changed its id carries the old one with auth_token = SHA-1(did + oldDid).
        if (oldDid != null) {
            if (!StoreServer.sha1Hex(did + oldDid).equalsIgnoreCase(String.valueOf(c.p("auth_token")))) {
                c.api("400", null);
                return;
            }
            Device old = devices.remove(oldDid);
            if (old != null) {
                Device moved = new Device(did, old.model);
                moved.email = old.email;
                devices.put(did, moved);
                if (old.email != null && accounts.containsKey(old.email)) {
                    accounts.get(old.email).devices.remove(oldDid);
                    accounts.get(old.email).devices.add(did);
                }
            }
        }
        Device device = devices.get(did);
        if (device == null) {
            c.api("101", null);
            return;
        }
        String email = c.p("EMAIL");
        if (email != null) {
            Account account = signedIn(c);
            if (account == null) {
                c.api("100", null);
                return;
            }
            if (!bind(account, device)) {
                c.api("121", null);
                return;
            }
        }
        c.sid = StoreServer.token() + StoreServer.token();
        sessions.put(c.sid, new Session(did, email));
        c.api("000", null);
    }

    /** The account named by EMAIL whose password is PIN, or null. */
    private static Account signedIn(StoreServer.Call c) {
        Account account = accounts.get(String.valueOf(c.p("EMAIL")));
        return account != null && account.password.equals(c.p("PIN")) ? account : null;
    }

    private static boolean bind(Account account, Device device) {
        if (!account.devices.contains(device.did)) {
            if (account.devices.size() >= DEVICE_LIMIT) return false;
            if (device.email != null && accounts.containsKey(device.email)) accounts.get(device.email).devices.remove(device.did);
            account.devices.add(device.did);
        }
        device.email = account.email;
        return true;
    }

    private static void unbind(String did) {
        Device device = devices.get(did);
        if (device != null && device.email != null) {
            Account account = accounts.get(device.email);
            if (account != null) account.devices.remove(did);
            device.email = null;
        }
        for (Session s : sessions.values()) if (s.did.equals(did)) s.email = null;
    }

    private static void mail(String to, String text) {
        outbox.put(to, text);
        System.out.println("[store server] mail to " + to + ": " + text);
    }

    private static String newPassword() {
        return StoreServer.token().substring(0, 8);
    }

    private static void account(StoreServer.Call c) throws IOException {
        Session session = session(c.sid);
        Device device = devices.get(session.did);
        String email = c.p("EMAIL");
        Account account = signedIn(c);
        switch (c.path) {
        case "accounts/create":
            if (email == null) {
                c.api("400", null);
            } else if (accounts.containsKey(email)) {
                c.api("104", null);
            } else {
                Account created = new Account();
                created.email = email;
                created.password = newPassword();
                accounts.put(email, created);
                mail(email, "Your store account is ready. Password: " + created.password);
                c.api("001", null);
            }
            return;
        case "accounts/register":
            if (account == null) {
                c.api("100", null);
            } else if (device == null || !bind(account, device)) {
                c.api(device == null ? "101" : "121", null);
            } else {
                c.api("000", null);
            }
            return;
        case "accounts/list_devices":
            if (account == null) {
                c.api("100", null);
                return;
            }
            List<Object> list = new ArrayList<>();
            for (String did : account.devices) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("device_id", did);
                d.put("device_model", devices.get(did).model);
                d.put("created_at", StoreServer.stamp(devices.get(did).created));
                list.add(d);
            }
            c.api("000", Json.write(list));
            return;
        case "accounts/unregister":
            String target = c.p("TARGET_DID");
            if (target == null) {
                c.api("400", null);
            } else if (email != null ? account == null || !account.devices.contains(target)
                    : !StoreServer.sha1Hex(target).equalsIgnoreCase(String.valueOf(c.p("auth_token")))) {
                // With an account: its password and device; forced: auth_token = SHA-1(target).
                c.api("100", null);
            } else {
                unbind(target);
                c.api("000", null);
            }
            return;
        case "accounts/destroy":
            if (account == null) {
                c.api("100", null);
                return;
            }
            for (String did : new ArrayList<>(account.devices)) unbind(did);
            accounts.remove(account.email);
            c.api("000", null);
            return;
        case "password_resets/create":
            Account known = accounts.get(String.valueOf(email));
            if (known == null) {
                c.api("108", null);
                return;
            }
            known.password = newPassword();
            mail(known.email, "Your new store password: " + known.password);
            c.api("000", null);
            return;
        case "v1/email_reset/create":
            Account current = session.email != null ? accounts.get(session.email) : account;
            String newEmail = c.p("NEW_EMAIL");
            if (current == null) {
                c.api("107", null);
            } else if (newEmail == null || accounts.containsKey(newEmail)) {
                c.api("011", null);
            } else {
                String token = StoreServer.token();
                emailChanges.put(token, new String[] {current.email, newEmail});
                mail(newEmail, "Confirm your new store address: " + StoreServer.base() + "v1/email_reset/confirm?TOKEN=" + token);
                c.api("000", null);
            }
            return;
        default: // inquiries/create_with_name_email
            System.out.println("[store server] inquiry from " + session.did + ": " + c.params);
            c.api("000", null);
        }
    }

    /** The link of a change's mail: only now does the account take the new address. */
    private static void confirmEmail(StoreServer.Call c) throws IOException {
        String[] change = emailChanges.remove(String.valueOf(c.p("TOKEN")));
        Account current = change == null ? null : accounts.get(change[0]);
        if (current == null || accounts.containsKey(change[1])) {
            c.reply(404, null, "text/plain", StoreServer.bytes("no such address change"));
            return;
        }
        String newEmail = change[1];
        accounts.remove(current.email);
        for (Device d : devices.values()) if (current.email.equals(d.email)) d.email = newEmail;
        for (Session s : sessions.values()) if (current.email.equals(s.email)) s.email = newEmail;
        current.email = newEmail;
        accounts.put(newEmail, current);
        c.reply(200, null, "text/plain; charset=utf-8", StoreServer.bytes("Your store account now uses this address."));
    }

    private static void registerGcm(StoreServer.Call c) throws IOException {
        String userId = c.path.substring("api4app/v1/users/".length(), c.path.length() - "/register_gcm".length());
        Device device = devices.get(userId);
        if (c.sid == null) {
            c.reply(401, null, "text/plain", StoreServer.bytes("session required"));
        } else if (device == null || c.p("GCM_TOKEN") == null) {
            c.reply(device == null ? 404 : 400, null, "text/plain", StoreServer.bytes("unknown user or no token"));
        } else {
            device.gcmToken = c.p("GCM_TOKEN");
            c.api("000", null);
        }
    }
}
