/*
 * Holds an icon and a title view together with the AppListView that owns them.
 */
package com.lantatix.filemanager.floatwindow;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    public ImageView icon;
    public TextView title;
    final AppListView owner;
    ViewHolder(AppListView view){
    	owner = view;
    }
}
