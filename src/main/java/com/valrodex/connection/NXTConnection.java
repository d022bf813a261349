/*
 * Lets code in this package replace the status code and body that readers of an HTTP connection
 * see, while everything else still comes from the wrapped connection. The package-private setters
 * store the overrides. Each getter checks its sentinel (-1 for the code, null for the body) before
 * it falls back to the inner connection.
 */
package com.valrodex.connection;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Wrapper around {@link HttpURLConnection} whose response code and response body can be
 * overridden. Once set, they are returned by {@link #getResponseCode()},
 * {@link #getResponseMessage()}, {@link #getInputStream()} and {@link #getErrorStream()}
 * instead of the values of the wrapped connection.
 */
public class NXTConnection extends HttpURLConnection {
    HttpURLConnection innerConnection;
    private int responseCode = -1;
    private String response = null;
    private boolean nxtModified;

    protected NXTConnection(HttpURLConnection conn) {
        // HttpURLConnection requires a URL, so the wrapper reuses the URL of the inner connection.
        super(conn.getURL());
        this.innerConnection = conn;
        nxtModified =  false;
    }

    void setResponseCode(int code){
        nxtModified = true;
        responseCode = code;
    }

    @Override
    public int getResponseCode() throws IOException {
        return responseCode != -1 ? responseCode : innerConnection.getResponseCode();
    }
    void setResponse(String response){
        nxtModified = true;
        this.response = response;
    }
    @Override
    public String getResponseMessage() throws IOException {
        // With an override, the whole body text is returned as the message instead of a status
        // reason phrase.
        return response != null ? response : innerConnection.getResponseMessage();
    }
    @Override
    public InputStream getInputStream() throws IOException {
        // Each call builds a fresh stream over the body, encoded with the platform default
        // charset, so the body can be read more than once.
        return response != null ? new BufferedInputStream(new ByteArrayInputStream(response.getBytes())) : innerConnection.getInputStream();
    }
    @Override
    public InputStream getErrorStream() {
        // The overriding body serves as both the input stream and the error stream.
        return response != null ? new BufferedInputStream(new ByteArrayInputStream(response.getBytes())) : innerConnection.getErrorStream();
    }

    /**
     * Headers are never overridden, even when the code and body are.
     */
    @Override
    public String getHeaderField(String name) {
        return innerConnection.getHeaderField(name);
    }
    @Override
    public String getHeaderField(int n) {
        return innerConnection.getHeaderField(n);
    }
    @Override
    public String getHeaderFieldKey(int n) {
        return innerConnection.getHeaderFieldKey(n);
    }
    @Override
    public Map<String, List<String>> getHeaderFields() {
        return innerConnection.getHeaderFields();
    }

    @Override
    public String getRequestMethod() {
        return innerConnection.getRequestMethod();
    }
    @Override
    public void disconnect() {
        innerConnection.disconnect();
    }
    @Override
    public boolean usingProxy() {
        return innerConnection.usingProxy();
    }
    @Override
    public void connect() throws IOException {
        innerConnection.connect();
    }
}
