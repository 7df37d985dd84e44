/*
 * Stand-in for the promo server at http://promo.example, which can't be had here. POST
 * /api/i.php answers the promo list (promo.json beside this file), GET of an icon path answers
 * that icon from this folder, and POST /api/register.php keeps the push registration id it is
 * sent. promo.example reaches it through the hosts file in stubs/ (-Djdk.net.hosts.file).
 */
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PromoServer {
	static final File DIR = new File("stubs/promo");

	/** The JSON array that /api/i.php answers; start() reads it from promo.json. */
	public static volatile String list;
	/** The registration ids that /api/register.php was sent. */
	public static final List<String> regIds = new CopyOnWriteArrayList<String>();

	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
	}

	public static void start() throws IOException {
		list = new String(Files.readAllBytes(new File(DIR, "promo.json").toPath()), StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", PromoServer::handle);
		server.start();
	}

	public static void stop() {
		server.stop(0);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/api/i.php")) {
			answer(exchange, 200, "application/json", list.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/api/register.php")) {
			String query = exchange.getRequestURI().getQuery();
			regIds.add(query.substring(query.indexOf('=') + 1));
			answer(exchange, 200, "text/plain", "registered".getBytes(StandardCharsets.UTF_8));
		} else {
			File icon = new File(DIR, new File(path).getName());
			if (path.startsWith("/img/") && icon.isFile()) {
				answer(exchange, 200, "application/octet-stream", Files.readAllBytes(icon.toPath()));
			} else {
				answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
