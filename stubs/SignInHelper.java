// Stand-in for the sign-in web helper (https://parts-db.example/utilities/?utility=java/java_helper.php),
// a sign-in service that is not rebuilt here. It answers "1, <database password>" when the user name is in
// its list and the password is the SHA-1 of that user's password, and "0" otherwise.
// Run: java SignInHelper.java <key store> <store password> <users file> <database password>
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SignInHelper {

	public static void main(String[] args) throws Exception {
		Map<String, String> users = new HashMap<>();
		for (String line : Files.readAllLines(Path.of(args[2]))) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 2 && !fields[0].startsWith("#"))
				users.put(fields[0], fields[1]);
		}

		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(args[0]), args[1].toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, args[1].toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/utilities/", exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String hash = users.get(query.get("username"));
			boolean signedIn = "java/java_helper.php".equals(query.get("utility")) && hash != null
					&& hash.equalsIgnoreCase(query.get("password"));
			byte[] body = (signedIn ? "1, " + args[3] : "0").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}
}
