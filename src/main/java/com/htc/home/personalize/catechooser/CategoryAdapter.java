/*
 * Supplies list rows for a list of Category objects. Each row shows the category's display name
 * and an icon decoded from a local file path that the category derives, or a bundled folder
 * drawable when that file does not exist. The adapter keeps a reference to the caller's list
 * rather than a copy, so the owner's changes appear after a data-set notification.
 */
package com.htc.home.personalize.catechooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.home.personalize.R;
import com.htc.home.personalize.storedatamanager.Category;
import com.htc.widget.HtcListItem2LineText;
import com.htc.widget.HtcListItemColorIcon;

import java.io.File;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	
	/**
	 * Shared decode options for every icon: RGB_565 with dithering, which uses less memory per
	 * pixel than a full-colour config.
	 */
	private static final BitmapFactory.Options mOptions = new BitmapFactory.Options();
	static {
		mOptions.inDither = true;
		mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	private final List<Category> list;
	private final LayoutInflater layoutInflater;
    final private Context mContext;

	public CategoryAdapter(Context context, List<Category> list) {
		this.mContext = context;
		this.list = list;
		layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Category getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids shift whenever the list contents change.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a missing one is inflated, with no parent attached.
		if(convertView == null){
			convertView=layoutInflater.inflate(R.layout.common_list_item, null);
		}
		
		final HtcListItem2LineText listText = ((HtcListItem2LineText) convertView.findViewById(R.id.list_2line_text));
		listText.setPrimaryText(getItem(position).displayName);
		listText.setSecondaryTextVisibility(View.GONE);
		
		final HtcListItemColorIcon listIcon=(HtcListItemColorIcon) convertView.findViewById(R.id.list_color_icon);
		// The path is recomputed and checked on every bind, so an icon file written later by a
		// background download shows up the next time the list redraws.
		String iconPath = getItem(position).generateIconImagePath(this.mContext);
		File iconFile = new File(iconPath);
		boolean bExist = iconFile.exists();
		if (bExist) {
			listIcon.setColorIconImageBitmap(BitmapFactory.decodeFile(iconPath, mOptions));
		} else {
			listIcon.setColorIconImageResource(R.drawable.folder);
		}
		
		
		return convertView;
	}
	

}
