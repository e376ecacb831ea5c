/*
 * Holds the title and icon views of one grid cell so a recycled cell can be rebound without
 * searching its children.
 */
package com.lantatix.filemanager.floatwindow;

import android.widget.ImageView;
import android.widget.TextView;

class AppViewHolder {
    public TextView title;
    public ImageView icon;

	final AppCenterView owner;
	AppViewHolder(AppCenterView appCenterView) {
		this.owner = appCenterView;
	}
}
