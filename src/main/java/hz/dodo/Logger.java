/*
 * Sends messages to android.util.Log under the tag "dodo", except the two-argument e, which takes
 * its own tag.
 */
package hz.dodo;

import android.util.Log;

public class Logger{
	static final String TAG = "dodo";

	public static void d(String msg){ Log.d(TAG,msg); }
	public static void i(String msg){ Log.i(TAG,msg); }
	public static void v(String msg){ Log.v(TAG,msg); }
	public static void e(String msg){ Log.e(TAG,msg); }
	public static void e(String tag,String msg){ Log.e(tag,msg); }
}
