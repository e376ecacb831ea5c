// Stands in for the ad server (http://ads.example/mobileads.php) and its item images. Reached
// through http.proxyHost/http.proxyPort; serves the items of stubs/ads.json and records reports.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class AdServer {
	final HttpServer server;
	public final JSONObject items;
	public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public AdServer() throws Exception {
		items = new JSONObject(new String(Files.readAllBytes(new File("stubs/ads.json").toPath()), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	// The proxy settings stay on the closed port, so requests still running fail locally.
	public void stop() {
		server.stop(0);
	}

	static Map<String, String> params(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int i = pair.indexOf('=');
			map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return map;
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = answer(ex);
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				ex.getResponseBody().write(body);
			}
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			ex.close();
		}
	}

	byte[] answer(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex.getRequestURI().getRawQuery());
		byte[] body = null;
		if (path.endsWith(".png")) {
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 48; x++) {
				for (int y = 0; y < 48; y++) {
					img.setRGB(x, y, path.hashCode() & 0xffffff);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			body = out.toByteArray();
		} else if ("report".equals(p.get("do"))) {
			Map<String, String> report = params(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			reports.add(report);
			body = "{\"status\":\"1000\"}".getBytes("UTF-8");
		} else if ("data".equals(p.get("do"))) {
			body = new JSONObject().put("status", 1000).put("data", items.getJSONArray("data")).toString().getBytes("UTF-8");
		} else if ("GetAlbum".equals(p.get("do"))) {
			String key = "0".equals(p.get("type")) ? "slide" : "shortcut";
			body = new JSONObject(items.getJSONObject(key).toString()).put("status", 1000).put("key", key).toString().getBytes("UTF-8");
		}
		return body;
	}
}
