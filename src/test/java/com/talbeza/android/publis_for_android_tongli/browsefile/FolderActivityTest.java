/*
 * Tests the local files screen that is reached from the Settings tab, together with the URL
 * download dialog and the FTP server screen opened from it. openBrowser follows the Settings row
 * to a FolderActivity, and entries reads the list's items in order: ".." first, then folders
 * ending in "/", then files. onDirectoryChanged is called directly to show a chosen folder before
 * acting on it. The FTP tests pick a free port from the OS, start the server with its toggle, and
 * talk raw FTP over sockets, using command for one-line replies and passive for data transfers.
 */
package com.talbeza.android.publis_for_android_tongli.browsefile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talbeza.android.publis_for_android_tongli.AppTestHost;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.bookshelf.ShelfPartSteps;
import com.talbeza.android.publis_for_android_tongli.viewer.ibunko.ReaderActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** "Books on this device" in Settings: the local folders, URL download into them, the FTP screen. */
@RunWith(RobolectricTestRunner.class)
public class FolderActivityTest {
    /**
     * The server's base URL, kept so test URLs can be built by appending a path to it.
     */
    private static String store;

    @BeforeClass
    public static void server() {
        // Started once for the class; its return value is the base that download URLs are built
        // on.
        store = AppTestHost.server();
    }

    private static FolderActivity openBrowser() throws Exception {
        // Goes through the Settings tab and its local-files row, then follows the activity that
        // tap starts.
        Activity settings = ShelfPartSteps.openTab(R.id.tab_strategy_setting);
        ShelfPartSteps.tapRow(settings, settings.getString(R.string.setting_local_files));
        return (FolderActivity) ShelfPartSteps.follow(settings);
    }

    private static List<Object> entries(FolderActivity browser) {
        ListView list = browser.getListView();
        List<Object> names = new ArrayList<Object>();
        // Items are read by position, so their order is checked as well as their names.
        for (int i = 0; i < list.getCount(); i++) {
            names.add(list.getItemAtPosition(i));
        }
        return names;
    }

    @Test
    public void listsBookFoldersAndOpensALocalTextInTheReader() throws Exception {
        FolderActivity browser = openBrowser();
        // Folders carry a trailing slash and ".." comes first; nothing else is in the start
        // folder.
        assertEquals(Arrays.asList("..", "aozora/", "data/", "sample/"), entries(browser));
        File data = new File(browser.getStartFolder(), "data");
        File book = new File(data, "story.txt");
        // A small UTF-8 text file is written straight to disk, and onDirectoryChanged re-reads the
        // folder so it shows.
        Files.write(book.toPath(), "第一章\n吾輩は猫である。\n".getBytes(StandardCharsets.UTF_8));
        browser.onDirectoryChanged(data);
        ListView list = browser.getListView();
        // The file's list position is found by its name, since folders come before it.
        list.performItemClick(null, entries(browser).indexOf("story.txt"), 0);
        // The reader's fonts are not on the device yet: the app offers them first (the negative button downloads).
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Intent reader = null;
        // The reader can only start once the font step has finished, so the check settles and
        // polls up to 10 times.
        for (int i = 0; i < 10 && reader == null; i++) {
            AppTestHost.settle();
            reader = shadowOf(browser.getApplication()).getNextStartedActivity();
        }
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The reader gets the file's full path under the RAW_FILE_FULLPATH extra.
        assertEquals(book.getPath(), reader.getStringExtra("RAW_FILE_FULLPATH"));
    }

