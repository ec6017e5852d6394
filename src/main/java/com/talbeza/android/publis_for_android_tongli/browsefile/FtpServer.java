/*
 * Runs the FTP listener on its own thread and reports its state to the UI handler with codes 1 to
 * 4. run binds a reusable socket on the port parsed in the constructor. It gives up with code 4 if
 * binding fails or no non-loopback address is found. Otherwise it loops accepting clients and
 * starts an FtpConnection for each, serving FileUtils.a() plus FolderActivity.pathPrefix. shutdown
 * sets the stop flag, waits briefly on the latest connection, closes the listening socket to break
 * the blocking accept, and sends code 2.
 */
package com.talbeza.android.publis_for_android_tongli.browsefile;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

import org.openintents.filemanager.util.FileUtils;

public class FtpServer extends Thread {

    /**
     * These are static, so each new FtpServer replaces the values for every instance. parseInt in
     * the constructor throws NumberFormatException on non-numeric text.
     */
    private static int port = 0;
    private static Handler uiHandler = null;

    /**
     * volatile because shutdown and requestStop run on the UI thread while run reads these fields
     * on the server thread.
     */
    private volatile boolean stopRequested = false;
    private volatile ServerSocket serverSocket;


    FtpServer(String portStr, Handler _uiHandler) {
        port = Integer.parseInt(portStr);
        uiHandler = _uiHandler;
    }


    /**
     * Only the most recently accepted connection is kept, and shutdown waits only on that one.
     */
    private FtpConnection connection = null;

    private static void sendUiMessage(int msgCode, Object value) {
        if (uiHandler != null) {
            uiHandler.obtainMessage(msgCode, -1, -1, value).sendToTarget();
        }
    }

    /**
     * Returns the first non-loopback address of any interface, IPv4 or IPv6, in enumeration order.
     * It returns null when there is none or the interfaces cannot be read.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    /**
     * アクティブのすべてのコネクションの切断して、リスニングソケットも close する
     */
    public final void shutdown() {
        // The connection field is cleared only if its thread has already ended within the 5 ms
        // join.
        stopRequested = true;
        // Disconnect all connected client.
        try {
            sendUiMessage(3, "Disconnecting client conection");
            if (connection != null) {
                connection.join(5);
                if (connection.isAlive()) {
                    Log.i("IBunkoHD", "failed to disconnect client connection");
                } else {
                    Log.i("IBunkoHD", "connection thread join()ed ok");
                    connection = null;
                }
            }

        } catch (InterruptedException e3) {
            e3.printStackTrace();
        }

        // Close listening socket, then disconnect all clients.
        try {
            // Closing the socket makes a blocked accept in run throw. The loop then sees
            // stopRequested and ends.
            ServerSocket socket = serverSocket;
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        sendUiMessage(2, null);
    }

    /**
     * FtpServerを停止させるように要求
     */
    public final void requestStop() {
        // Only sets the flag; run stays blocked in accept until a client connects or the socket is
        // closed.
        stopRequested = true;
    }

    /**
     * スレッドのメイン
     *
     * @see Thread#run
     */
    @Override
    public void run() {
        try {
            // Create listening socket
            serverSocket = new ServerSocket();
            // SO_REUSEADDR is set before bind so a restart can take a port still held in
            // TIME_WAIT.
            serverSocket.setReuseAddress(true);
            // Port 0 binds any free port; a value above 65535 throws IllegalArgumentException,
            // which is caught below.
            serverSocket.bind(new InetSocketAddress(port));

            Log.i("IBunkoHD", "Success to create listening socket: " + getLocalIpAddress() + ":" + Integer.toString(port));

            // A bound socket with no network address still counts as a failed start.
            if (getLocalIpAddress() == null) {
                sendUiMessage(4, "Failed to start FTP Service!\nPlease, check your network connection");
                stopRequested = true;
                return;
            }
        } catch (IOException | IllegalArgumentException e1) {
            sendUiMessage(4, "Failed to start FTP Service!\nPlease, check your network connection");
            stopRequested = true;
            return;
        }

        // Waiting for connection from client...
        while (!stopRequested) {
            if (serverSocket != null) {
                try {
                    // As soon as receive new connection, create a new thread soon.
                    sendUiMessage(1, null);
                    Socket client = serverSocket.accept();	// blocking call

                    Handler dummy = FtpServer.uiHandler;
                    String served = FileUtils.a() + FolderActivity.pathPrefix;

                    connection = new FtpConnection(client, served, dummy);
                    connection.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
