/*
 * Wraps one shared OkHttp client for the app's file traffic: uploading an image as multipart form
 * data, fetching bytes by file name with a form post, and streaming a file to local storage with
 * optional progress. getInstance must run first, because it builds the client that every other
 * method uses. Every call is asynchronous. Results reach the caller only through the listener
 * interfaces, on OkHttp's callback thread rather than the caller's. Failures and non-200 responses
 * both end in onError.
 */
package com.network.http;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OKHttp {

    /**
     * Receives the outcome of upload; onSuccess hands back the file name the caller passed in, not
     * anything read from the server reply.
     */
    public interface NetWorkuploadRequestListener {
        void onSuccess(String fileName);

        void onError();
    }

    /**
     * Receives a response as bytes: the whole body for download and downloadFile, and the bytes of
     * the HTTP reason phrase for the first downLoadFile overload.
     */
    public interface NetWorkdownloadRequestListener {
        void onSuccess(byte[] responseBytes);

        void onError();
    }

    /**
     * Used by the URL-based downLoadFile; onProgress fires once per chunk written, with the
     * expected length and a whole-number percentage.
     */
    public interface NetWorkdownloadAppRequestListener {

        void onSuccess();

        void onError();

        void onProgress(long total, long progress);
    }


    /**
     * instance and mClient are created lazily and separately in getInstance, then shared by every
     * caller.
     */
    private static OKHttp instance = null;
    /**
     * Media type of the uploaded file part; the wildcard subtype tells the server only that the
     * file is an image.
     */
    private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
    private static OkHttpClient mClient;


    /**
     * Creates the singleton and, in a separate check, the client on first use. Connect, write and
     * read may each stall for up to 180 seconds before a call fails.
     */
    public static OKHttp getInstance() {
        if (instance == null)
            instance = new OKHttp();

        if (mClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(180, TimeUnit.SECONDS)//设置连接超时时间
                    .writeTimeout(180, TimeUnit.SECONDS)//设置写的超时时间
                    .readTimeout(180, TimeUnit.SECONDS);//设置读取超时时间

            mClient = builder.build();
        }

        return instance;
    }


    public void upload(String filePath, String fileName, final NetWorkuploadRequestListener listener) {

        // The file goes in a form part named img, labelled with the caller's fileName. Its
        // contents are read from filePath when the request body is written, not at this line.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("img", fileName, RequestBody.create(MEDIA_TYPE_IMAGE, new File(filePath)));

        Request request = new Request.Builder()
                .url("http://app.rental-service.example:8080/upload/")
                .addHeader("Content-Type", "application/json")//添加消息头信息
                .post(builder.build())
                .build();

        // enqueue returns at once; the callback runs later on an OkHttp worker thread.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A file that can't be read (a zip never made) fails the call with its head still buffered on
                // a pooled connection: closed here, so that head can't go out before the next request.
                mClient.connectionPool().evictAll();

                if (listener != null) {
                    listener.onError();
                }

                Log.d("NETWORD_OKHTTP", "" + e.toString());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Log.d("NETWORD_OKHTTP", "onResponse: code " + response.code() + " message " + response.message());

                if (listener != null) {
                    // Only an exact 200 counts as success; other 2xx codes, such as 201, also go
                    // to onError.
                    if (response.code() == 200) {
                        listener.onSuccess(fileName);
                    } else {
                        listener.onError();
                    }
                }
                // Closing the response returns its connection to the pool; the body is never read
                // here.
                response.close();

            }
        });


    }

    public void download(final String fileName, final NetWorkdownloadRequestListener listener) {

        // The server finds the file from a form field named filename in a URL-encoded body.
        RequestBody requestBody = new FormBody.Builder()
                .add("filename", fileName)
                .build();

        Request request = new Request.Builder()
                .url("http://app.rental-service.example:8080/download/")
                .addHeader("Content-Type", "application/json")
                .post(requestBody)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            // Network or I/O failures that happen before any response arrive here; the listener,
            // if any, gets onError with no detail.
            @Override
            public void onFailure(Call call, IOException e) {

                if (listener != null) {
                    listener.onError();
                }

                Log.d("NETWORD_OKHTTP", "" + e.toString());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Log.d("NETWORD_OKHTTP", "onResponse: code " + response.code() + " message " + response.message());

                if (listener != null) {
                    if (response.code() == 200) {
                        // bytes() loads the whole body into memory, so a large file costs its full
                        // size in heap; reading the body this way also consumes and closes it.
                        listener.onSuccess(response.body().bytes());
                    } else {
                        listener.onError();
                    }
                }

            }
        });
    }

    /**
     * Same form post and byte delivery as download, but sent to the server's root path instead of
     * the download endpoint.
     */
    public void downloadFile(final String fileName, final NetWorkdownloadRequestListener listener) {

        RequestBody requestBody = new FormBody.Builder()
                .add("filename", fileName)
                .build();

        Request request = new Request.Builder()
                .url("http://app.rental-service.example:8080/")
                .addHeader("Content-Type", "application/json")
                .post(requestBody)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (listener != null) {
                    listener.onError();
                }

                Log.d("NETWORD_OKHTTP", "" + e.toString());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Log.d("NETWORD_OKHTTP", "onResponse: code " + response.code() + " message " + response.message());

                if (listener != null) {
                    if (response.code() == 200) {
                        listener.onSuccess(response.body().bytes());
                    } else {
                        listener.onError();
                    }
                }

            }
        });
    }


    /**
     * Does nothing, not even a request, when listener is null. The remote path is appended to the
     * base server address. The body is streamed to path/fileName in 2 KB chunks, so memory use
     * stays flat whatever the file size.
     */
    public void downLoadFile(String downLoadFile, final String path, final String fileName, final NetWorkdownloadRequestListener listener) {

        if (listener != null) {

            Request request = new Request.Builder().url("http://app.rental-service.example:8080/" + downLoadFile).build();//创建Request 对象
            mClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    listener.onError();
                    Log.d("h_bl", "onFailure " + e.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;

                    try {
                        is = response.body().byteStream();
                        // An error status brings an error page, not the file: nothing is saved.
                        if (response.code() != 200)
                            throw new IOException("HTTP " + response.code());

                        // The byte count from the response header, used here only to work out the
                        // logged percentage.
                        long total = response.body().contentLength();
                        File file = new File(path, fileName);

                        // FileOutputStream creates or truncates the target, so an existing file
                        // with the same name is overwritten; if the file cannot be opened, control
                        // goes to the catch and onError.
                        fos = new FileOutputStream(file);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {

                            fos.write(buf, 0, len);

                            sum += len;
                            // Percentage is bytes so far over the total: for example, 500 of 1000
                            // bytes gives 0.5 × 100 = 50. The int cast drops any fraction.
                            int progress = (int) (sum * 1.0f / total * 100);
                            Log.d("h_bl", "progress=" + progress);

                        }
                        fos.flush();

                        Log.d("h_bl", "文件下载成功");
                        listener.onSuccess(response.message().getBytes());

                    } catch (Exception e) {
                        // Any exception, from the status check, the read or the write, ends in one
                        // onError call; whatever was already written stays on disk.
                        listener.onError();
                        Log.d("h_bl", "文件下载失败");
                    } finally {
                        // Both streams are closed even on failure, each in its own try, so a
                        // failed close cannot skip the other.
                        if (is != null)
                            try {
                                is.close();
                            } catch (IOException e) {
                            }
                        if (fos != null)
                            try {
                                fos.close();
                            } catch (IOException e) {
                            }
                    }

                }
            });
        }
    }

    /**
     * Same streaming save as the other overload, but here downLoadFile is a full URL used as is,
     * and progress is passed to the listener as well as logged.
     */
    public void downLoadFile(String downLoadFile, final String path, final String fileName, final NetWorkdownloadAppRequestListener listener) {

        if (listener != null) {

            Request request = new Request.Builder().url(downLoadFile).build();//创建Request 对象
            mClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {

                    listener.onError();
                    Log.d("h_bl", "onFailure " + e.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;

                    try {
                        is = response.body().byteStream();
                        // An error status brings an error page, not the file: nothing is saved.
                        if (response.code() != 200)
                            throw new IOException("HTTP " + response.code());

                        long total = response.body().contentLength();
                        File file = new File(path, fileName);

                        fos = new FileOutputStream(file);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {

                            fos.write(buf, 0, len);

                            sum += len;
                            int progress = (int) (sum * 1.0f / total * 100);
                            Log.d("h_bl", "progress=" + progress);
                            // Called once per chunk read, so a large file triggers many calls;
                            // total is -1 when the server sends no length.
                            listener.onProgress(total,progress);

                        }
                        fos.flush();

                        Log.d("h_bl", "文件下载成功");
                        // Reached only after the read loop hits end of stream and the output has
                        // been flushed.
                        listener.onSuccess();

                    } catch (Exception e) {
                        listener.onError();
                        Log.d("h_bl", "文件下载失败");
                    } finally {
                        if (is != null)
                            try {
                                is.close();
                            } catch (IOException e) {
                            }
                        if (fos != null)
                            try {
                                fos.close();
                            } catch (IOException e) {
                            }
                    }

                }
            });
        }
    }
}
