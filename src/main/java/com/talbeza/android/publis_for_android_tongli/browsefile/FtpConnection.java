/*
 * Serves one FTP control session on its own thread. run reads CRLF-terminated lines, splits each
 * into command and argument, logs it, and lets only USER, PASS and QUIT through until a PASS has
 * arrived. handle dispatches the other commands, and each path argument goes through resolve,
 * which canonicalises it against root. PASV or PORT stores a pending data endpoint in passive or
 * active. The next transfer uses it up through openData, so each listing or file needs its own
 * PASV or PORT first.
 */
package com.talbeza.android.publis_for_android_tongli.browsefile;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;

/**
 * FtpServer creates and starts one of these for each accepted client. It answers the FTP control
 * exchange (RFC 959) on the client's socket: log in (USER/PASS, any name), PWD, CWD/CDUP, TYPE,
 * PASV or PORT for the data connection, LIST/NLST, RETR, STOR, DELE, MKD and QUIT. Every path
 * stays inside the served folder; the log lines go to the screen as FtpServer code 3.
 */
public class FtpConnection extends Thread {
    private final Socket socket;
    private final File root;
    private final Handler uiHandler;
    /**
     * Starts as root and afterwards holds only canonical folders that resolve accepted.
     */
    private File cwd;
    /**
     * Listener opened by PASV and closed after one accept; null when no passive connection is
     * pending.
     */
    private ServerSocket passive;
    /**
     * Client endpoint from PORT, used by the next transfer and then cleared.
     */
    private InetSocketAddress active;
    /**
     * Assigned at the start of run; reply cannot be used before that.
     */
    private Writer out;

    /**
     * コンストラクタ
     */
    FtpConnection(Socket socket, String rootPath, Handler uiHandler) {
        this.socket = socket;
        this.root = new File(rootPath);
        this.uiHandler = uiHandler;
        this.cwd = root;
    }

    /**
     * A null handler drops the line.
     */
    private void log(String text) {
        if (uiHandler != null) {
            uiHandler.obtainMessage(3, -1, -1, text).sendToTarget();
        }
    }

    /**
     * Each reply ends in CRLF and is flushed at once, so the client sees it before the next
     * blocking read or data transfer.
     */
    private void reply(String line) throws IOException {
        out.write(line + "\r\n");
        out.flush();
    }

    /** The file an argument names, or null when it lies outside the served folder. */
    private File resolve(String arg) throws IOException {
        // An absolute argument is taken below root: with root /books, /a/b.txt names
        // /books/a/b.txt. From cwd /books, ../x canonicalises to /x, which lies outside root and
        // gives null.
        File f = arg.startsWith("/") ? new File(root, arg) : new File(cwd, arg);
        String base = root.getCanonicalPath();
        String path = f.getCanonicalPath();
        // Comparing with base plus the separator keeps a sibling such as /books2 from passing as
        // inside /books. The canonical form also resolves symbolic links before the check.
        return path.equals(base) || path.startsWith(base + File.separator) ? new File(path) : null;
    }

    private String path(File f) throws IOException {
        // Example: root /books and file /books/a/b give /a/b; root itself leaves an empty rest,
        // which is reported as /.
        String rel = f.getCanonicalPath().substring(root.getCanonicalPath().length());
        return rel.length() == 0 ? "/" : rel.replace(File.separatorChar, '/');
    }

    /**
     * A pending PASV takes precedence over PORT. accept waits at most 10 s, and the listener is
     * closed in every case, so a timed-out PASV must be sent again.
     */
    private Socket openData() throws IOException {
        if (passive != null) {
            passive.setSoTimeout(10000);
            try {
                return passive.accept();
            } finally {
                passive.close();
                passive = null;
            }
        }
        if (active == null) {
            throw new IOException("no data connection");
        }
        // Active mode connects with a 10 s timeout and then clears the address, so it is used only
        // once.
        Socket s = new Socket();
        s.connect(active, 10000);
        active = null;
        return s;
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[8192];
        // Copies in 8 KiB chunks until end of stream; neither stream is closed here.
        for (int n; (n = is.read(buf)) != -1; ) {
            os.write(buf, 0, n);
        }
    }

    /** Sends a listing or a file over a new data connection, or receives a file into target. */
    private void transfer(String list, File source, File target) throws IOException {
        // Exactly one of list, source and target is used, checked in that order. The 150 reply
        // goes out before the data connection opens. A failure in openData or the copy skips the
        // 226 reply, and run then answers 451.
        reply("150 Opening data connection");
        Socket data = openData();
        try {
            if (list != null) {
                data.getOutputStream().write(list.getBytes("UTF-8"));
            } else if (source != null) {
                InputStream is = new FileInputStream(source);
                try {
                    copy(is, data.getOutputStream());
                } finally {
                    is.close();
                }
            } else {
                OutputStream os = new FileOutputStream(target);
                try {
                    copy(data.getInputStream(), os);
                } finally {
                    os.close();
                }
            }
        } finally {
            // The data socket is closed before 226 is sent, so the client sees the end of the data
            // first.
            data.close();
        }
        reply("226 Transfer complete");
    }

