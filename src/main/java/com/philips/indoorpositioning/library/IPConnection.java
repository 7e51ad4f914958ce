/*
 * Runs HTTP(S) requests for native code on one background HandlerThread, authenticating with a
 * client certificate from a PKCS#12 store that native code supplies. Native code fills the direct
 * buffer in with a header and payload, then calls getData for a one-off GET or postData for a
 * POST. Each POST joins a FIFO of at most 256 entries that are sent one at a time. Response bodies
 * land in out and go back through receivedData, and failures go back through error, both keyed by
 * native_cookie. The queue and the request runnables are touched only on the worker thread.
 */
package com.philips.indoorpositioning.library;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayDeque;
import java.util.Queue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class IPConnection {
    private static final String TAG = "IPConnection";

    // === HTTP methods
    private static final String GET = "GET";
    private static final String POST = "POST";

    // === native references
    private long native_cookie;
    private int timeout;

    // === workers
    private HandlerThread worker;
    private Handler workerHandler;

    private class Request {
        public String password;
        public String url;
        public byte[] data;
        public String method;
        public String contentType;

        public Request(String password, String url, byte[] data, String method, String contentType) {
            this.password = password;
            this.url = url;
            this.data = data;
            this.method = method;
            this.contentType = contentType;
        }
    }

    /**
     * Pending POSTs, oldest first. The head stays queued while it is sent and is removed only
     * after its response is delivered, so a failed POST stays at the head and is sent again by the
     * next dequeue step.
     */
    private Queue<Request> requestsQueue = new ArrayDeque<>();

    // === constants
    private static final int ERROR_OK = 0;
    private static final int ERROR_NOK = 1;
    private static final int FROM_NATIVE_BUFFER_SIZE = 1024*1024; // 1 MB
    /**
     * Capacity of out; receiveData stops before a body reaches this size, so at most 2,097,151
     * bytes are ever delivered.
     */
    private static final int MAX_RESULT_BUFFER_SIZE = 2048*1024; // 2048 kB

    // === ip interface
    public void flush() {
        // Drops every pending runnable on the worker, including queued dequeue steps, then empties
        // requestsQueue on the worker.
        workerHandler.removeCallbacksAndMessages(null); // clear all requests
        workerHandler.post(clearQueue);
        // The worker's interrupt flag stays set until clearInterrupt runs, after clearQueue and
        // after the current request returns, so requests posted after flush returns start with the
        // flag cleared.
        worker.interrupt();
        workerHandler.post(clearInterrupt);
    }

    /**
     * quit drops every pending message and lets the current one finish, and join waits for it, so
     * no native callback runs after deinit returns unless the join is interrupted.
     */
    public void deinit() {
        try {
            flush();
            worker.quit();
            worker.join();

        } catch (InterruptedException e) {
            Log.w(TAG, "worker left in unknown state " + e);
        }
    }

    // 'in' carries requests from native code, 'out' receives response data
    protected ByteBuffer in = ByteBuffer.allocateDirect(FROM_NATIVE_BUFFER_SIZE);
    /**
     * out is rewritten from position 0 by each response, so native code must read it within its
     * receivedData callback.
     */
    protected ByteBuffer out = ByteBuffer.allocateDirect(MAX_RESULT_BUFFER_SIZE);

    /**
     * Parsing happens right here on the calling thread, in the RequestRunnable constructor, so in
     * may be refilled as soon as getData or postData returns.
     */
    public void getData() {
        // get data from cgi
        // header: key length [int], url length [int], post_data length [int], key [byte], url [byte], post_data [byte]
        // output: uses 'out' buffer
        workerHandler.post(new RequestRunnable(GET));
    }

    public void postData() {
        // post binary data
        // same header and output as getData()
        workerHandler.post(new QueueBinaryRequestRunnable(POST));
    }

    // === NETWORKING

    // start a new worker thread, and dispatch commands from that worker thread
    public IPConnection(long native_cookie, float in_timeout) {
        this.native_cookie = native_cookie;
        // Seconds to milliseconds, truncated: 2.5f gives 2500, while 0.0009f gives 0, which
        // HttpURLConnection treats as no timeout.
        timeout = (int) (in_timeout * 1000.0f);

        worker = new HandlerThread("ipconnection-worker");
        worker.start();
        workerHandler = new Handler(worker.getLooper());
    }

    /**
     * The same password unlocks the PKCS#12 store and its key. This runs on the worker for every
     * request, so the certificate is fetched from native code and parsed each time.
     */
    protected KeyManager[] getKeyManagers(String password) throws IOException,
                                                                  KeyStoreException,
                                                                  NoSuchAlgorithmException,
                                                                  UnrecoverableKeyException,
                                                                  CertificateException {

        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new ByteArrayInputStream(getCertificate(native_cookie)), password.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
        kmf.init(ks, password.toCharArray());
        return kmf.getKeyManagers();
    }

    private Runnable clearInterrupt = new Runnable() {
        @Override
        public void run() {
            Thread.interrupted(); // clear interrupted flag after interrupting pending requests on worker thread
        }

    };

    private Runnable clearQueue = new Runnable() {
        @Override
        public void run() {
            requestsQueue.clear();
        }

    };

    /**
     * Runs one request on the worker from its fields, which are filled by the parsing constructor
     * or, in DequeueBinaryRequestRunnable, copied from the queue head.
     */
    private class RequestRunnable implements Runnable {
        protected String password;
        protected String url;
        protected byte[] data;
        protected String method;
        protected String contentType = "application/x-www-form-urlencoded"; // default content type

        public RequestRunnable() {}

        /**
         * Reads three ints from position 0, big-endian because the buffer's order is never
         * changed, then the password, url and data bytes. For example, lengths 4, 20, 0 consume 12
         * + 4 + 20 bytes and leave data null, so run sends no body. Lengths beyond the buffer
         * throw on the caller's thread.
         */
        public RequestRunnable(String in_method) {
            in.rewind();
            int password_length = in.getInt();
            int url_length = in.getInt();
            int data_length = in.getInt();

            byte[] password = new byte[password_length];
            in.get(password);
            byte[] url = new byte[url_length];
            in.get(url);
            if (data_length != 0) {
                data = new byte[data_length];
                in.get(data);
            }
            this.password = fromBytes(password);
            this.url = fromBytes(url);
            method = in_method;
        }

        protected String fromBytes(byte[] in) {
            return new String(in, StandardCharsets.UTF_8);
        }

        protected void notifyError() {
            onError(ERROR_NOK);
        }

        protected void notifyReceivedData(ByteBuffer data, int len) {
            onReceivedData(data, len);
        }

        protected void receiveData(HttpURLConnection urlConnection, InputStream in) throws IOException {
            // Needs status 200 or 201 and a declared Content-Length; a response without one, such
            // as a chunked response, is reported as an error.
            if ((urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK || urlConnection.getResponseCode() == HttpsURLConnection.HTTP_CREATED) && urlConnection.getContentLength() > -1) {
                byte[] buffer = new byte[2048];
                out.rewind(); // reset read positon of result buffer, ready for writing again
                int n, total = 0;

                while ((n = in.read(buffer)) != -1) // detect when all data is read
                {
                    // With 1023 chunks of 2048 bytes stored (2,095,104) and another 2048 read, the
                    // sum reaches 2,097,152, so the loop ends and only the stored 2,095,104 bytes
                    // are delivered.
                    if (total + n >= MAX_RESULT_BUFFER_SIZE) // too much read data
                        break;

                    out.put(buffer, 0, n);
                    total += n;
                }

                notifyReceivedData(out, total);
            } else {
                notifyError(); // failed
            }
        }

        public void run() {
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;

            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                // Null trust managers leave server checks to the platform defaults. The key store
                // is loaded before the URL is opened, so a failure to load it is reported even for
                // plain http URLs.
                sc.init(getKeyManagers(password), null, null);

                URL myUrl = new URL(url);
                urlConnection = (HttpURLConnection) myUrl.openConnection();

                if (urlConnection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sc.getSocketFactory());
                }

                urlConnection.setConnectTimeout(timeout);
                urlConnection.setReadTimeout(timeout);

                urlConnection.setRequestMethod(method);

                if (data != null) {
                    urlConnection.setRequestProperty("Accept", contentType);
                    urlConnection.setRequestProperty("Content-Type", contentType);
                    urlConnection.setDoOutput(true);

                    BufferedOutputStream wr = new BufferedOutputStream(urlConnection.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    wr.close();
                }

                // getInputStream throws for error statuses such as 404, and that ends in
                // notifyError.
                inputStream = new BufferedInputStream(urlConnection.getInputStream());

                receiveData(urlConnection, inputStream);

                responseCode = urlConnection.getResponseCode();
            } catch (IOException e) {
                try {
                    responseCode = urlConnection.getResponseCode();
                } catch (Exception re) {

                }// Unused
                notifyError();
            } catch (Exception e)  {
                notifyError();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        //Unused
                    }
                }
                if (urlConnection != null) {
                    try {
                        urlConnection.disconnect();
                    } catch (Exception e) {
                        //Unused
                    }
                }
            }
        }


    }

    protected int responseCode;

    private class QueueBinaryRequestRunnable extends RequestRunnable {
        public QueueBinaryRequestRunnable(String in_method) {
            super(in_method);
            contentType = "application/octet-stream";
        }

        @Override
        public void run() {
            // With 256 POSTs waiting, the 257th evicts the head, which may be a POST that failed
            // earlier.
            if (requestsQueue.size() >= 256) {
                requestsQueue.remove();
            }

            requestsQueue.add(new Request(password, url, data, method, contentType));
            workerHandler.post(new DequeueBinaryRequestRunnable());
        }
    }

    private class DequeueBinaryRequestRunnable extends RequestRunnable {
        /**
         * Only a delivered response removes the head; reposting this same instance then sends the
         * next entry, so POSTs go out strictly one after another.
         */
        protected void notifyReceivedData(ByteBuffer data, int len) {
            super.notifyReceivedData(data, len);

            requestsQueue.remove();

            if (!requestsQueue.isEmpty()) {
                workerHandler.post(this);
            }
        }

        @Override
        public void run() {
            Request request = requestsQueue.peek();
            if (request != null) {
                password = request.password;
                url = request.url;
                data = request.data;
                method = request.method;
                contentType = request.contentType;
                super.run();
            }
        }
    }

    // === NATIVE INTERFACE
    private native void receivedData(long native_cookie, ByteBuffer data, int len);
    private native void error(long native_cookie, int error);
    private native byte[] getCertificate(long native_object);

    protected void onReceivedData(ByteBuffer data, int len) {
        receivedData(native_cookie, data, len);
    }

    protected void onError(int error) {
        error(native_cookie, error);
    }

}
