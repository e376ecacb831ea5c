/*
 * Looks up the version name or code of any installed package; a package that isn't installed
 * throws NameNotFoundException to the caller.
 */
package hz.dodo;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class SystemUtil{
	public static String getVName(Context ctx, String pkg) throws NameNotFoundException{
		return ctx.getPackageManager().getPackageInfo(pkg, 0).versionName;
	}

	public static int getVCode(Context ctx, String pkg) throws NameNotFoundException{
		return ctx.getPackageManager().getPackageInfo(pkg, 0).versionCode;
	}
}
