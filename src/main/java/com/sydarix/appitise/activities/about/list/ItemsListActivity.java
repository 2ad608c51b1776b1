/*
 * Shows either the items of the ListPage in the "page" extra or, when "parentItem" is present,
 * that item's children. When the page asks for an alpha index, the items are sorted by title and
 * split into letter groups, each backed by its own ItemAdapter; otherwise a single ItemAdapter
 * lists them as given. A tapped item with children opens another ItemsListActivity one level down,
 * and any other item opens its page through TabActivityDispatch carrying this screen's key as
 * "itemListKey". Each screen registers itself under that key in onCreate and removes itself in
 * onDestroy, so the opened page can reach openDialer, openMap and showContextMenu through
 * getInstance.
 */
package com.sydarix.appitise.activities.about.list;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydarix.appitise.TabActivityDispatch;
import com.sydarix.appitise.activities.BrandedBaseListActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.list.ListItem;
import com.sydarix.appitise.models.about.list.ListPage;
import com.sydarix.appitise.models.about.list.VenuePage;
import com.sydarix.appitise.utils.list.ListGroup;
import com.sydarix.appitise.utils.list.ListGroupedAdapter;
import com.google.android.maps.GeoPoint;
import com.elgin.appitise.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the items of the ListPage passed under "page" (or the children of the item passed under
 * "parentItem"). Live screens are registered under their "itemListKey" so the venue pages they open
 * can dial, map and show the phone menu through them.
 */
public class ItemsListActivity extends BrandedBaseListActivity {

	/**
	 * Static map from a screen's key to the live screen; getInstance returns null for a key whose
	 * screen has been destroyed or never registered.
	 */
	private static Map instances = new HashMap();

	private ListPage page;
	private String key;

	public static ItemsListActivity getInstance(String key) {
		return (ItemsListActivity) instances.get(key);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutResource(R.layout.about_list_page);

		page = (ListPage) getIntent().getExtras().get("page");
		ListItem parentItem = (ListItem) getIntent().getExtras().get("parentItem");
		// The page is read even for a child list, because its type, icons and alpha flag still
		// drive how the children are shown.
		List items = parentItem != null ? parentItem.getChildren() : page.getItems();

		// The key is built from this instance's hashCode and is the value passed on as
		// "itemListKey".
		key = "item list " + hashCode();
		instances.put(key, this);

		// Fast scroll is enabled only together with the grouped alphabetical adapter.
		if (page.getAddAlphaIndex()) {
			setListAdapter(buildAlphaAdapter(items));
			getListView().setFastScrollEnabled(true);
		} else {
			setListAdapter(new ItemAdapter(items));
		}
	}

	@Override
	protected void onDestroy() {
		instances.remove(key);
		super.onDestroy();
	}

	/**
	 * Prefers the full title and falls back to the short title when it is null or empty, the
	 * reverse of the order used for the sub-page list.
	 */
	private static String titleOf(ListItem item) {
		String title = item.getFullTitle();
		if (title == null || title.length() == 0) {
			title = item.getShortTitle();
		}
		return title;
	}

	/**
	 * One group per initial letter, items sorted by title; titles not starting with a letter go
	 * under "#".
	 */
	private ListGroupedAdapter buildAlphaAdapter(List items) {
		// Sorting a new list leaves the caller's list, the page's own items, in its original
		// order.
		List<ListItem> sorted = new ArrayList<ListItem>(items);
		Collections.sort(sorted, new Comparator<ListItem>() {
			public int compare(ListItem a, ListItem b) {
				// Case-insensitive, so "apple", "Bay" and "avon" sort as apple, avon, Bay.
				return titleOf(a).compareToIgnoreCase(titleOf(b));
			}
		});
		ListGroupedAdapter adapter = new ListGroupedAdapter() {
			@Override
			public View getGroupView(ListGroup group, View convertView) {
				TextView header = (TextView) getLayoutInflater().inflate(R.layout.list_items_header, null);
				header.setText(group.getTitle());
				return header;
			}
		};
		// Groups are closed whenever the initial changes. Example: sorted titles "9 holes",
		// "apple", "Avon", "Bay" give "#" with one item, "A" with two and "B" with one.
		String letter = null;
		List<ListItem> groupItems = null;
		for (ListItem item : sorted) {
			String title = titleOf(item);
			// An empty title or one starting with a digit, space or symbol goes under "#"; letters
			// are upper-cased so "a" and "A" share a group.
			String initial = title.length() > 0 && Character.isLetter(title.charAt(0))
					? title.substring(0, 1).toUpperCase() : "#";
			if (!initial.equals(letter)) {
				if (groupItems != null) {
					// Each finished group is added with its own ItemAdapter and its item count.
					adapter.addFixedGroup(letter, new ItemAdapter(groupItems), groupItems.size());
				}
				letter = initial;
				groupItems = new ArrayList<ListItem>();
			}
			groupItems.add(item);
		}
		// The last group is never closed inside the loop, so it is added here; with no items no
		// group is added at all.
		if (groupItems != null) {
			adapter.addFixedGroup(letter, new ItemAdapter(groupItems), groupItems.size());
		}
		return adapter;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The item comes from whichever adapter is set, so the same code serves both the plain and
		// the grouped list.
		ListItem item = (ListItem) getListAdapter().getItem(position);
		if (item.getChildren() != null && item.getChildren().size() > 0) {
			Intent intent = new Intent(this, ItemsListActivity.class);
			// The page is forwarded so the child screen keeps the same type, icons and alpha flag.
			intent.putExtra("page", page);
			intent.putExtra("parentItem", item);
			getTabGroupActivity().startTabActivity("item list " + item.hashCode(), intent, true, true);
		} else {
			Intent intent = TabActivityDispatch.intentForAboutPage(this, item);
			// The key lets the opened page look this screen up through getInstance.
			intent.putExtra("itemListKey", key);
			getTabGroupActivity().startTabActivity("list item " + item.hashCode(), intent, true, true);
		}
	}

