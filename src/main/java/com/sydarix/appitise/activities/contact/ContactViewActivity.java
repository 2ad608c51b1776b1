/*
 * Shows one contact: a header with its name, plus a smaller title line for personal contacts, and
 * a list of its addresses, phones, people, emails and URLs. onCreate reads the contact from the
 * "contact" intent extra, registers a login listener and builds the list. Login changes rebuild
 * the list through populateList, and onDestroy unregisters the listener. Clicking a personal
 * contact opens another copy of this screen as a tab. Rows of types 1 to 4 open their URL when a
 * handler exists.
 */
package com.sydarix.appitise.activities.contact;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sydarix.appitise.activities.BrandedBaseListActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.contact.BrandedContact;
import com.sydarix.appitise.models.contact.ContactRow;
import com.sydarix.appitise.models.contact.PersonalContact;
import com.sydarix.appitise.models.login.LoginMgr;
import com.sydarix.appitise.utils.TabGroupActivity;
import com.elgin.appitise.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactViewActivity extends BrandedBaseListActivity {

	private BrandedContact contact;
	/**
	 * Kept in the same order as the adapter's data, so a clicked list position indexes the
	 * matching ContactRow.
	 */
	private List rows = new ArrayList();
	private ContactLoginListener loginListener;
	
	protected final void populateList() {
		// The list is rebuilt on every login change, so clearing first stops duplicates and keeps
		// click positions aligned with the new adapter.
		rows.clear();
		TextView header = (TextView) findViewById(R.id.contact_title_row);
		SpannableStringBuilder text = new SpannableStringBuilder();
		text.append(contact.getAppName());
		if (PersonalContact.class.isAssignableFrom(contact.getClass())) {
			SpannableStringBuilder title = new SpannableStringBuilder();
			title.append(((PersonalContact) contact).getTitle());
			// The title is scaled to 0.65 of the name's size and placed on a second line under it.
			title.setSpan(new RelativeSizeSpan(0.65f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.append("\n");
			text.append(title); }
		header.setText(text);
		// measure(0, 0) passes UNSPECIFIED specs, giving the header's natural height, which then
		// sizes the square icon; a two-line header therefore gets a taller icon.
		header.measure(0, 0);
		int sz = header.getMeasuredHeight();
		if (contact.getDrawable() != null) {
			// The contact's drawable must be a BitmapDrawable. Its bitmap is wrapped in a new
			// drawable, so the bounds set here stay off the contact's own drawable.
			Drawable smallIcon = new BitmapDrawable(((BitmapDrawable) contact.getDrawable()).getBitmap()).mutate();
			smallIcon.setBounds(0, 0, sz, sz);
			header.setCompoundDrawables(smallIcon, null, null, null); }
		else {
			// Clears any icon left from an earlier build when the contact has no drawable.
			header.setCompoundDrawables(null, null, null, null); }
		List data = new ArrayList();
		
		boolean loggedIn = LoginMgr.getInstance().checkLoggedIn();
		
        // Rows are listed as addresses, then phones, people, emails and URLs; any null collection
        // is skipped.
        List realContacts = new ArrayList();
        if (contact.getAddresses() != null) {
            realContacts.addAll(contact.getAddresses()); }
        if (contact.getPhones() != null) {
            realContacts.addAll(contact.getPhones()); }
        if (contact.getPeople() != null) {
            realContacts.addAll(contact.getPeople()); }
        if (contact.getEmails() != null) {
            realContacts.addAll(contact.getEmails()); }
        if (contact.getUrls() != null) {
            realContacts.addAll(contact.getUrls()); }
        // secure rows are only listed while logged in
        for (Iterator iterator = realContacts.iterator(); iterator.hasNext(); ) {
            ContactRow row = (ContactRow) iterator.next();
            if (loggedIn || !row.isSecure()) {
                rows.add(row);
                // Each map holds a single "row" entry, matching the from-key given to
                // SimpleAdapter below.
                Map item = new Hashtable();
                item.put("row", row);
                data.add(item); }
        }
		
		// SimpleAdapter only routes the "row" value to the title view; ContactRowBinder does the
		// actual rendering.
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.contact_us_row, new String[] {"row"}, new int[] {R.id.activity_item_title});
		adapter.setViewBinder(new ContactRowBinder(this));
		setListAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        setLayoutResource(R.layout.contact_us);
        contact = (BrandedContact) getIntent().getExtras().get("contact");
        loginListener = new ContactLoginListener(this);
        LoginMgr.getInstance().addListener(loginListener);
        
        populateList();
    }

	@Override
	protected void onDestroy() {
		LoginMgr.getInstance().removeListener(loginListener);
		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position maps straight into rows because rows and the adapter data are filled
		// together.
		ContactRow row = (ContactRow) rows.get(position);
		// Expects this activity to be hosted inside a TabGroupActivity.
		TabGroupActivity parent = (TabGroupActivity) getParent();
		if (PersonalContact.class.isAssignableFrom(row.getClass())) {
			Intent contactIntent = new Intent(this, ContactViewActivity.class);
			contactIntent.putExtra("contact", row);
			// The tab id joins "Contact " with the row's hashCode.
			parent.startTabActivity("Contact " + row.hashCode(), contactIntent, true, true); }
		else {
            Intent intent = null;
            switch (row.getType()) {

            // Types 1 to 4 all open the row's URL with ACTION_VIEW; any other type leaves intent
            // null and nothing happens.
            case 1:
            case 2:
            case 3:
            case 4:
            	intent = new Intent(Intent.ACTION_VIEW, Uri.parse(row.getUrl()));
                break; }
            
            // The intent is started only when AppManager reports something that can handle it;
            // startActivity would otherwise throw ActivityNotFoundException.
            if (intent != null && AppManager.getInstance().canHandleIntent(intent)) {
			    startActivity(intent); }
		}
	}
}
