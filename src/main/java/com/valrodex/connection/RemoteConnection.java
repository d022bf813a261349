/*
 * Builds and runs one request for DefaultConnection: the package-private add and set methods fill
 * ordered maps on the caller's thread, request() marks the call active and pushes it to the
 * manager, and the manager's thread calls run(), which posts the start message and then execute()
 * builds the URL and headers, writes a body through writeBody() for every method but GET, reads
 * the whole answer and sends exactly one outcome message. Every message passes sendMessage(),
 * which drops it once cancel() has set the flag; cancel() also disconnects the live connection
 * kept in a volatile field.
 */
package com.valrodex.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.framework.library.connection.HttpConnection;
import com.framework.library.connection.NXTConnectionProgress;
import com.framework.library.connection.upload.NXTUploadFile;
import com.framework.library.exception.ConnectionException;
import com.framework.library.json.JSONParser;
import com.framework.library.memory.StreamUtils;
import com.framework.library.model.ConnectionResponse;
import com.google.gson.Gson;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One HTTP call over {@link HttpURLConnection}, queued by {@link ConnectionManager} and run on its
 * own thread. Method codes: 0 GET, 1 POST, 2 PUT, 3 DELETE. GET parameters go in the query string;
 * POST parameters, a raw body (setData) or multipart files go in the body. What happens is posted
 * to the handler as messages: 0 start, 1 error (non-2xx or failure), 2 complete (parsed body),
 * 3 response (response mode or raw HttpResponse), 6 upload progress. A cancelled call posts
 * nothing more.
 */
public class RemoteConnection<T> extends HttpConnection<T> {

    /**
     * Only consulted for a 2xx answer with response mode off; execute tests response mode first,
     * then HTTP_RESPONSE, and leaves JSON and XML to parse().
     */
    public enum TypeResult {
        /** The body is parsed with Gson into the tree's class, or with org.json without a tree. */
        JSON,
        /** The body is delivered as a String. */
        XML,
        /** The body is delivered, buffered, as an org.apache.http.HttpResponse with the headers. */
        HTTP_RESPONSE
    }

    public enum MapParameter {
        GET, POST
    }

    /**
     * The what codes read by DefaultConnection.ConnectionHandler; arg1 carries the status code, 0
     * for start and progress.
     */
    static final int MSG_START = 0;
    static final int MSG_ERROR = 1;
    static final int MSG_COMPLETE = 2;
    static final int MSG_RESPONSE = 3;
    static final int MSG_PROGRESS = 6;

    /**
     * Indexed by the method code; a code outside 0 to 3 throws inside execute's try and is
     * reported as an error message.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};
    private static final String ENCODING = "UTF-8";

    private final Handler handler;
    private String url;
    private int method;
    /**
     * Insertion order is kept, so the query string, form body and multipart parts follow the order
     * of the add calls; adding a key again replaces its value but keeps its first position.
     */
    private final Map<String, String> getParams = new LinkedHashMap<>();
    private final Map<String, String> postParams = new LinkedHashMap<>();
    private final Map<String, Object> files = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> cookies = new LinkedHashMap<>();
    private String data;
    private Object tree;
    private JSONParser<?> jsonParser;
    private TypeResult typeResult = TypeResult.JSON;
    private boolean response;
    /**
     * Volatile because the worker thread writes these while the main thread reads them through
     * cancel, isActive and the getters.
     */
    private volatile int statusCode;
    private volatile boolean cancelled;
    private volatile boolean active;
    private volatile NXTConnection connection;

    public RemoteConnection(Context context, int method, String url, Handler handler) {
        this.method = method;
        this.url = url;
        this.handler = handler;
    }

    /**
     * Adds the Accept-Language header (the device language) to the given map, or to a new one.
     */
    public static HashMap<String, String> configureHeaders(HashMap<String, String> headers, Context context) {
        HashMap<String, String> ret = headers != null ? headers : new HashMap<String, String>();
        // Only the language code, such as "en", without a region; an existing Accept-Language in
        // the given map is overwritten and that same map is returned.
        ret.put("Accept-Language", Locale.getDefault().getLanguage());
        return ret;
    }

