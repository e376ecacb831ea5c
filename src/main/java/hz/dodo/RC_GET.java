/*
 * Starts its own thread as soon as it is constructed and issues a GET. Both callbacks run on that
 * background thread, not the main one. The two tags come back untouched so the caller can tell
 * requests apart.
 */
package hz.dodo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RC_GET implements Runnable{
	NetGetCallBack cb;
	String url, tag1, tag2;

	public RC_GET(NetGetCallBack cb, String url, String tag1, String tag2){
		this.cb = cb;
		this.url = url;
		this.tag1 = tag1;
		this.tag2 = tag2;
		new Thread(this).start();
	}

	public void run(){
		HttpURLConnection conn = null;
		try{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			if(code != HttpURLConnection.HTTP_OK){
				cb.recGetErr(String.valueOf(code), tag1, tag2);
				return;
			}
			InputStream is = conn.getInputStream();
			// The stream is valid only inside recGetRes; it is closed and the connection is
			// dropped right after. size is -1 when the length is unknown.
			cb.recGetRes(is, conn.getContentLength(), tag1, tag2);
			is.close();
		}catch(Exception e){
			Logger.e("RC_GET:" + e.toString());
			cb.recGetErr(e.toString(), tag1, tag2);
		}finally{
			if(conn != null)conn.disconnect();
		}
	}

	public interface NetGetCallBack{
		void recGetRes(InputStream is, int size, String tag1, String tag2);

		void recGetErr(String code, String tag1, String tag2);
	}
}
