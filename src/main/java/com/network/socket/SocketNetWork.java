/*
 * Keeps one TLS client connection, built from the same raw keystores as NetWork, in static fields
 * and drives it through Intents, answering with broadcasts limited to this app's package. Intents
 * run one at a time on the service's worker thread. action_init connects and broadcasts whether a
 * socket was made, action_sendMsg writes one Base64 line and broadcasts the single reply line,
 * action_connect queues a reader for one pushed message on a separate thread, and action_close
 * closes. main_action_connect does init, one exchange and the reader, in that order. Send and
 * connect need an earlier init: without a socket, send broadcasts an empty reply and the reader
 * does nothing.
 */
package com.network.socket;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.xyd.baselibrary.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class SocketNetWork extends IntentService {
    private static final String CLIENT_KEY_MANAGER = "X509";
    private static final String CLIENT_TRUST_MANAGER = "X509";
    private static final String CLIENT_AGREEMENT = "TLSv1.2";
    private static final String CLIENT_KEY_KEYSTORE = "PKCS12";
    private static final String CLIENT_TRUST_KEYSTORE = "BKS";
    private static final String ENCONDING = "UTF-8";

    /**
     * Extra keys for host and port; a missing port reads as 0.
     */
    public static final String CN_SOCKET_DATA_SERVER_IP = "data_server_ip";
    public static final String CN_SOCKET_DATA_SERVER_PORT = "data_server_port";
    /**
     * Broadcast actions for the init result, a message read by the reader task, and a reader
     * failure.
     */
    public static final String CN_SOCKET_INIT = "com.zaldaria.usebike.Socket.Init";
    public static final String CN_SOCKET_READMSG = "com.zaldaria.usebike.Socket.ReadMsg";
    public static final String CN_SOCKET_DISCONNECT = "com.zaldaria.usebike.Socketdisconnect";

    /**
     * Only these actions are handled; any other is ignored.
     */
    public static final String CN_SOCKET_ACTION_INIT = "action_init";
    public static final String CN_SOCKET_ACTION_CONNECT = "action_connect";
    public static final String CN_SOCKET_ACTION_SENDMSG = "action_sendMsg";
    public static final String CN_SOCKET_ACTION_CLOSE = "action_close";

    public static final String CN_SOCKET_MAIN_CONNECT = "main_action_connect";

    /**
     * CN_SOCKET_ACTION names the action the reply is broadcast under. CN_SOCKET_DATA carries the
     * JSON sent in, and the reply or init flag going out.
     */
    public static final String CN_SOCKET_ACTION = "action";
    public static final String CN_SOCKET_DATA = "data";

    /**
     * Set and used by onHandleIntent; a reader task keeps the socket it was started for.
     * closeSocket sets it back to null.
     */
    private static SSLSocket Client_sslSocket;
    /**
     * The one line reader of Client_sslSocket, made with it in init, so that text read ahead of
     * one line stays for the next read.
     */
    private static BufferedReader Client_reader;
    /**
     * One thread, so reader tasks run in turn, and a task blocked in readLine holds back any
     * queued after it.
     */
    private ExecutorService scheduledThreadPool;
    /**
     * Set before each reader task is queued and cleared by the task after its first line. A task
     * that reads a line while it is false returns without broadcasting.
     */
    private boolean start = false;

    /**
     * The name is given to IntentService's worker thread.
     */
    public SocketNetWork() {
        super("SocketNetWork");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scheduledThreadPool = Executors.newScheduledThreadPool(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reader task already running still ends on its line; the pool's thread ends after it.
        scheduledThreadPool.shutdown();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents are handled one at a time, so a send waiting for its reply holds back every
        // later Intent, close included.
        if (intent != null) {
            final String action = intent.getAction();
            if (CN_SOCKET_ACTION_INIT.equals(action)) {
                Log.i("MySocketNetWork", "init");

                String server_ip = intent.getStringExtra(CN_SOCKET_DATA_SERVER_IP);
                int server_port = intent.getIntExtra(CN_SOCKET_DATA_SERVER_PORT, 0);
                // The old socket is closed first so that init can replace both statics.
                if (Client_sslSocket != null)
                    closeSocket();
                init(server_ip, server_port);

                Intent broadcastIntent = new Intent(CN_SOCKET_INIT);
                broadcastIntent.setPackage(getPackageName());
                // The flag only tells whether a socket is held. The handshake waits for the first
                // read or write, so a handshake failure shows up on the first exchange.
                if (Client_sslSocket != null) {
                    broadcastIntent.putExtra(CN_SOCKET_DATA, true);
                } else {
                    broadcastIntent.putExtra(CN_SOCKET_DATA, false);
                }

                sendBroadcast(broadcastIntent);
            } else if (CN_SOCKET_ACTION_SENDMSG.equals(action)) {
                Log.i("MySocketNetWork", "send");

                String jsonstr = intent.getStringExtra(CN_SOCKET_DATA);
                String strAction = intent.getStringExtra(CN_SOCKET_ACTION);

                Log.i("MySocketNetWork", "CN_SOCKET_ACTION_SENDMSG " + strAction);

                // getMsg blocks until a reply line arrives and returns "" on any failure, so the
                // broadcast carries a string.
                sendMsg(jsonstr);
                String strSocket = getMsg();

                Intent broadcastIntent = new Intent(strAction);
                broadcastIntent.setPackage(getPackageName());
                broadcastIntent.putExtra(CN_SOCKET_DATA, strSocket);
                sendBroadcast(broadcastIntent);
            } else if (CN_SOCKET_ACTION_CONNECT.equals(action)) {
                Log.i("MySocketNetWork", "connect");

                // Must be true before the task runs, or the task drops its first line and stops.
                start = true;
                runInThread();
            }else if (CN_SOCKET_ACTION_CLOSE.equals(action)) {
                Log.i("MySocketNetWork", "close");

                closeSocket();
            } else if (CN_SOCKET_MAIN_CONNECT.equals(action)) {
                Log.i("MySocketNetWork", "CN_SOCKET_MAIN_CONNECT init");

                String server_ip = intent.getStringExtra(CN_SOCKET_DATA_SERVER_IP);
                int server_port = intent.getIntExtra(CN_SOCKET_DATA_SERVER_PORT, 0);
                if (Client_sslSocket != null)
                    closeSocket();
                init(server_ip, server_port);

                // send
                String jsonstr = intent.getStringExtra(CN_SOCKET_DATA);
                String strAction = intent.getStringExtra(CN_SOCKET_ACTION);

                Log.i("MySocketNetWork", "CN_SOCKET_MAIN_CONNECT " + strAction);

                sendMsg(jsonstr);
                String strSocket = getMsg();

                Intent broadcastIntent = new Intent(strAction);
                broadcastIntent.setPackage(getPackageName());
                broadcastIntent.putExtra(CN_SOCKET_DATA, strSocket);
                sendBroadcast(broadcastIntent);

                // The reader is queued only after the reply has been read, so it cannot take that
                // reply and waits for the next line.
                start = true;
                runInThread();
            }
        }
    }

    /**
     * False when no init made a socket, or after the reader task or closeSocket has closed it.
     */
    public static boolean isConnected() {
        return Client_sslSocket != null && !Client_sslSocket.isClosed() && Client_sslSocket.isConnected();
    }

    /**
     * Background reader for one pushed message. If the socket is not connected when the task runs,
     * it does nothing. The first non-empty decoded line is broadcast as CN_SOCKET_READMSG and the
     * socket is then closed. Any exception broadcasts CN_SOCKET_DISCONNECT instead. The task keeps
     * the socket of this call: one that an init has since replaced is neither read nor closed by it.
     */
    public void runInThread() {
        final SSLSocket sslSocket = Client_sslSocket;
        final BufferedReader in = Client_reader;
        scheduledThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, which can be long after queuing if it waited behind
                // a blocked task.
                if (sslSocket != null && !sslSocket.isClosed() && sslSocket.isConnected()) {
                    try {
                        if (in == null)
                            return;

                        String strSocket = "";
                        do {
                            // Blocks until the server sends a line; end of stream gives null, and
                            // the task ends with no broadcast.
                            String strReadLine = in.readLine();
                            if (strReadLine == null || start == false)
                                return;

                            Log.i("MySocketNetWork", "Read wait");

                            // An interrupt during this pause lands in the catch and is broadcast
                            // as a disconnect.
                            Thread.sleep(50);

                            // Bad Base64 makes Base64.decode throw IllegalArgumentException, which
                            // is also reported as a disconnect.
                            byte[] newstrSocket = Base64.decode(new String(strReadLine.getBytes(), ENCONDING), Base64.NO_WRAP);
                            strSocket = new String(newstrSocket, ENCONDING);
                            // Clearing start lets the loop run at most once more. If the first
                            // line decodes to "", the next line sees start false and the task
                            // returns without broadcasting.
                            start = false;
                        } while (TextUtils.isEmpty(strSocket));

                        Log.i("MySocketNetWork", "Read:" + strSocket);

                        Intent broadcastIntent = new Intent(CN_SOCKET_READMSG);
                        broadcastIntent.setPackage(getPackageName());
                        broadcastIntent.putExtra(CN_SOCKET_DATA, strSocket);
                        sendBroadcast(broadcastIntent);

                        // close
                        sslSocket.close();
                    } catch (Exception e) {
                        Log.i("MySocketNetWork", "Exception runInThread");

                        Intent broadcastIntent = new Intent(CN_SOCKET_DISCONNECT);
                        broadcastIntent.setPackage(getPackageName());
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
        });
    }

    /**
     * Like NetWork.init, but connects to the given host and port and stores the result in the
     * statics. They are set in order, so an exception partway leaves those already set in place.
     */
    public void init(String server_ip, int server_port) {
        Log.i("MySocketNetWork", "init start");

        try {
            SSLContext sslContext = SSLContext.getInstance(CLIENT_AGREEMENT);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(CLIENT_KEY_MANAGER);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(CLIENT_TRUST_MANAGER);
            KeyStore kks = KeyStore.getInstance(CLIENT_KEY_KEYSTORE);
            KeyStore tks = KeyStore.getInstance(CLIENT_TRUST_KEYSTORE);

            kks.load(getResources().openRawResource(R.raw.keystore), NetWork.CLIENT_KET_PASSWORD.toCharArray());
            // CLIENT_TRUST_PASSWORD has the same value as the keystore password.
            tks.load(getResources().openRawResource(R.raw.truststore), NetWork.CLIENT_TRUST_PASSWORD.toCharArray());

            kmf.init(kks, NetWork.CLIENT_KET_PASSWORD.toCharArray());
            tmf.init(tks);

            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            Client_sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(server_ip, server_port);
            // The server's certificate must name the host asked for.
            SSLParameters sslParameters = Client_sslSocket.getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            Client_sslSocket.setSSLParameters(sslParameters);
            // The platform charset is enough here because every line is ASCII Base64.
            Client_reader = new BufferedReader(new InputStreamReader(Client_sslSocket.getInputStream()));
            // Only logs; the event fires once the handshake done on the first read or write
            // completes.
            Client_sslSocket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
                @Override
                public void handshakeCompleted(HandshakeCompletedEvent handshakeCompletedEvent) {
                    Log.i("MySocketNetWork", "HandshakeCompletedEvent");
                }
            });
        } catch (Exception e) {
            Log.i("MySocketNetWork", "Exception init");
            return;
        }

        Log.i("MySocketNetWork", "init end");
    }

    /**
     * The caller cannot tell whether the write worked. PrintWriter keeps its own write errors, so
     * only an IOException from getOutputStream reaches the catch.
     */
    public void sendMsg(String jsonstr) {
        if (Client_sslSocket != null) {
            try {
                String msg = Base64.encodeToString(jsonstr.getBytes(Charset.forName(ENCONDING)), Base64.NO_WRAP);
                PrintWriter out = new PrintWriter(
                        new BufferedWriter(new OutputStreamWriter(Client_sslSocket.getOutputStream())), true);

                out.println(msg);

                Log.i("MySocketNetWork", "Send:" + jsonstr);
            } catch (IOException e) {
                Log.i("MySocketNetWork", "Exception sendMsg");
            }
        }
    }

    /**
     * Reads one line through the shared reader and returns the decoded text, so "e30=" gives "{}".
     * It returns "" when there is no socket or reader, the stream has ended, the line or its
     * decoding is empty, or anything throws.
     */
    public String getMsg() {
        if (Client_sslSocket != null) {
            try {
                BufferedReader in = Client_reader;
                if (in != null) {
                    String strReadLine = in.readLine();

                    if (!TextUtils.isEmpty(strReadLine)) {
                        byte[] newstrReadLine = Base64.decode(new String(strReadLine.getBytes(), ENCONDING), Base64.NO_WRAP);
                        String strSocket = new String(newstrReadLine, ENCONDING);
                        if (!TextUtils.isEmpty(strSocket)) {
                            Log.i("MySocketNetWork", strSocket);
                            return strSocket;
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                Log.i("MySocketNetWork", e.getMessage());
            } catch (IOException e) {
                Log.i("MySocketNetWork", e.getMessage());
            } catch (Exception e) {
                Log.i("MySocketNetWork", e.getMessage());
            }
        }
        return "";
    }

    /**
     * The field is cleared only when close succeeds. Client_reader stays set until the next init
     * replaces it.
     */
    public void closeSocket() {
        if (Client_sslSocket != null) {
            try {
                Client_sslSocket.close();
                Client_sslSocket = null;
            } catch (IOException e) {
                Log.i("MySocketNetWork", "Exception closeSocket");
            }
        }
    }
}
