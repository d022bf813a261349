/*
 * Wraps a library ConnectionException and passes each getter and setter straight through to it, so
 * changes land on the wrapped object. It is not itself a Throwable; it is the type
 * onNextinitConnectionError receives. getNextinitResponseError parses the wrapped content into a
 * NextinitResponseError.
 */
package com.syreno.nextinit.connection;

import com.valrodex.connection.RemoteConnection;
import com.framework.library.connection.HttpConnection;
import com.framework.library.exception.ConnectionException;
import com.syreno.nextinit.model.NextinitResponseError;

public class NextinitConnectionException {

	/**
	 * Package-private and set by the constructor. The pass-through accessors dereference it
	 * without a null check.
	 */
	ConnectionException connectionException;
	
	public NextinitConnectionException(ConnectionException connectionException){
		this.connectionException = connectionException;
	}
	
	public String getUrl() {
		return connectionException.getUrl();
	}
	public void setUrl(String url) {
		connectionException.setUrl(url);
	}
	public Exception getException() {
		return connectionException.getException();
	}
	public void setException(Exception exception) {
		this.connectionException.setException(exception);
	}
	public Object getTree() {
		return connectionException.getTree();
	}
	public void setTree(Object tree) {
		this.connectionException.setTree(tree);
	}
	public String getContent() {
		return connectionException.getContent();
	}
	public void setContent(String content) {
		this.connectionException.setContent(content);
	}
	public HttpConnection<?> getHttpConnection() {
		return connectionException.getHttpConnection();
	}
	public void setHttpConnection(HttpConnection<?> connection) {
		this.connectionException.setHttpConnection(connection);
	}
	public RemoteConnection<?> getRemoteConnection() {
		return connectionException.getRemoteConnection();
	}
	public void setRemoteConnection(RemoteConnection<?> connection) {
		this.connectionException.setRemoteConnection(connection);
	}
	
	/**
	 * The only method that checks for a null wrapped exception, and it returns null in that case.
	 * Otherwise the result is whatever parseFromResponse makes of getContent().
	 */
	public NextinitResponseError getNextinitResponseError(){
        NextinitResponseError ret = null;
        if(connectionException != null){
            ret = NextinitResponseError.parseFromResponse(connectionException.getContent());
        }
        return ret;
    }
}
