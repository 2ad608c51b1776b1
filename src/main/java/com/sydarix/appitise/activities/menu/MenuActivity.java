package com.sydarix.appitise.activities.menu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydarix.appitise.activities.about.forms.GenericFormActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.ConfigMgr;
import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.models.about.FormField;
import com.sydarix.appitise.models.about.GenericForm;
import com.sydarix.appitise.models.menu.ClubMenu;
import com.sydarix.appitise.models.menu.OrderManager;
import com.sydarix.appitise.utils.server.ServerHelper;
import com.elgin.appitise.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The club menu tab: the menu (or the category passed under "menu") shown as a form whose counters
 * are the order, with the order total and a place-order button. Categories open their own menu
 * page inside the tab.
 */
public class MenuActivity extends GenericFormActivity {

	/** How long a fetched menu is trusted before the server is asked again. */
	private static final long MENU_CHECK_INTERVAL = 60 * 60 * 1000L;

	private ClubMenu menu;
	private int availability;

	@Override
	protected GenericForm readFormFromIntent() {
		Bundle extras = getIntent().getExtras();
		menu = extras != null && extras.get("menu") != null ? (ClubMenu) extras.get("menu")
				: AppManager.getInstance().getClubMenu();
		availability = OrderManager.getInstance().getAvailability(menu);
		GenericForm form = menu.toForm(true);
		if (availability != 0) {
			FormField notice = new FormField();
			notice.setType(11);
			notice.setLabel(getString(availability == 1 ? R.string.menu_closed : R.string.menu_other_order));
			form.getFields().add(1, notice);
		}
		return form;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.menu_layout;
	}

	@Override
	protected int getCounterLayout() {
		return availability != 0 ? R.layout.form_counter_disabled : super.getCounterLayout();
	}

	@Override
	protected int getCounterWithOptionLayout() {
		return availability != 0 ? R.layout.form_counter_disabled : super.getCounterWithOptionLayout();
	}

	/**
	 * The counts are the order itself, so the form edits the order's live quantities.
	 */
	@Override
	protected void loadCachedValues() {
		setFormValues(OrderManager.getInstance().getQuantities());
	}

	@Override
	protected void saveFormValues(boolean isImmediate) {
		try {
			OrderManager.getInstance().saveOrder(getFormValues());
		} catch (JSONException e) {
			Log.w("menu", "failed saving order", e);
		} catch (IOException e) {
			Log.w("menu", "failed saving order", e);
		}
		updateTotal();
	}

	@Override
	protected void bindButtons() {
		((Button) findViewById(R.id.form_place_order)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				placeOrder();
			}
		});
	}

	private void updateTotal() {
		TextView total = (TextView) findViewById(R.id.menu_order_total);
		if (total != null) {
			total.setText(OrderManager.getInstance().getTotalText());
			findViewById(R.id.form_place_order).setEnabled(OrderManager.getInstance().hasItems());
		}
	}

	@Override
	protected void openSubform(FormField field) {
		if ("startOver".equals(field.getParamName())) {
			startOver();
		} else {
			Intent intent = new Intent(this, MenuActivity.class);
			intent.putExtra("menu", menu.findCategory(field.getParamName()));
			getTabGroupActivity().startTabActivity("menu " + field.getParamName(), intent, true, true);
		}
	}

	private void startOver() {
		OrderManager.getInstance().reset();
		saveFormValues(true);
		refresh();
	}

	private void refresh() {
		availability = OrderManager.getInstance().getAvailability(menu);
		buildForm();
		updateTotal();
	}

	/**
	 * The receipt of the order, the pick-up time unless the menu blocks the choice, the menu's order
	 * e-mail, then the menu's own order form fields, sent from MenuOrderActivity.
	 */
	protected final void placeOrder() {
		ClubMenu root = AppManager.getInstance().getClubMenu();
		GenericForm orderForm;
		try {
			orderForm = (GenericForm) AboutPage.fromAsset(root.getOrderForm());
		} catch (JSONException e) {
			Log.w("menu", "failed loading order form", e);
			return;
		}
		List fields = new ArrayList(OrderManager.getInstance().buildReceiptFields());
		if (root.getPickupField() != null && !root.isTimeChoiceBlocked()) {
			fields.add(root.getPickupField());
		}
		if (root.getOrderEmail() != null && root.getOrderEmail().length() > 0) {
			FormField email = new FormField();
			email.setType(2);
			email.setParamName("orderEmail");
			email.setDefaultValue(root.getOrderEmail());
			fields.add(email);
		}
		fields.addAll(orderForm.getFields());
		orderForm.setFields(fields);
		Intent intent = new Intent(this, MenuOrderActivity.class);
		intent.putExtra("page", orderForm);
		getTabGroupActivity().startTabActivity("menu order", intent, true, true);
	}

	/**
	 * Asks the club server for its menu once the check time has passed; a menu updated after the
	 * one in use replaces it (and its cache) and the screen is rebuilt.
	 */
	private void checkForNewerMenu() {
		final ConfigMgr config = AppManager.getInstance().getConfigManager();
		if (System.currentTimeMillis() < config.getMenuNextCheckTime()) {
			return;
		}
		final String menuId = AppManager.getInstance().getClubMenu().getMenuId();
		new Thread(new Runnable() {
			public void run() {
				try {
					Map params = new HashMap();
					params.put("method", "brandedApp.clubMenu");
					params.put("nodeId", menuId);
					JSONObject reply = ServerHelper.getInstance().postJson(AppManager.getInstance().getExportUrl(), params);
					JSONObject menuJson = reply.optJSONObject("clubMenu");
					if (menuJson != null && menuJson.optLong("updated", 0) > AppManager.getInstance().getClubMenu().getUpdatedAt()) {
						final ClubMenu newMenu = ClubMenu.saveAndParse(menuJson);
						runOnUiThread(new Runnable() {
							public void run() {
								AppManager.getInstance().setClubMenu(newMenu);
								try {
									OrderManager.getInstance().load();
								} catch (Exception e) {
									Log.w("menu", "failed reloading order", e);
								}
								setForm(readFormFromIntent());
								refresh();
							}
						});
					}
					config.setMenuNextCheckTime(System.currentTimeMillis() + MENU_CHECK_INTERVAL);
					config.save();
				} catch (Exception e) {
					Log.w("menu", "failed checking for a newer menu", e);
				}
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateTotal();
		if (menu.getParent() == null) {
			checkForNewerMenu();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The order sent from MenuOrderActivity starts a new one; counts changed in a category are
		// shown when coming back.
		if (OrderManager.getInstance().isSubmitted()) {
			startOver();
		} else {
			refresh();
		}
	}
}