    @Test
    public void downloadsAUrlIntoTheShownFolderAndReportsAFailure() throws Exception {
        FolderActivity browser = openBrowser();
        File sample = new File(browser.getStartFolder(), "sample");
        // The download goes into whichever folder is shown, here sample.
        browser.onDirectoryChanged(sample);
        browser.findViewById(R.id.ibunko_url_download_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.url_input)).setText(store + "covers/c001.png");
        dialog.findViewById(R.id.downlaod_button).performClick();
        AppTestHost.settle();
        // The saved file must match the server's file byte for byte and must appear in the
        // refreshed list.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/covers/c001.png").toPath()),
                Files.readAllBytes(new File(sample, "c001.png").toPath()));
        assertTrue(entries(browser).contains("c001.png"));

        browser.findViewById(R.id.ibunko_url_download_button).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.url_input)).setText(store + "covers/none.png");
        dialog.findViewById(R.id.downlaod_button).performClick();
        AppTestHost.settle();
        assertTrue(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertFalse(new File(sample, "none.png").exists());
    }

    @Test
    public void ftpServerStoresListsAndSendsFilesOnlyInsideItsFolder() throws Exception {
        FolderActivity browser = openBrowser();
        File data = new File(browser.getStartFolder(), "data");
        browser.findViewById(R.id.ibunko_ftp_button).performClick();
        FtpServerActivity ftp = (FtpServerActivity) ShelfPartSteps.follow(browser);
        int port;
        // Binding port 0 lets the OS choose a free port; the socket is closed at once so the FTP
        // server can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ftp.portEdit.setText(String.valueOf(port));
        ftp.toggleButton.performClick();
        AppTestHost.settle();
        // serverRunning turns true only after the toggle click and settling.
        assertTrue(ftp.serverRunning);
        try (Socket control = new Socket("127.0.0.1", port)) {
            control.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(control.getOutputStream(), StandardCharsets.UTF_8);
            // FTP codes: 220 greeting, 331 password needed, then 230 logged in, and any password
            // is accepted.
            assertTrue(in.readLine().startsWith("220"));
            assertTrue(command(in, out, "USER reader").startsWith("331"));
            assertTrue(command(in, out, "PASS any").startsWith("230"));
            // CWD into data succeeds with 250, but climbing two levels up from there, or fetching
            // a path outside the root, is refused with 550.
            assertTrue(command(in, out, "CWD data").startsWith("250"));
            assertTrue(command(in, out, "CWD ../..").startsWith("550"));
            assertTrue(command(in, out, "RETR ../../../shared_prefs").startsWith("550"));

            // Closing the data socket ends the upload, and only then does the control line report
            // 226.
            try (Socket transfer = passive(in, out, "STOR up.txt")) {
                transfer.getOutputStream().write("hello ftp".getBytes(StandardCharsets.UTF_8));
            }
            assertTrue(in.readLine().startsWith("226"));
            // The upload lands in data because the session changed into it earlier.
            assertEquals("hello ftp", new String(Files.readAllBytes(new File(data, "up.txt").toPath()), StandardCharsets.UTF_8));

            try (Socket transfer = passive(in, out, "NLST")) {
                // NLST sends one CRLF-ended name per file; up.txt is the only file.
                assertEquals("up.txt\r\n", new String(transfer.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            }
            assertTrue(in.readLine().startsWith("226"));
            try (Socket transfer = passive(in, out, "RETR up.txt")) {
                assertEquals("hello ftp", new String(transfer.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            }
            assertTrue(in.readLine().startsWith("226"));
            assertTrue(command(in, out, "QUIT").startsWith("221"));
        }
        // A second toggle click stops the server.
        ftp.toggleButton.performClick();
        AppTestHost.settle();
        assertFalse(ftp.serverRunning);
    }

    @Test
    public void ftpServerStoppedByLeavingTheScreenIsSwitchedOffOnReturn() throws Exception {
        FolderActivity browser = openBrowser();
        browser.findViewById(R.id.ibunko_ftp_button).performClick();
        // The screen is built from the started intent with a controller, so the test can drive its
        // lifecycle.
        ActivityController<FtpServerActivity> screen = Robolectric.buildActivity(FtpServerActivity.class,
                shadowOf(browser).getNextStartedActivity()).setup();
        FtpServerActivity ftp = screen.get();
        try (ServerSocket free = new ServerSocket(0)) {
            // The port is taken from a socket that closes when the try block ends.
            ftp.portEdit.setText(String.valueOf(free.getLocalPort()));
        }
        ftp.toggleButton.performClick();
        AppTestHost.settle();
        assertTrue(ftp.serverRunning);
        // Leaving the screen stops the server; afterwards the screen is brought back through
        // restart, start and resume.
        screen.pause().stop();
        AppTestHost.settle();
        screen.restart().start().resume();
        // A toggle click after returning must leave the server stopped and the toggle unchecked.
        ftp.toggleButton.performClick();
        AppTestHost.settle();
        assertFalse(ftp.serverRunning);
        assertFalse(ftp.toggleButton.isChecked());
    }

    @Test
    public void ftpServerWithAnEmptyOrOutOfRangePortStaysOff() throws Exception {
        FolderActivity browser = openBrowser();
        browser.findViewById(R.id.ibunko_ftp_button).performClick();
        FtpServerActivity ftp = (FtpServerActivity) ShelfPartSteps.follow(browser);
        // An empty port and 70000, which is above the largest TCP port 65535, both leave the
        // toggle unchecked and the server off.
        for (String port : new String[] { "", "70000" }) {
            ftp.portEdit.setText(port);
            ftp.toggleButton.performClick();
            AppTestHost.settle();
            assertFalse(ftp.toggleButton.isChecked());
            assertFalse(ftp.serverRunning);
        }
    }

    private static String command(BufferedReader in, Writer out, String line) throws Exception {
        // Commands end with CRLF and are flushed at once; exactly one reply line is read, so only
        // one-line replies can be checked.
        out.write(line + "\r\n");
        out.flush();
        return in.readLine();
    }

    /** Opens a passive data connection and sends the command over the control one. */
    private static Socket passive(BufferedReader in, Writer out, String line) throws Exception {
        String reply = command(in, out, "PASV");
        // A PASV reply holds six numbers in brackets; the last two give the port, for example
        // (127,0,0,1,195,80) gives 195 * 256 + 80 = 50000.
        String[] n = reply.substring(reply.indexOf('(') + 1, reply.indexOf(')')).split(",");
        // The host numbers are ignored and the connection goes to 127.0.0.1.
        Socket transfer = new Socket("127.0.0.1", Integer.parseInt(n[4]) * 256 + Integer.parseInt(n[5]));
        // The data connection is opened before the command is sent, and a 150 reply confirms the
        // transfer; the caller reads the 226 after it closes the socket.
        assertTrue(command(in, out, line).startsWith("150"));
        return transfer;
    }
}
