package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualatec.game.ad.tools.Des;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad server and the game server: one HTTP server on 127.0.0.1:8765 serving the
 * ads of a JSON file and the files in stubs/server/files, and keeping the game's uploads.
 */
public class StubServer {
	public static final int PORT = 8765;
	private static final File FILES = new File("stubs/server/files");

	private final HttpServer server;
	private final JsonArray ads;
	private final Map<String, List<String>> received = new ConcurrentHashMap<>();

	private StubServer(String adsFile) throws IOException {
		ads = JsonParser.parseString(Files.readString(new File(adsFile).toPath())).getAsJsonArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/ad/init", this::init);
		server.createContext("/ad/screen", this::ads);
		server.createContext("/ad/list", this::ads);
		server.createContext("/ad/push", this::ads);
		server.createContext("/ad/downurl", this::downUrl);
		server.createContext("/files/", this::file);
		server.createContext("/game/", this::upload);
		server.start();
	}

	/** Starts the server with the ads of that file, e.g. "stubs/server/ads.json". */
	public static StubServer start(String adsFile) throws IOException {
		return new StubServer(adsFile);
	}

	public void stop() {
		server.stop(0);
	}

	/** The bodies that arrived at /game/{name} or /files/{name}, oldest first. */
	public List<String> received(String name) {
		return received.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The "message" form field, which the app URL-encodes once more itself. */
	private static JsonObject message(HttpExchange exchange) throws IOException {
		String form = body(exchange);
		String value = URLDecoder.decode(form.substring(form.indexOf('=') + 1), StandardCharsets.UTF_8);
		return JsonParser.parseString(URLDecoder.decode(value, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static void reply(HttpExchange exchange, int status, byte[] data) throws IOException {
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private static void reply(HttpExchange exchange, String text) throws IOException {
		reply(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
	}

	private void init(HttpExchange exchange) throws IOException {
		JsonElement appid = message(exchange).get("appid");
		String code = appid == null || appid.getAsString().isEmpty() ? "01" : "00";
		try {
			reply(exchange, Des.encryption("{\"code\":\"" + code + "\"}"));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private void ads(HttpExchange exchange) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", ads.isEmpty() ? "20" : "00");
		answer.add("appinfos", ads);
		reply(exchange, answer.toString());
	}

	private void downUrl(HttpExchange exchange) throws IOException {
		try {
			JsonObject request = JsonParser.parseString(Des.decrypt(body(exchange))).getAsJsonObject();
			for (JsonElement ad : ads) {
				if (ad.getAsJsonObject().get("gameid").equals(request.get("applicationId"))) {
					JsonObject answer = new JsonObject();
					answer.add("downloadUrl", ad.getAsJsonObject().get("downloadurl"));
					reply(exchange, Des.encryption(answer.toString()));
					return;
				}
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		reply(exchange, 404, new byte[0]);
	}

	private void file(HttpExchange exchange) throws IOException {
		File file = new File(FILES, exchange.getRequestURI().getPath().substring("/files/".length()));
		received(file.getName()).add(body(exchange));
		if (file.getParentFile().equals(FILES) && file.isFile()) {
			reply(exchange, 200, Files.readAllBytes(file.toPath()));
		} else {
			reply(exchange, 404, new byte[0]);
		}
	}

	/** Keeps the body and answers 1 for a JSON object, 0 for anything else. */
	private void upload(HttpExchange exchange) throws IOException {
		String body = body(exchange);
		received(exchange.getRequestURI().getPath().substring("/game/".length())).add(body);
		boolean object;
		try {
			object = JsonParser.parseString(body).isJsonObject();
		} catch (RuntimeException e) {
			object = false;
		}
		reply(exchange, object ? "1" : "0");
	}
}
