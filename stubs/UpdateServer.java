// Stand-in for the maker's update server (http://update.example/update1.php) and the host serving
// the APK it points to. Answers "NA" when the asked v_code is current, else the update line.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Answers plain HTTP requests routed to it through the http.proxyHost and http.proxyPort
 * properties it sets; any other URL gets 404.
 */
public class UpdateServer {
	public int vCode;
	public String vName = "2.0", log = "文件管理器新版;修复问题", url = "http://update.example/apk/new.apk";
	public int isforce;
	public byte[] apk;
	final HttpServer server;

	public UpdateServer(int vCode, byte[] apk) throws Exception {
		this.vCode = vCode;
		this.apk = apk;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	void handle(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath(), q = ex.getRequestURI().getQuery();
		byte[] body = null;
		if (path.endsWith("/update1.php")) {
			int asked = Integer.parseInt(q.replaceAll(".*v_code=(-?\\d+).*", "$1"));
			body = (asked >= vCode ? "NA" : "updatelog=" + log + "&url=" + url + "&v_code=" + vCode
					+ "&v_name=" + vName + "&isforce=" + isforce).getBytes("UTF-8");
		} else if (ex.getRequestURI().toString().equals(url)) {
			body = apk;
		}
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
		ex.close();
	}

	public void stop() {
		server.stop(0);
	}
}
