/*
 * Grid variant of PickerAdapter that adds nothing; its constructor passes context, data manager
 * and crop flag to the base class.
 */
package com.htc.home.personalize.picker;

import android.content.Context;

import com.htc.home.personalize.picker.datamanager.DataManager;

public class GridPickerAdapter extends PickerAdapter {

	public GridPickerAdapter(Context context, DataManager dataManager,
			boolean isCenterCrop) {
		super(context, dataManager, isCenterCrop);

	}
}
