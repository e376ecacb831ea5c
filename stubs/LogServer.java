// Stand-in for the maker's log server (http://log.example/log.php, hz.dodo.PostLog): stores each
// posted body and answers 200 "success".
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogServer {
	public final List<String> posts = new CopyOnWriteArrayList<String>();
	final HttpServer server;

	public LogServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				b.write(buf, 0, n);
			if (!ex.getRequestURI().toString().startsWith("http://log.example/")) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			posts.add(b.toString("UTF-8"));
			byte[] ok = "success".getBytes();
			ex.sendResponseHeaders(200, ok.length);
			ex.getResponseBody().write(ok);
			ex.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}
}
