/*
 * Reports whether an active network exists and is connected; having no active network counts as
 * offline.
 */
package hz.dodo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStatus{
	public static boolean getNetStatus(Context ctx){
		NetworkInfo ni = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}
}
