/*
 * Supplies cells for AppListView from an untyped list of RecommendItem objects, built like
 * AppGridAdapter's cells but with a 40dp icon. Each cell is a padded vertical layout with the icon
 * above a single-line title, wrapped in a FrameLayout tagged with its ViewHolder so recycled cells
 * are rebound. Enabled items show their stored bitmap and extra text. Other items tag their icon
 * with the icon key and start an async load, which CompactImageCallback resolves by looking that
 * tag up in the host's appList.
 */
package com.lantatix.filemanager.floatwindow;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantatix.filemanager.cache.RecommendItem;
import com.lantatix.filemanager.image.ImageUtils;

import java.util.ArrayList;

class CompactAppAdapter extends BaseAdapter
{
	ViewHolder holder;
	int padding;
	/**
	 * Code outside this class fills the list; because BaseAdapter reads it on demand, changes show
	 * only after notifyDataSetChanged.
	 */
	public ArrayList items = new ArrayList();
	final AppListView host;
	
	
	
	CompactAppAdapter(AppListView appListView ) {
		this.host= appListView;
		padding = ImageUtils.dpToPx(this.host.context, 5);
	}

	

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable when the list contents change.
		return position;
	}

	
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		

		if (view == null) {

			LinearLayout mainHost = new LinearLayout(host.context);
			mainHost.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mainHost.setOrientation(LinearLayout.VERTICAL);
			mainHost.setGravity(Gravity.CENTER);
			
			mainHost.setPadding(padding, padding, padding, padding);
			// The holder field is reassigned on each call and refers only to the cell currently
			// being bound.
			holder = new ViewHolder(host);

			holder.icon = new ImageView(host.context);

			holder.icon.setLayoutParams(new LinearLayout.LayoutParams(ImageUtils.dpToPx(
					host.context, 40), ImageUtils.dpToPx(host.context,
					40), 1));
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mainHost.addView(holder.icon);
			holder.title = new TextView(host.context);
			holder.title.setGravity(Gravity.CENTER);
			holder.title.setSingleLine();
			holder.title.setTextSize(13);
			holder.title.setTextColor(Color.BLACK);
			holder.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			holder.title.setMarqueeRepeatLimit(4);
			holder.title.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			mainHost.addView(holder.title);
			FrameLayout fl = new FrameLayout(host.context);
			fl.addView(mainHost, new AbsListView.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// The holder tag lets a recycled cell skip rebuilding its children.
			fl.setTag(holder);
			view = fl;
		} else {

			holder = (ViewHolder) view.getTag();

		}

		
		RecommendItem item = (RecommendItem) items.get(pos);
		
		if(item.enabled){
			// Clearing the tag keeps a recycled cell from matching a pending load that was started
			// for another item.
			holder.icon.setTag(null);
			holder.icon.setImageBitmap(item.bitmap);
			holder.title.setText(item.extra);
		}else{
			// The icon key becomes the tag that CompactImageCallback searches for when the image
			// arrives.
			holder.icon.setTag(item.icon);

			item.bitmap = ImageUtils.loadBitmapAsync(item.icon, this.host.handler,
					new CompactImageCallback(this, item));

			if (item.bitmap != null) {
				holder.icon.setImageBitmap(item.bitmap);

			}

			// The cached bitmap for the icon key is set last, so it decides what this cell shows
			// at this point.
			holder.icon.setImageBitmap(ImageUtils
					.loadCachedBitmap(item.icon));
			holder.title.setText(item.title);
		}
		return view;
	}

	

}