	public final void openDialer(ListItem item) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(AppManager.toTelUri(item.getPhone()))));
	}

	public final void openMap(ListItem item) {
		GeoPoint location = item.getLocation();
		// GeoPoint keeps microdegrees, so dividing by 1E6 gives degrees, e.g. 51500000 becomes
		// 51.5.
		String point = (location.getLatitudeE6() / 1E6) + "," + (location.getLongitudeE6() / 1E6);
		// The geo URI centres on the point and, through the q part, marks it with the item's
		// title, URL-encoded.
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(titleOf(item)) + ")")));
	}

	public final void showContextMenu(final ListItem item, View v) {
		PopupMenu popup = new PopupMenu(this, v);
		// The ids 1 and 2 are the ones the listener below switches on; any other id still reports
		// the click as handled.
		popup.getMenu().add(Menu.NONE, 1, Menu.NONE, "Call " + item.getPhone());
		popup.getMenu().add(Menu.NONE, 2, Menu.NONE, "Copy " + item.getPhone());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
				case 1:
					openDialer(item);
					break;
				case 2:
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(item.getPhone());
					break;
				}
				return true;
			}
		});
		popup.show();
	}

	/**
	 * The item's e-mail page opens inside the tab, under an id built from the item's title.
	 */
	private void openEmailPage(ListItem item) {
		Intent intent = TabActivityDispatch.intentForAboutPage(this, item.getEmailPage());
		getTabGroupActivity().startTabActivity("item reservations " + titleOf(item), intent, true, true);
	}

	/**
	 * Venue rows show the thumbnail and title; other rows the title with the phone, e-mail and
	 * location icons of the page for the items that have them.
	 */
	private class ItemAdapter extends BaseAdapter {
		private List items;

		ItemAdapter(List items) {
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ListItem item = (ListItem) items.get(position);
			View row;
			// Page type 1 renders venue rows, which casts every item to VenuePage for its
			// thumbnail; any other type uses the standard row with action icons.
			if (page.getType() == 1) {
				row = getLayoutInflater().inflate(R.layout.venue_item, parent, false);
				((ImageView) row.findViewById(R.id.image)).setImageDrawable(((VenuePage) item).getThumbnailDrawable());
			} else {
				// A fresh row is inflated on every call and convertView is never reused, so
				// visibility set here always starts from the layout's defaults.
				row = getLayoutInflater().inflate(R.layout.list_items_page_item, parent, false);
				ImageButton phone = (ImageButton) row.findViewById(R.id.btn_phone);
				// The phone icon is set up only when the item has a non-empty phone number.
				if (item.getPhone() != null && item.getPhone().length() > 0) {
					phone.setVisibility(View.VISIBLE);
					phone.setImageDrawable(page.getPhoneIcon());
					phone.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							openDialer(item);
						}
					});
					// A long press opens the call/copy popup anchored to the phone icon.
					phone.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							showContextMenu(item, v);
							return true;
						}
					});
				}
				ImageButton location = (ImageButton) row.findViewById(R.id.btn_location);
				// The location icon is set up only when the item has a location; a tap opens the
				// map.
				if (item.getLocation() != null) {
					location.setVisibility(View.VISIBLE);
					location.setImageDrawable(page.getLocationIcon());
					location.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							openMap(item);
						}
					});
				}
				TextView email = (TextView) row.findViewById(R.id.emailText);
				if (item.getEmailPage() != null && item.getReserveEmail().length() > 0) {
					email.setText(item.getReserveEmail());
					Drawable icon = page.getEmailIcon();
					if (icon != null) {
						// The icon is sized to a square as wide as the text height in pixels, e.g.
						// 42 px text gives a 42 by 42 icon; setCompoundDrawables draws with these
						// bounds rather than setting its own.
						int size = (int) email.getTextSize();
						icon.setBounds(0, 0, size, size);
					}
					email.setCompoundDrawables(icon, null, null, null);
					email.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							openEmailPage(item);
						}
					});
				} else {
					// Without an e-mail page the e-mail line is removed from the layout rather
					// than left blank.
					email.setVisibility(View.GONE);
				}
			}
			((TextView) row.findViewById(R.id.list_item_title)).setText(titleOf(item));
			return row;
		}
	}
}
