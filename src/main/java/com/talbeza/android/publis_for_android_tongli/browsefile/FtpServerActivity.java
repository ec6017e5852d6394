/*
 * Screen for starting and stopping FtpServer with a toggle button, a port box that defaults to
 * 2200, the device address and a scrolling log. FtpServer and its connections post to handler:
 * code 1 marks the server running, 2 stopped, 3 adds a log line, and 4 reports a failed start and
 * resets the toggle. Stopping always goes through stopServer, from the toggle, the close button or
 * onStop. serverRunning is made true only by code 1, and clearing it before stopServer keeps
 * onStop and the close button from stopping twice.
 */
package com.talbeza.android.publis_for_android_tongli.browsefile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talbeza.android.publis_for_android_tongli.R;

public class FtpServerActivity extends Activity implements OnClickListener {

    ToggleButton toggleButton;
    EditText portEdit;
    TextView ipText;
    private TextView logView;
    private ScrollView logScroll;

    private Button closeButton;

    /**
     * Null before the first start, and null again once stopServer sees the thread end.
     */
    FtpServer server;
    /**
     * Set true by message 1; set false by messages 2 and 4, the close button and onStop.
     */
    boolean serverRunning;

    /**
     * Created on the UI thread with the default constructor, so messages from the server threads
     * run here and may update the views.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    appendLog("Ftp server is successfully started");
                    ipText.setText(FtpServer.getLocalIpAddress());
                    portEdit.setEnabled(false);
                    serverRunning = true;
                    break;
                case 2:
                    ipText.setText("0.0.0.0");
                    appendLog("Ftp server is successfully terminated");
                    portEdit.setEnabled(true);
                    serverRunning = false;
                    break;
                case 3:	// append log
                    appendLog((String) msg.obj);
                    break;
                case 4:	// notify error
                    appendLog((String) msg.obj);
                    toggleButton.setChecked(false);
                    portEdit.setEnabled(true);
                    serverRunning = false;
                    break;
            }
        }
    };

    /**
     * shutdown sets the stop flag, closes the socket and sends code 2. The join waits only 5 ms,
     * and server is cleared only if the thread has ended.
     */
    private void stopServer() {
        if (server == null) {
            return;
        }
        server.shutdown();
        server.requestStop();
        try {
            appendLog("Terminating Ftp server...");
            server.join(5);
        } catch (InterruptedException e3) {
            Log.i("IBunkoHD", e3.getMessage());
        }
        if (server.isAlive()) {
            Log.i("IBunkoHD", "failed to disconnect client connection");
        } else {
            Log.i("IBunkoHD", "serverThread join()ed ok");
            server = null;
        }
    }

    final void appendLog(String message) {
        // Once the log passes 100 lines it is cleared completely, and the new line starts a fresh
        // log.
        if (logView.getLineCount() > 100) {
            logView.setText("");
        }
        logView.append(message + "\n");
        logScroll.fullScroll(ScrollView.FOCUS_DOWN);	// Send scrollbar to the last.
    }

    @Override
    public void onClick(View v) {
        if (v == toggleButton) {
            if (toggleButton.isChecked()) {
                appendLog("Starting Ftp server...");
                // The port text is parsed in the FtpServer constructor; a non-numeric entry switches
                // the button off again.
                try {
                    server = new FtpServer(portEdit.getText().toString(), handler);
                } catch (NumberFormatException e) {
                    appendLog("Invalid port number");
                    toggleButton.setChecked(false);
                    return;
                }
                // Reached only when the port parsed; the bind result arrives later as message 1 or
                // 4.
                server.start();
            } else {
                stopServer();
            }
        }

        if (v == closeButton) {
            if (serverRunning) {
                serverRunning = false;	// Don't call again our onStop handler from activity.finish()
                stopServer();
            }
            // finish runs even when no server was started.
            finish();
        }
    }

    /**
     * 生成
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ibunko_ftp_layout);

        toggleButton = (ToggleButton) findViewById(R.id.ibunko_ftp_toggle_button);
        toggleButton.setOnClickListener(this);
        portEdit = (EditText) findViewById(R.id.ibunko_ftp_port_number);
        // The port box also uses the activity's click handler, which ignores clicks on it.
        portEdit.setOnClickListener(this);

        // Initializes port number box.
        portEdit.setText("2200");
        ipText = (TextView) findViewById(R.id.ibunko_ftp_ip_number);
        logView = (TextView) findViewById(R.id.ibunko_ftp_log_view);
        logScroll = (ScrollView) findViewById(R.id.ibunko_ftp_log_scroll);
        closeButton = (Button) findViewById(R.id.ibunko_ftp_close_button);
        closeButton.setOnClickListener(this);

        // Starts false so that onStop does nothing before the first start message.
        serverRunning = false;
    }

    /**
     * 一時停止
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (serverRunning) {
            serverRunning = false;	// Don't call again our onStop handler from activity.finish()
            stopServer();
        }
    }
}
