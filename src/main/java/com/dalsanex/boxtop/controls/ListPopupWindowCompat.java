/*
 * Adds nothing to ListPopupWindow: a subclass with only the context constructor.
 */
package com.dalsanex.boxtop.controls;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;

/**
 * The "more" popup menu of the lists, on appcompat's ListPopupWindow so it works before API 11.
 */
public class ListPopupWindowCompat extends ListPopupWindow {

	public ListPopupWindowCompat(Context context) {
		super(context);
	}
}