    /**
     * Url-encodes the parameters as k=v&k2=v2. Without a url that is the result; with one they
     * are appended as its query string.
     */
    public static String getUrlWithParams(Map<String, String> params, String url, String encoding) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // URLEncoder turns a space into + and throws NullPointerException on a null key or
            // value.
            query.append(URLEncoder.encode(param.getKey(), encoding)).append('=').append(URLEncoder.encode(param.getValue(), encoding));
        }
        if (url == null) {
            return query.toString();
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as no
        // connection.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Queues the call; with bypass it starts even while the manager is paused.
     */
    public void request(boolean bypass) {
        // Set before queueing, so isActive is already true while the call waits in the manager.
        active = true;
        getConnectionManager().push(this, 0, bypass);
    }

    /**
     * The queue this call runs in; an image connection can answer ConnectionManagerImages.
     */
    protected ConnectionManager getConnectionManager() {
        return ConnectionManager.getInstance();
    }

    void cancel() {
        cancelled = true;
        active = false;
        // The volatile field is read once, so a worker assigning it between the check and the call
        // cannot change which connection gets disconnected.
        NXTConnection conn = connection;
        if (conn != null) {
            // Disconnecting makes a blocked read in execute fail; the resulting error message is
            // then dropped by sendMessage.
            conn.disconnect();
        }
    }

    @Override
    public void run() {
        try {
            // A call cancelled while still queued never touches the network, yet still reports
            // completion to the manager.
            if (!cancelled) {
                sendMessage(handler, MSG_START, 0, new ConnectionResponse(url, null, this));
                execute();
            }
        } finally {
            active = false;
            // The manager's queue is not thread-safe: it is only touched on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getConnectionManager().didComplete(RemoteConnection.this);
                }
            });
        }
    }

    private void execute() {
        String content = null;
        try {
            // GET sends the POST parameters in the query string too, merged into a copy so
            // getParams stays as added; with {a=1} and {b=2} it requests url?a=1&b=2, and a key in
            // both takes the POST value.
            Map<String, String> query = getParams;
            if (method == 0 && !postParams.isEmpty()) {
                query = new LinkedHashMap<>(getParams);
                query.putAll(postParams);
            }
            HttpURLConnection http = (HttpURLConnection) new URL(query.isEmpty() ? url : getUrlWithParams(query, url, ENCODING)).openConnection();
            // Stored before any I/O so cancel() can disconnect a request already under way.
            connection = new NXTConnection(http);
            http.setRequestMethod(METHODS[method]);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                http.setRequestProperty(header.getKey(), header.getValue());
            }
            if (!cookies.isEmpty()) {
                StringBuilder cookie = new StringBuilder();
                for (Map.Entry<String, String> c : cookies.entrySet()) {
                    // Joined as "k=v; k2=v2"; a null value yields "k=".
                    cookie.append(cookie.length() > 0 ? "; " : "").append(c.getKey()).append('=').append(c.getValue() != null ? c.getValue() : "");
                }
                http.setRequestProperty("Cookie", cookie.toString());
            }
            // Only GET skips the body; POST, PUT and DELETE all go through writeBody.
            if (method != 0) {
                writeBody(http);
            }
            // Sends the request if it has not gone yet and blocks until the status line arrives.
            statusCode = connection.getResponseCode();
            // A 4xx or 5xx body comes from the error stream, so it ends up as the
            // ConnectionException's content; a null stream leaves the content an empty string.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                StreamUtils.saveStream(in, bytes);
                in.close();
            }
            content = bytes.toString(ENCODING);
            // Checked after the read so a cancel during the transfer skips parsing; sendMessage
            // would drop the outcome anyway.
            if (cancelled) {
                return;
            }
            // Any status outside 200 to 299, including 1xx and 3xx, is an error carrying the body
            // text.
            if (statusCode < 200 || statusCode >= 300) {
                sendMessage(handler, MSG_ERROR, statusCode, new ConnectionException(url, null, tree, content, this));
            } else if (response) {
                sendMessage(handler, MSG_RESPONSE, statusCode, new ConnectionResponse(url, response, this));
            } else if (typeResult == TypeResult.HTTP_RESPONSE) {
                sendMessage(handler, MSG_RESPONSE, statusCode, new ConnectionResponse(url, toHttpResponse(bytes.toByteArray()), this));
            } else {
                sendMessage(handler, MSG_COMPLETE, statusCode, new ConnectionResponse(url, parse(content), this));
            }
        } catch (Exception e) {
            // Bad URLs, I/O failures, class cast and parse exceptions all land here, with whatever
            // statusCode holds (0 if never set) and the body text if it was read.
            sendMessage(handler, MSG_ERROR, statusCode, new ConnectionException(url, e, tree, content, this));
        }
    }

    private void writeBody(HttpURLConnection http) throws Exception {
        // Any file switches the whole body to multipart: POST parameters become text parts ahead
        // of the files, and data is ignored.
        if (!files.isEmpty()) {
            MultipartEntity multipart = new MultipartEntity();
            for (Map.Entry<String, String> param : postParams.entrySet()) {
                multipart.addPart(param.getKey(), new StringBody(param.getValue(), ContentType.create("text/plain", ENCODING)));
            }
            for (Map.Entry<String, Object> file : files.entrySet()) {
                addFile(multipart, file.getKey(), file.getValue());
            }
            // The entity reports -1 when a part's length is unknown, which selects chunked mode; a
            // known length lets the body stream without being buffered whole.
            long length = multipart.getContentLength();
            // Set after the headers loop, so this replaces any Content-Type given through
            // addHeader; the form branch below does the same.
            http.setRequestProperty("Content-Type", multipart.getContentType().getValue());
            if (length >= 0) {
                http.setFixedLengthStreamingMode(length);
            } else {
                http.setChunkedStreamingMode(0);
            }
            http.setDoOutput(true);
            // The same length goes to progress, so max is -1 exactly when the body is chunked.
            OutputStream out = new ProgressOutputStream(http.getOutputStream(), length);
            multipart.writeTo(out);
            out.close();
            return;
        }
        byte[] body;
        // Precedence: raw data, then form-encoded POST parameters (name=a b becomes name=a+b),
        // then, for DELETE only, no body at all, otherwise an empty body.
        if (data != null) {
            body = data.getBytes(ENCODING);
        } else if (!postParams.isEmpty()) {
            body = getUrlWithParams(postParams, null, ENCODING).getBytes(ENCODING);
        } else if (method == 3) {
            // A DELETE with neither data nor parameters sends no body and no Content-Type.
            return;
        } else {
            body = new byte[0];
        }
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
        http.setDoOutput(true);
        OutputStream out = http.getOutputStream();
        out.write(body);
        out.close();
    }

    /**
     * A String naming an existing file is sent as that file, any other String as a text part.
     */
    private void addFile(MultipartEntity multipart, String key, Object value) throws Exception {
        if (value instanceof NXTUploadFile) {
            ((NXTUploadFile) value).addToUpload(multipart, key);
        } else if (value instanceof Bitmap) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ((Bitmap) value).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
            // The bitmap is compressed to JPEG at quality 100 in memory and named after the key,
            // so key photo is sent as photo.jpg.
            multipart.addPart(key, new ByteArrayBody(jpeg.toByteArray(), ContentType.create("image/jpeg"), key + ".jpg"));
        } else if (new File((String) value).isFile()) {
            multipart.addPart(key, new FileBody(new File((String) value)));
        } else {
            multipart.addPart(key, new StringBody((String) value, ContentType.create("text/plain", ENCODING)));
        }
    }

    /**
     * With a tree, Gson (the parser's, or the default one) reads the body into the tree's class,
     * and the result becomes the tree; an array tree reads a top-level JSON array. Without a tree,
     * JSON gives an org.json object or array, anything else the String.
     */
    private Object parse(String content) throws Exception {
        // Any type but JSON returns the raw text; HTTP_RESPONSE never gets here because execute
        // branches on it first.
        if (typeResult != TypeResult.JSON) {
            return content;
        }
        if (tree != null) {
            // The tree is only a type sample: its class picks Gson's target and the parsed object
            // replaces it, so getTree returns the result afterwards; a User[0] tree reads "[...]"
            // into a User[].
            Gson gson = jsonParser != null ? jsonParser.newDefaultGson() : JSONParser.defaultGson();
            tree = gson.fromJson(content, tree.getClass());
            return tree;
        }
        // Trimmed so leading whitespace does not hide the first bracket, yet the fallback returns
        // the untrimmed text; text starting with { or [ but not valid JSON throws and is reported
        // as an error.
        String text = content.trim();
        if (text.startsWith("{")) {
            return new JSONObject(text);
        } else if (text.startsWith("[")) {
            return new JSONArray(text);
        }
        return content;
    }

    private HttpResponse toHttpResponse(byte[] body) throws IOException {
        // Rebuilt from the connection's status and headers; the entry with a null key, the status
        // line, is skipped, and each value of a repeated header becomes its own header.
        BasicHttpResponse ret = new BasicHttpResponse(HttpVersion.HTTP_1_1, statusCode, connection.getResponseMessage());
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                for (String value : header.getValue()) {
                    ret.addHeader(header.getKey(), value);
                }
            }
        }
        ret.setEntity(new ByteArrayEntity(body));
        return ret;
    }

    public void sendMessage(Handler h, int what, int statusCode, Object obj) {
        // The one gate for every message: a null handler makes the call silent, and once cancelled
        // is set nothing further is queued.
        if (h != null && !cancelled) {
            h.sendMessage(h.obtainMessage(what, statusCode, 0, obj));
        }
    }

    /**
     * Posts the bytes written so far as progress; max is -1 when the length is unknown.
     */
    private class ProgressOutputStream extends FilterOutputStream {
        private final long max;
        private long count;

        ProgressOutputStream(OutputStream out, long max) {
            super(out);
            this.max = max;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // One progress message per write call, not per byte; writes of 4096, 4096 and 1808
            // bytes on a 10000-byte body post 4096, 8192 and 10000 against 10000.
            out.write(b, off, len);
            count += len;
            NXTConnectionProgress progress = new NXTConnectionProgress(url);
            progress.setCurrentBytes(count);
            progress.setMaxBytes(max);
            sendMessage(handler, MSG_PROGRESS, 0, progress);
        }

        @Override
        public void write(int b) throws IOException {
            // Routed through the array write so the count stays right, at the cost of one message
            // per byte.
            write(new byte[]{(byte) b}, 0, 1);
        }
    }

    /**
     * These package-private setters are called through DefaultConnection and must precede
     * request(), since run reads the maps on the worker thread.
     */
    void addParameterGet(String key, String value) {
        getParams.put(key, value);
    }

    void addParameterPost(String key, String value) {
        postParams.put(key, value);
    }

    void addParameterFile(String key, Object value) {
        files.put(key, value);
    }

    void addHeader(String name, String value) {
        headers.put(name, value);
    }

    void addCookie(String name, String value) {
        cookies.put(name, value);
    }

    void setData(String data) {
        this.data = data;
    }

    void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    /**
     * Only a type sample until a JSON answer is parsed, when parse replaces it with the result.
     */
    public void setTree(Object tree) {
        this.tree = tree;
    }

    public Object getTree() {
        return tree;
    }

    public void setJsonParser(JSONParser<?> jsonParser) {
        this.jsonParser = jsonParser;
    }

    public void setTypeResult(TypeResult typeResult) {
        this.typeResult = typeResult;
    }

    /**
     * Response mode: a 2xx answer is delivered to onConnectionResponse as Boolean true, unparsed.
     */
    public void setResponse(boolean response) {
        this.response = response;
    }

    public boolean getResponse() {
        return response;
    }

    public void setStatusCode(int statusCode) {
        // Overwritten by execute once the answer's status line is read.
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getUrl() {
        return url;
    }

    public String getEncoding() {
        return ENCODING;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    boolean isActive() {
        return active;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The connection of the last run (null before it), for its response headers.
     */
    public HttpURLConnection getConnection() {
        // Assigned in execute before the request is sent, so during a run it may hold a connection
        // still in progress.
        return connection;
    }
}
