// Stand-in for the pricing server that the price screen (garveria.darjprice_main) posts to.
// Records go to <dataDir>/records.txt, one url-encoded form body per line; pictures to <dataDir>.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts an HTTP server as soon as it is constructed, and sends every path to one synchronized
 * handler, so requests are served one at a time. A stored upload gets 200 with ok, and any other
 * path gets 404. main defaults to port 80 and target/pricing-data.
 */
public class PricingServer {
	private final HttpServer server;
	private final File dataDir;

	private PricingServer(int port, File dataDir) throws IOException {
		dataDir.mkdirs();
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static PricingServer start(int port, File dataDir) throws IOException {
		return new PricingServer(port, dataDir);
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals("/app/sent_dataprice_from_a.php")) {
				try (OutputStream out = new FileOutputStream(new File(dataDir, "records.txt"), true)) {
					out.write(body);
					out.write('\n');
				}
			} else if (path.equals("/app/sent_image_from_a.php")) {
				Map<String, String> form = new HashMap<>();
				for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
								URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
				// Only the file-name part, so a picture stays inside the data folder
				String name = new File(form.get("ImageName1")).getName();
				Files.write(new File(dataDir, name).toPath(), Base64.getMimeDecoder().decode(form.get("base641")));
			} else {
				reply(ex, 404, "not found");
				return;
			}
			reply(ex, 200, "ok");
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "target/pricing-data");
		PricingServer ps = start(args.length > 1 ? Integer.parseInt(args[1]) : 80, dir);
		System.out.println("Pricing server listening on port " + ps.server.getAddress().getPort()
				+ " (all addresses), storing in " + dir.getAbsolutePath());
	}
}
