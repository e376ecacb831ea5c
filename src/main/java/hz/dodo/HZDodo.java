/*
 * Holds one shared value, computed from the system display density when the class loads.
 */
package hz.dodo;

import android.content.res.Resources;

public class HZDodo{
	/** 判断为拖动的最小距离(px) */
	public static int sill = (int)(8 * Resources.getSystem().getDisplayMetrics().density);
}
