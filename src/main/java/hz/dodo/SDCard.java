/*
 * Returns the external storage root, or null unless its state is exactly mounted, which also rules
 * out a read-only mount.
 */
package hz.dodo;

import android.content.Context;
import android.os.Environment;

public class SDCard{
	public static String getSDCardRootPath(Context ctx){
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))return null;
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