    /**
     * Builds ls -l style lines with fixed permissions, owner and date, where only the size and
     * name are real; NLST sends bare names. A folder that cannot be listed gives an empty listing.
     */
    private String listing(File dir, boolean namesOnly) {
        StringBuilder sb = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!namesOnly) {
                    sb.append(f.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--").append(" 1 owner group ")
                        .append(f.length()).append(" Jan 01 00:00 ");
                }
                sb.append(f.getName()).append("\r\n");
            }
        }
        return sb.toString();
    }

    private void handle(String cmd, String arg) throws IOException {
        File f;
        if (cmd.equals("SYST")) {
            reply("215 UNIX Type: L8");
        } else if (cmd.equals("TYPE") || cmd.equals("NOOP") || cmd.equals("MODE") || cmd.equals("STRU")) {
            reply("200 OK");
        } else if (cmd.equals("PWD")) {
            reply("257 \"" + path(cwd) + "\"");
        } else if (cmd.equals("CWD") || cmd.equals("CDUP")) {
            // CDUP resolves to ..; at root this canonicalises to root's parent, which resolve
            // rejects, so the client gets 550 and stays at root.
            f = resolve(cmd.equals("CDUP") ? ".." : arg);
            if (f != null && f.isDirectory()) {
                cwd = f;
                reply("250 OK");
            } else {
                reply("550 No such folder");
            }
        } else if (cmd.equals("PASV")) {
            // Port 0 with backlog 1 lets the system pick a free port on the same local address as
            // the control socket.
            passive = new ServerSocket(0, 1, socket.getLocalAddress());
            byte[] a = socket.getLocalAddress() instanceof Inet4Address ? socket.getLocalAddress().getAddress() : new byte[] {127, 0, 0, 1};
            int port = passive.getLocalPort();
            // Example: port 50000 is sent as 195,80, since 195*256+80 = 50000. The & 255 turns
            // signed Java bytes into 0 to 255.
            reply(String.format(Locale.US, "227 Entering Passive Mode (%d,%d,%d,%d,%d,%d)",
                a[0] & 255, a[1] & 255, a[2] & 255, a[3] & 255, port >> 8, port & 255));
        } else if (cmd.equals("PORT")) {
            String[] p = arg.split(",");
            InetSocketAddress target = new InetSocketAddress(p[0] + "." + p[1] + "." + p[2] + "." + p[3],
                Integer.parseInt(p[4].trim()) * 256 + Integer.parseInt(p[5].trim()));
            // Only the control connection's own peer address is accepted as a data target.
            if (!socket.getInetAddress().equals(target.getAddress())) {
                reply("501 Address must be the client's own");
            } else {
                active = target;
                reply("200 PORT OK");
            }
        } else if (cmd.equals("LIST") || cmd.equals("NLST")) {
            // An argument starting with -, such as LIST -la, is taken as flags and lists cwd.
            f = arg.length() == 0 || arg.startsWith("-") ? cwd : resolve(arg);
            if (f == null || !f.isDirectory()) {
                reply("550 No such folder");
            } else {
                transfer(listing(f, cmd.equals("NLST")), null, null);
            }
        } else if (cmd.equals("RETR")) {
            f = resolve(arg);
            if (f == null || !f.isFile()) {
                reply("550 No such file");
            } else {
                transfer(null, f, null);
            }
        } else if (cmd.equals("STOR")) {
            f = resolve(arg);
            // STOR creates a new file or overwrites an existing one; only folders and paths
            // outside root are refused.
            if (f == null || f.isDirectory()) {
                reply("553 Not allowed");
            } else {
                transfer(null, null, f);
            }
        } else if (cmd.equals("DELE")) {
            f = resolve(arg);
            // Only plain files can be deleted; a folder gets 550.
            reply(f != null && f.isFile() && f.delete() ? "250 Deleted" : "550 Not deleted");
        } else if (cmd.equals("MKD")) {
            f = resolve(arg);
            // mkdir creates one level only, so a missing parent or an existing name gives 550.
            reply(f != null && f.mkdir() ? "257 \"" + path(f) + "\" created" : "550 Not created");
        } else {
            reply("502 Not implemented");
        }
    }

    @Override
    public void run() {
        try {
            // Both directions use UTF-8, so non-ASCII file names travel as UTF-8.
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            reply("220 Ready");
            boolean loggedIn = false;
            // readLine strips the line end and returns null once the client closes, which ends the
            // loop.
            for (String line; (line = in.readLine()) != null; ) {
                int sp = line.indexOf(' ');
                // Example: "retr a b.txt" gives command RETR and argument "a b.txt", because only
                // the first space splits and the argument is trimmed.
                String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase(Locale.US);
                String arg = sp < 0 ? "" : line.substring(sp + 1).trim();
                log(cmd.equals("PASS") ? "PASS ****" : line);
                if (cmd.equals("USER")) {
                    reply("331 Password required");
                } else if (cmd.equals("PASS")) {
                    // Any password is accepted, even without a prior USER.
                    loggedIn = true;
                    reply("230 Logged in");
                } else if (cmd.equals("QUIT")) {
                    reply("221 Bye");
                    break;
                } else if (!loggedIn) {
                    reply("530 Not logged in");
                } else {
                    // An IOException from a command, such as a data timeout, answers 451 and keeps
                    // the session open; a RuntimeException from a bad argument answers 501.
                    try {
                        handle(cmd, arg);
                    } catch (IOException e) {
                        reply("451 " + e.getMessage());
                    } catch (RuntimeException e) {
                        reply("501 Bad argument");
                    }
                }
            }
        } catch (IOException e) {
            // Also reached when a reply cannot be written after the client has gone.
            log("Client connection closed: " + e.getMessage());
        } finally {
            try {
                // Closes the control socket and any PASV listener that was never used.
                socket.close();
                if (passive != null) {
                    passive.close();
                }
            } catch (IOException e) {
                log(e.getMessage());
            }
        }
    }
}
