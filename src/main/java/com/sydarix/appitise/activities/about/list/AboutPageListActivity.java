/*
 * Builds one row per sub-page of the AboutPage in the "page" extra, titled by its short title (or
 * full title when that is empty) with its teaser underneath. Rows are added in sub-page order, so
 * a tapped position indexes straight back into getSubPages(). The sub-page then opens inside the
 * surrounding tab group through the intent that TabActivityDispatch builds for it.
 */
package com.sydarix.appitise.activities.about.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.sydarix.appitise.TabActivityDispatch;
import com.sydarix.appitise.activities.BrandedBaseListActivity;
import com.sydarix.appitise.models.about.AboutPage;
import com.elgin.appitise.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the sub-pages of the page passed under "page" by title; a tap opens the sub-page inside
 * the tab.
 */
public class AboutPageListActivity extends BrandedBaseListActivity {

	private AboutPage page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutResource(R.layout.about_list_page);

		page = (AboutPage) getIntent().getExtras().get("page");

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// Each row map is keyed "title" and "teaser", the same keys the SimpleAdapter below binds
		// to views.
		for (Object o : page.getSubPages()) {
			AboutPage subPage = (AboutPage) o;
			Map<String, Object> row = new HashMap<String, Object>();
			String title = subPage.getShortTitle();
			// A null or empty short title falls back to the full title.
			if (title == null || title.length() == 0) {
				title = subPage.getFullTitle();
			}
			row.put("title", title);
			row.put("teaser", subPage.getTeaser());
			data.add(row);
		}

		// The teaser is bound into the view with id emailText of the shared item layout.
		setListAdapter(new SimpleAdapter(this, data, R.layout.list_items_page_item,
				new String[] { "title", "teaser" }, new int[] { R.id.list_item_title, R.id.emailText }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		AboutPage subPage = (AboutPage) page.getSubPages().get(position);
		Intent intent = TabActivityDispatch.intentForAboutPage(this, subPage);
		// The sub-page's hashCode goes into the id, so different sub-pages are started under
		// different ids in the tab group.
		getTabGroupActivity().startTabActivity("sub page " + subPage.hashCode(), intent, true, true);
	}
}
