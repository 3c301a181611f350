package banner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the banner server that BeginActivity downloads link.txt and banner.jpg from: a
 * small HTTP server on loopback serving the files of one folder. The game's own URLs
 * (http://banners.example/...) reach it unchanged through the JVM's http proxy setting, which
 * useAsProxy() points at this server.
 */
public class BannerServer implements AutoCloseable {

	private final HttpServer server;

	public BannerServer(File root, int port) throws IOException {
		final String base = root.getCanonicalPath() + File.separator;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			// Through a proxy the request line holds the whole URL; only its path names the file.
			File file = new File(base, exchange.getRequestURI().getPath());
			byte[] body = null;
			if (file.getCanonicalPath().startsWith(base) && file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			}
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/**
	 * Sends this JVM's plain http requests to this server.
	 */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	@Override
	public void close() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
