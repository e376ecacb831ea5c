/*
 * Sends a form-encoded POST on a new thread for each call, then reports success back on the main
 * thread through Callback along with the caller's tag. The body is type=<type>& followed by params
 * exactly as given, without encoding.
 */
package hz.dodo;

import android.content.Context;
import android.os.Handler;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostLog{
	final String url_log = "http://log.example/log.php";
	Callback cb;
	Handler handler;

	public PostLog(Context ctx, Callback cb){
		this.cb = cb;
		handler = new Handler(ctx.getMainLooper());
	}

	/**
	 * type 0 反馈, 1 统计; 结果在主线程回调
	 */
	public void post(final int type, final String params, final String tag){
		new Thread(){
			public void run(){
				boolean ok = false;
				HttpURLConnection conn = null;
				try{
					conn = (HttpURLConnection) new URL(url_log).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream os = conn.getOutputStream();
					os.write(("type=" + type + "&" + params).getBytes("UTF-8"));
					os.close();
					// Only a 200 response counts as success. Any exception, including the 15 s
					// connect or read timeout, or any other code yields false.
					ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
				}catch(Exception e){
					Logger.e("PostLog:" + e.toString());
				}finally{
					if(conn != null)conn.disconnect();
				}
				final boolean res = ok;
				handler.post(new Runnable(){
					public void run(){
						cb.onPostResult(tag, res);
					}
				});
			}
		}.start();
	}

	public interface Callback{
		void onPostResult(String tag, boolean ok);
	}
}
