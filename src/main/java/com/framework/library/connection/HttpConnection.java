package com.framework.library.connection;

/**
 * Common type of the framework's HTTP calls; {@link com.valrodex.connection.RemoteConnection} is
 * the one implementation.
 */
public abstract class HttpConnection<T> implements Runnable {
}
