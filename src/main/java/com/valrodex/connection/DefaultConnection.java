package com.valrodex.connection;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.framework.library.connection.ConnectionInterfaces;
import com.framework.library.connection.NXTConnectionProgress;
import com.framework.library.connection.upload.NXTUploadFile;
import com.framework.library.exception.ConnectionException;
import com.framework.library.model.ConnectionResponse;

import java.util.Map;

/**
 * Base of the app's connections: it holds the {@link RemoteConnection} that makes the call and
 * the {@link ConnectionHandler} that brings its results back to a listener on the main thread.
 * Parameters, headers and cookies go straight to the remote connection.
 */
public class DefaultConnection {
    private String url;
    private ConnectionHandler connectionHandler;
    /**
     * Must be set before any parameter, request, cancel or isActive call; those use it without a
     * null check.
     */
    private RemoteConnection<?> connection;

    public void setUrl(String url) {
        this.url = url;
        // The url reaches only a connection already set. A connection set afterwards keeps its own
        // url.
        if (connection != null) {
            connection.setUrl(url);
        }
    }

    public String getUrl() {
        return url;
    }

    public void setConnectionHandler(ConnectionHandler connectionHandler) {
        this.connectionHandler = connectionHandler;
    }

    public ConnectionHandler getConnectionHandler() {
        return connectionHandler;
    }

    public void setConnection(RemoteConnection<?> connection) {
        this.connection = connection;
    }

    public RemoteConnection<?> getConnection() {
        return connection;
    }

    public void addHeader(String name, String value) {
        connection.addHeader(name, value);
    }

    public void addCookie(String name, String value) {
        connection.addCookie(name, value);
    }

    public void addParameterGet(String key, String value) {
        connection.addParameterGet(key, value);
    }

    public void addParameterPost(String key, String value) {
        connection.addParameterPost(key, value);
    }

    /**
     * A path of an existing file is sent as that file, any other value as a text part.
     */
    public void addParameterFile(String key, String value) {
        connection.addParameterFile(key, value);
    }

    public void addParameterFile(String key, Bitmap bitmap) {
        connection.addParameterFile(key, bitmap);
    }

    public void addParameterFile(String key, NXTUploadFile file) {
        connection.addParameterFile(key, file);
    }

    public void addParamMap(RemoteConnection.MapParameter type, Map<String, String> params) {
        // GET adds query parameters; any other type, null too, adds POST parameters. A repeated
        // key replaces the earlier value.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (type == RemoteConnection.MapParameter.GET) {
                connection.addParameterGet(param.getKey(), param.getValue());
            } else {
                connection.addParameterPost(param.getKey(), param.getValue());
            }
        }
    }

    /**
     * A raw, already encoded body, sent instead of the POST parameters.
     */
    public void setData(String data) {
        connection.setData(data);
    }

    public void request() {
        // Without bypass, the call waits while the manager is paused.
        connection.request(false);
    }

    public void cancel() {
        connection.cancel();
    }

    /**
     * True from request() until the call has finished or is cancelled.
     */
    public boolean isActive() {
        return connection.isActive();
    }

    /**
     * Turns the remote connection's messages into listener calls on the main thread; nothing is
     * delivered once the connection is cancelled.
     */
    public static class ConnectionHandler extends Handler {
        private final DefaultConnection connection;
        private final ConnectionInterfaces.ConnectionListener listener;

        public ConnectionHandler(DefaultConnection connection, ConnectionInterfaces.ConnectionListener listener) {
            // The main looper puts listener calls on the main thread, whichever thread built the
            // handler.
            super(Looper.getMainLooper());
            this.connection = connection;
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Checked again on delivery, because messages posted just before cancel() may still be
            // queued.
            if (connection.getConnection() != null && connection.getConnection().isCancelled()) {
                return;
            }
            switch (msg.what) {
                case RemoteConnection.MSG_START:
                    listener.onConnectionStart((ConnectionResponse) msg.obj);
                    break;
                case RemoteConnection.MSG_ERROR:
                    listener.onConnectionError((ConnectionException) msg.obj);
                    break;
                case RemoteConnection.MSG_COMPLETE:
                    listener.onConnectionComplete((ConnectionResponse) msg.obj);
                    break;
                case RemoteConnection.MSG_RESPONSE:
                    listener.onConnectionResponse((ConnectionResponse) msg.obj);
                    break;
                case RemoteConnection.MSG_PROGRESS:
                    // Only listeners that implement ConnectionProgressListener receive progress;
                    // for others it is dropped. Unknown message codes are ignored.
                    if (listener instanceof ConnectionInterfaces.ConnectionProgressListener) {
                        ((ConnectionInterfaces.ConnectionProgressListener) listener).onConnectionProgress((NXTConnectionProgress) msg.obj);
                    }
                    break;
            }
        }
    }
}
