// Shared part of the server stand-ins (stubs/sppserver, stubs/calendarserver): plain HTTP on 127.0.0.1.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * A server stand-in listening on a free port of 127.0.0.1; a subclass answers each request.
 */
public abstract class LocalServer {
	private HttpServer server;

	/** Listens on a free port of 127.0.0.1. */
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The address the app is pointed at (a preference): request paths are appended to it. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	protected abstract void handle(HttpExchange exchange) throws IOException;
}
