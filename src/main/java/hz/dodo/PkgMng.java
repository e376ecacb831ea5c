/*
 * Checks whether a service with the given fully qualified class name is running, by scanning every
 * entry ActivityManager reports regardless of package.
 */
package hz.dodo;

import android.app.ActivityManager;
import android.content.Context;

public class PkgMng{
	public static boolean isRunningService(Context ctx, String className){
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		for(ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)){
			if(className.equals(info.service.getClassName()))return true;
		}
		return false;
	}
}
