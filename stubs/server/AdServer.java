// Stand-in for the ad servers the libraries call (campaign, OpenX, Geniee SSP, video VAST):
// one small HTTP server on 127.0.0.1 (and HTTPS on 443 with the certificate of target/adserver.p12,
// which with-server.sh makes and the tests trust) that answers GET and POST alike with the payload file
// kept beside it under payload/ at the request's path (index for a path ending in /),
// 404 for what it lacks, and prints each request line. A file named <path>?<query> answers
// the requests whose query starts with <query> (the longest such file wins).
// Start: java stubs/server/AdServer.java [port]   (80 by default; the hosts file points the
// code's fixed host names here through -Djdk.net.hosts.file=stubs/server/hosts)
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		final File root = new File("stubs/server/payload");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		HttpHandler handler = exchange -> {
			String path = exchange.getRequestURI().getPath();
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " host=" + exchange.getRequestHeaders().getFirst("Host"));
			exchange.getRequestBody().readAllBytes();
			File file = new File(root, path.endsWith("/") ? path + "index" : path);
			String[] query = exchange.getRequestURI().getRawQuery() == null ? new String[0]
					: exchange.getRequestURI().getRawQuery().split("&");
			for (int n = query.length; n > 0; n--) {
				File byQuery = new File(root, path + "?" + String.join("&", Arrays.copyOf(query, n)));
				if (byQuery.isFile()) {
					file = byQuery;
					break;
				}
			}
			boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath());
			byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
			exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		};
		server.createContext("/", handler);
		server.start();
		char[] password = "adserver".toCharArray();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(new File("target/adserver.p12"), password), password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler);
		https.start();
	}
}
