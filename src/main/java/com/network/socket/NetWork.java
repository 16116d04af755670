/*
 * Runs one request and reply per call over a TLS socket that offers a client certificate, and
 * reports the outcome to a callback. request queues a task on a pool of five threads. The task
 * connects to a fixed host and port, writes the JSON as one Base64 line, reads one Base64 line
 * back, picks a callback from it, and closes the socket. Connecting and sending are each tried up
 * to three times through small recursive helpers. init reloads both raw keystores on every call,
 * so requests share no TLS state.
 */
package com.network.socket;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xyd.baselibrary.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class NetWork {
    /**
     * Password for the PKCS12 keystore and its key, and here also for the BKS truststore;
     * SocketNetWork reads this and the alias below.
     */
    public static final String CLIENT_KET_PASSWORD = "YOUR_KEYSTORE_PASSWORD";
    public static final String CLIENT_TRUST_PASSWORD = CLIENT_KET_PASSWORD;
    public static final String head_url = "http://app.company.example:8080/";
    public static final String url_upload = head_url + "upload/";
    public static final String url_download = head_url + "download/";

    private static final String CLIENT_KEY_MANAGER = "X509";
    private static final String CLIENT_TRUST_MANAGER = "X509";
    private static final String CLIENT_AGREEMENT = "TLSv1.2";
    private static final String CLIENT_KEY_KEYSTORE = "PKCS12";
    private static final String CLIENT_TRUST_KEYSTORE = "BKS";
    private static final String ENCONDING = "UTF-8";
    private static final String SERVER_IP = "app.company.example";
    private static final int SERVER_PORT = 443;

    /**
     * Up to five requests run at once, and their callbacks run on these threads rather than the
     * main thread.
     */
    private ExecutorService scheduledThreadPool;

    private static NetWork instance = null;

    public static NetWork getInstance() {
        if (instance == null)
            instance = new NetWork();
        return instance;
    }

    public NetWork() {
        scheduledThreadPool = Executors.newScheduledThreadPool(5);
    }

    public void runInThread(Runnable runnable) {
        scheduledThreadPool.execute(runnable);
    }

    /**
     * Returns at once; the outcome arrives later on a pool thread.
     */
    public void request(final Context context, final String jsonstr, final RequestListener listener) {
        runInThread(new Runnable() {
            @Override
            public void run() {
                SSLSocket sslSocket = initSocket(3, context);// 网络连接

                // The null check keeps sendSocket from running without a socket. Either failure
                // closes any socket made, since closeSocket ignores null, before onError.
                if (sslSocket != null && sendSocket(3, sslSocket, jsonstr)) {
                    getMsg(sslSocket, listener);// 接收消息
                    closeSocket(sslSocket);// 关闭网络
                }
                else {
                    closeSocket(sslSocket);
                    if (listener != null)
                        listener.onError();
                }
            }
        });
    }

    /**
     * Retries by recursion: with count 3 it calls init at most three times and returns the first
     * socket. After three nulls count reaches 0 and the result is null.
     */
    private SSLSocket initSocket(int count, Context context) {
        if (count == 0)
            return null;

        SSLSocket sslSocket = init(context);
        if (sslSocket == null)
            return initSocket(count - 1, context);
        else
            return sslSocket;
    }

    /**
     * Same scheme for writing: with count 3 the line is written up to three times on the same
     * socket, stopping at the first write that reports no error.
     */
    private boolean sendSocket(int count, SSLSocket sslSocket, String jsonstr) {
        if (count == 0)
            return false;

        boolean isSend = sendMsg(sslSocket, jsonstr);
        if (isSend)
            return true;
        else
            return sendSocket(count - 1, sslSocket, jsonstr);
    }

    /**
     * createSocket(host, port) opens the TCP connection, but the TLS handshake waits for the first
     * read or write, so the parameters set below still apply to it.
     */
    public SSLSocket init(Context context) {
        Log.i("MySSLSocket", "init");

        SSLSocket sslSocket = null;
        try {
            SSLContext sslContext = SSLContext.getInstance(CLIENT_AGREEMENT);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(CLIENT_KEY_MANAGER);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(CLIENT_TRUST_MANAGER);
            KeyStore kks = KeyStore.getInstance(CLIENT_KEY_KEYSTORE);
            KeyStore tks = KeyStore.getInstance(CLIENT_TRUST_KEYSTORE);

            kks.load(context.getResources().openRawResource(R.raw.keystore), CLIENT_KET_PASSWORD.toCharArray());
            tks.load(context.getResources().openRawResource(R.raw.truststore), CLIENT_KET_PASSWORD.toCharArray());

            kmf.init(kks, CLIENT_KET_PASSWORD.toCharArray());
            tmf.init(tks);

            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(SERVER_IP, SERVER_PORT);
            // The server's certificate must name SERVER_IP.
            SSLParameters sslParameters = sslSocket.getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(sslParameters);

            return sslSocket;
        } catch (Exception e) {
            // If the failure comes after createSocket, the line below still returns the created
            // socket; otherwise it returns null.
            Log.i("MySSLSocket", "Exception init");
        }

        return sslSocket;
    }

    public boolean sendMsg(SSLSocket sslSocket, String jsonstr) {
        if (sslSocket != null) {
            try {
                Log.i("MySSLSocket", "Send:" + jsonstr);

                // NO_WRAP keeps the whole message on one line, so "{}" becomes "e30=". println
                // adds the line end, and autoFlush pushes it to the TLS stream at once.
                String msg = Base64.encodeToString(jsonstr.getBytes(Charset.forName(ENCONDING)), Base64.NO_WRAP);
                PrintWriter out = new PrintWriter(
                        new BufferedWriter(new OutputStreamWriter(sslSocket.getOutputStream())), true);

                out.println(msg);

                // PrintWriter keeps write errors to itself.
                return !out.checkError();
            } catch (IOException e) {
                Log.i("MySSLSocket", "Exception sendMsg");
            }
        }

        return false;
    }

    public void closeSocket(SSLSocket sslSocket) {
        if (sslSocket != null) {
            try {
                sslSocket.close();
            } catch (IOException e) {
                Log.i("MySSLSocket", "Exception closeSocket");
            }
        }
    }

    /**
     * Reads one line, blocking until the server sends a line end or closes the stream. A null or
     * empty line, an empty decode, or any exception, including one thrown by a callback, ends in
     * onFailer.
     */
    public void getMsg(SSLSocket sslSocket, RequestListener listener) {
        if (sslSocket != null) {
            try {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(sslSocket.getInputStream()));

                if (in != null) {
                    String strReadLine = in.readLine();
                    if (!TextUtils.isEmpty(strReadLine)) {
                        // The line is ASCII Base64, so the byte round trip leaves it unchanged;
                        // decoding "e30=" gives the bytes of "{}".
                        byte[] newstrSocket = Base64.decode(new String(strReadLine.getBytes(), ENCONDING), Base64.NO_WRAP);
                        String strSocket = new String(newstrSocket, ENCONDING);

                        if (!TextUtils.isEmpty(strSocket)) {
                            Log.i("MySSLSocket", "Read:" + strSocket);

                            if (listener != null) {
                                // JSON with an object under user_token_invalid goes to onLogin,
                                // and any other JSON object goes to onSuccess with the raw text.
                                // Text that fastjson cannot parse throws and ends in onFailer.
                                JSONObject jUserToken = JSON.parseObject(strSocket).getJSONObject("user_token_invalid");
                                if (jUserToken == null)
                                    listener.onSuccess(strSocket);
                                else
                                    listener.onLogin();
                            }

                            return;
                        }
                    }
                }
            } catch (Exception e) {
                Log.i("MySSLSocket", "Exception getMsg");
            }

            // Empty reply or read error
            if (listener != null)
                listener.onFailer();
        }
    }

    /**
     * From request, onError means no socket could be made or sending failed, and onFailer means
     * the reply was empty or unreadable.
     */
    public interface RequestListener {
        void onError();
        void onFailer();
        void onLogin();
        void onSuccess(String data);
    }
}
