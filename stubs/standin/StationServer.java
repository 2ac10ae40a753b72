package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the station's two web services, which can't be had here. It serves them on this
 * machine from two data files in its folder, read afresh on every request so that a user can edit
 * them:
 * <ul>
 * <li>GET /current: {"current":{"artist":..,"title":..}}, the entry of playlist.tsv
 * (seconds, artist, title) that plays now, counting from the server's start and going round the
 * list; {} when the list is empty; 404 when the file is gone.</li>
 * <li>GET /stations: the JSON array of {StationId, StationName, AndroidStationUrl} from
 * stations.tsv (id, name, URL).</li>
 * </ul>
 */
public final class StationServer {

	/** The port that the app's string resources name. */
	public static final int PORT = 18080;

	/** The folder of the shipped data files, from the project's root. */
	public static final File DATA_DIR = new File("stubs/standin");

	private final HttpServer mServer;
	private final File mDir;
	private final long mStartedAt = System.currentTimeMillis();

	private StationServer(int port, File dir) throws IOException {
		mDir = dir;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/current", exchange -> answer(exchange, this::currentTrack));
		mServer.createContext("/stations", exchange -> answer(exchange, this::stations));
		mServer.start();
	}

	public static StationServer start(int port, File dir) throws IOException {
		return new StationServer(port, dir);
	}

	public void stop() {
		mServer.stop(0);
	}

	private String currentTrack() throws Exception {
		List<String[]> playlist = rows("playlist.tsv");
		long total = 0;
		for (String[] entry : playlist) {
			total += Long.parseLong(entry[0].trim());
		}
		JSONObject body = new JSONObject();
		if (total > 0) {
			long position = (System.currentTimeMillis() - mStartedAt) / 1000 % total;
			for (String[] entry : playlist) {
				position -= Long.parseLong(entry[0].trim());
				if (position < 0) {
					body.put("current", new JSONObject().put("artist", entry[1]).put("title", entry[2]));
					break;
				}
			}
		}
		return body.toString();
	}

	private String stations() throws Exception {
		JSONArray body = new JSONArray();
		for (String[] station : rows("stations.tsv")) {
			body.put(new JSONObject().put("StationId", station[0]).put("StationName", station[1])
					.put("AndroidStationUrl", station[2]));
		}
		return body.toString();
	}

	/** The file's tab-separated rows, without blank and # comment lines. */
	private List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(mDir, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t", 3));
			}
		}
		return rows;
	}

	private interface Body {
		String get() throws Exception;
	}

	private static void answer(HttpExchange exchange, Body body) throws IOException {
		int status = 200;
		String text;
		try {
			text = body.get();
		} catch (java.nio.file.NoSuchFileException e) {
			status = 404;
			text = "{\"error\":\"no such file: " + e.getFile() + "\"}";
		} catch (Exception e) {
			status = 500;
			text = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
		sendJson(exchange, status, text);
	}

	/** Answers with the status and the JSON text; the VK stand-in answers through it too. */
	static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
