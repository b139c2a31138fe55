/*
 * Serves fixed byte bodies over HTTP on a free loopback port and records every request URI, query
 * included, in requests. The handler runs on the server's own threads, so the shared list, map and
 * chunked flag are built for access from other threads.
 */
package com.zenranex;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP server on 127.0.0.1 that answers set bodies by path and keeps each request's URI. */
public class LocalServer implements AutoCloseable {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
	private final HttpServer server;
	/** Bodies are sent chunked, with no content length. */
	public volatile boolean chunked;

	public LocalServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			// The body is looked up by path alone, so a request carrying any query string still
			// gets the answer set for its path.
			byte[] body = bodies.get(exchange.getRequestURI().getPath());
			// A length of -1 sends no body, which the 404 uses; 0 makes HttpServer send the body
			// chunked.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : chunked ? 0 : body.length);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	public LocalServer answer(String path, byte[] body) {
		bodies.put(path, body);
		return this;
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
