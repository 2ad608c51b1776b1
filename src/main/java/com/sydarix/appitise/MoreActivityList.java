package com.sydarix.appitise;

import java.util.List;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elgin.appitise.R;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.ToolbarTab;
import com.sydarix.appitise.utils.TabGroupActivity;

/**
 * Lists the app tabs that have no toolbar slot; an entry opens its tab inside the More group,
 * through TabActivityDispatch so that the login gate applies.
 */
public class MoreActivityList extends ListActivity {

	private static MoreActivityList instance;
	private int firstIndex;

	public static MoreActivityList getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		firstIndex = getIntent().getIntExtra("index", 0);
		List<ToolbarTab> tabs = AppManager.getInstance().getAppTabs();
		setListAdapter(new ArrayAdapter<ToolbarTab>(this, R.layout.more_activity_item, R.id.title,
				tabs.subList(firstIndex, tabs.size())) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(R.id.title)).setText(getItem(position).getTitle());
				return row;
			}
		});
		final int saved = AppManager.getInstance().getConfigManager().getMoreIndex();
		if (saved >= firstIndex && saved < tabs.size()) {
			// after MoreActivity has shown this list, or the list would replace the restored tab
			new android.os.Handler().post(new Runnable() {
				public void run() {
					selectTab(saved);
				}
			});
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		selectTab(firstIndex + position);
	}

	/**
	 * appTabIndex is the tab's position in AppManager.getAppTabs().
	 */
	public final void selectTab(int appTabIndex) {
		AppManager.getInstance().getConfigManager().setMoreIndex(appTabIndex);
		AppManager.getInstance().getConfigManager().save();
		AppManager.getInstance().trackTabVisit(appTabIndex);
		((TabGroupActivity) getParent()).startTabActivity("More tab " + appTabIndex,
				new android.content.Intent(this, TabActivityDispatch.class).putExtra("index", appTabIndex),
				true, true);
	}
}
