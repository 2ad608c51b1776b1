/*
 * Renders one ContactRow into a list item's text view. The label sits on the first line at 1.3
 * times the size, with the value below it. The row's drawable goes on the left and its icon
 * resource on the right. Rows with a null value are logged and return false, so SimpleAdapter
 * falls back to its own binding, which sets the text from the data's string form.
 */
package com.sydarix.appitise.activities.contact;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.contact.ContactRow;

class ContactRowBinder implements SimpleAdapter.ViewBinder {

	private ContactViewActivity activity;
	
	ContactRowBinder(ContactViewActivity activity) {
		this.activity = activity; }
	
	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		ContactRow row = (ContactRow) data;
		TextView textView = (TextView) view;
		
		boolean isValid;
		SpannableStringBuilder text = new SpannableStringBuilder();
		if (row.getValue() == null) {
			Log.e("contact", "invalid row");
			isValid = false; }
		
		else {
			text.append(row.getLabel() + "\n");
			// The span is set before the value is appended, so it covers only the label and
			// newline; exclusive ends keep the appended value at normal size.
			text.setSpan(new RelativeSizeSpan(1.3f), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.append(row.getValue());
			textView.setText(text);
			
			Drawable icon = row.getDrawable();
			// An icon resource id of 0 means no right-hand icon; mutate gives this row its own
			// drawable state instead of the state shared by other users of the same resource.
			Drawable image = row.getIconResource() != 0 ? 
					activity.getResources().getDrawable(row.getIconResource()).mutate() : null;
			
			// The left drawable is 35dp square and the right icon 29dp, both converted to pixels
			// for the current screen density.
			int sz = AppManager.getInstance().dpToPx(35);
			int smallSz = AppManager.getInstance().dpToPx(29);
			
			if (icon != null) {
				icon = icon.mutate();
				icon.setBounds(new Rect(0, 0, sz, sz)); }
			
			if (image != null) {
				image.setBounds(new Rect(0, 0, smallSz, smallSz)); }
			
			// setCompoundDrawables draws using the bounds set above, so each drawable must have
			// bounds first; either side may be null and is then left empty.
			textView.setCompoundDrawables(icon, null, image, null);
			isValid = true; }
		
		return isValid;
	}
}
