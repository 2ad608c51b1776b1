/*
 * Builds a tree of menus from JSON, where each node is a menu or category and holds its
 * subcategories, items and settings. A root comes from loadCached, which reads a cached copy if
 * one exists, or from saveAndParse, which writes that cache first. Parsing runs top-down: each
 * child is parsed only after its parent's fields are set, so it can inherit order email,
 * background image, lead time and ordering flags. Icon and asset downloads run on background
 * threads, so an icon can change after parse returns. toForm then turns one node into GenericForm
 * fields whose paramName values are category and item paths.
 */
package com.sydarix.appitise.models.menu;

import android.graphics.drawable.Drawable;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.DatePickerFormField;
import com.sydarix.appitise.models.about.FormField;
import com.sydarix.appitise.models.about.GenericForm;
import com.sydarix.appitise.models.downloads.DownloadableAsset;
import com.sydarix.appitise.models.downloads.DownloadableManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubMenu implements Serializable {
	
	private static final long serialVersionUID = 6128439649858104527L;
	private String menuId;
	private String path;
    private String name;
    private String description;
    private String shortTitle;
    
    /**
     * Holds this node's direct child ClubMenu objects in JSON order; sections points at the same
     * list.
     */
    private List categories;
    private List items;
    private ClubMenu parent;
    private DownloadableAsset orderForm;
    /**
     * Transient, so it is null after deserialization; a background thread may also replace it
     * after parse has returned.
     */
    transient Drawable icon;
    private String orderEmail;
    private Date availableFrom;
    private Date availableTo;
    private TimeZone timeZone;
    /**
     * Lead time in minutes; it is added to each category's opening time to get the earliest
     * pick-up time.
     */
    private int leadTime;
	/**
	 * Read from JSON only for the root, defaulting to 2; child nodes keep 0.
	 */
	private int priceDecimals;
    private DatePickerFormField pickupField;
	/**
	 * Maps full path to direct child category only, so grandchildren are not found here.
	 */
	private Map categoriesByPath;
	private DownloadableAsset backgroundImage;
	private long updatedAt;
	private boolean hasPickupTime;
	private boolean hasAvailability;
	private List sections;
	private boolean preOrdersBlocked;
	private boolean timeChoiceBlocked;

	/**
	 * If a cache file exists, its JSON replaces menuObject entirely; otherwise the given object is
	 * parsed as is, with no parent.
	 */
	public static ClubMenu loadCached(JSONObject menuObject) throws FileNotFoundException, ParseException, JSONException {
		File file = cacheFile(menuObject);
		
		if (file.exists()) {
			FileInputStream in = new FileInputStream(file);
			
			String fileContents = DownloadableManager.readStream(in);
			menuObject = new JSONObject(fileContents);
			
		}
		
		return parse(menuObject, null);
	}
	
	/**
	 * Field order matters: path, order email, background, lead time and ordering flags must be set
	 * before the categories loop, because each child reads them from this menu.
	 */
	private static ClubMenu parse(JSONObject menuObject, ClubMenu parent) throws ParseException, JSONException {
		ClubMenu menu = new ClubMenu();
		
		menu.menuId = menuObject.optString("mid");
		menu.name = menuObject.optString("name");
		menu.description = menuObject.optString("description");
		menu.orderEmail = menuObject.optString("orderEmail");
		// An empty order email is inherited from the parent; the root keeps the empty string.
		if (menu.orderEmail == null || menu.orderEmail.length() == 0) {
			if (parent != null) {
				menu.orderEmail = parent.orderEmail;
			}
		}
		menu.updatedAt = menuObject.optLong("updated", 0);
		
		menu.parent = parent;
		menu.shortTitle = menuObject.optString("shortTitle");
		if (menu.shortTitle == null || menu.shortTitle.length() == 0) {
			menu.shortTitle = "Menu";
		}
		// The root's path is its id and a child's path is parent path plus dot plus id, so root m1
		// with category c2 gives m1.c2.
		if (parent == null) {
			menu.path = menu.menuId;
			menu.priceDecimals = menuObject.optInt("priceDecimals", 2);
		} else {
			menu.path = parent.path + "." + menu.menuId;
		}
		
		// The icon is first loaded from whatever is already stored, then reloaded on a background
		// thread after downloadIfNeeded, so it may be null or stale when read early.
		if (menuObject.optJSONObject("icon") != null) {
			final DownloadableAsset asset = DownloadableAsset.fromJson(menuObject.optJSONObject("icon"));
			if (asset != null) {
				menu.icon = AppManager.getInstance().loadDrawable(asset, AppManager.getInstance().dpToPx(70.0F), AppManager.getInstance().dpToPx(70.0F));
			}
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						DownloadableManager.getInstance().downloadIfNeeded(asset);
						menu.icon = AppManager.getInstance().loadDrawable(asset, AppManager.getInstance().dpToPx(70.0F), AppManager.getInstance().dpToPx(70.0F));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		
		List categoryList = new ArrayList();
		menu.categoriesByPath = new HashMap();
		// A node without its own bgImage uses its parent's asset; only assets it declares itself
		// are downloaded here.
		if (menuObject.optJSONObject("bgImage") != null) {
			menu.backgroundImage = DownloadableAsset.fromJson(menuObject.optJSONObject("bgImage"));
			
			menu.downloadAsset(menu.backgroundImage);
		} else if (parent != null) {
			menu.backgroundImage = parent.backgroundImage;
		}
		menu.leadTime = menuObject.optInt("leadTime", 0);
		// Zero counts as unset, so a child cannot override an inherited lead time with 0.
		if (menu.leadTime == 0) {
			if (parent != null) {
				menu.leadTime = parent.leadTime;
			}
		}
		// Copied from the parent first, so they are only overridden when this node has its own
		// availableTz.
		if (parent != null) {
			menu.timeChoiceBlocked = parent.timeChoiceBlocked;
			menu.preOrdersBlocked = parent.preOrdersBlocked;
		}
		// availableFrom and availableTo are both parsed here; a missing key gives an empty string,
		// which SimpleDateFormat rejects with a ParseException that ends the whole parse.
		if (menuObject.has("availableTz")) {
			menu.timeZone = TimeZone.getTimeZone(menuObject.optString("availableTz"));
			
			menu.availableFrom = parseAvailableTime(menuObject.optString("availableFrom"), menu.timeZone);
			menu.availableTo = parseAvailableTime(menuObject.optString("availableTo"), menu.timeZone);
			
			// Each ordering option is blocked unless the JSON sets it to true.
			menu.preOrdersBlocked = !menuObject.optBoolean("allowPreOrders", false);
			menu.timeChoiceBlocked = !menuObject.optBoolean("allowTimeChoice", false);
		}
		
		JSONArray menuCategoriesArray = menuObject.optJSONArray("categories");
		if (menuCategoriesArray != null) {
			for (int i = 0; i < menuCategoriesArray.length(); i++) {
				// Recursive call with this menu as parent, so the child's path and inherited
				// fields come from the values set above.
				ClubMenu resultCategory = parse(menuCategoriesArray.optJSONObject(i), menu);
				categoryList.add(resultCategory);
				menu.categoriesByPath.put(resultCategory.path, resultCategory);
			}
		}
		menu.categories = categoryList;
		menu.sections = menu.categories;
		
		List itemList = new ArrayList();
		JSONArray itemsArray = menuObject.optJSONArray("items");
		if (itemsArray != null) {
			// Items are parsed after categories with this menu as owner, so each item path starts
			// with this node's path.
			for (int i = 0; i < itemsArray.length(); i++) {
				itemList.add(ClubMenuItem.parse(itemsArray.optJSONObject(i), menu));
			}
		}
		menu.items = itemList;
		
		if (menuObject.has("orderForm")) {
			menu.orderForm = DownloadableAsset.fromJson(menuObject.optJSONObject("orderForm"));
			menu.downloadAsset(menu.orderForm);
		}
		
		// If any direct category has an opening or closing time, this node has availability; its
		// time zone is taken from the last such category in list order.
		for (Iterator iterator = menu.categories.iterator(); iterator.hasNext();) {
			ClubMenu category = (ClubMenu) iterator.next();
			if (category.availableFrom != null || category.availableTo != null) {
				menu.hasAvailability = true;
				menu.timeZone = category.timeZone;
			}
		}
		menu.hasPickupTime = false;
		// The pick-up field is built only on the root, from a fixed JSON template.
		if (parent == null && menu.hasAvailability) {
			menu.hasPickupTime = true;
			
			menu.pickupField = DatePickerFormField.fromJson(new JSONObject("" + 
				"{" +
				"	\"autocorrectionType\": 1," +
				"	\"clearOnSubmit\": true," +
				"	\"dateFormat\": \"EEE, dd MMM yyyy h:mm aaa z\"," +
				"	\"displayDateFormat\": \"'today at' h:mm aaa z\"," +
				"" +
				"	\"earliestDate\": \"now\"," +
				"" +
				"	\"label\": \"Pick-up Time\"," +
				"	\"paramName\": \"pickup\"," +
				"" +
				"	\"longLabel\": \"When will you pick up your order?\"," +
				"" +
				"	\"prompt\": \"tap to set date/time\"," +
				"" +
				"	\"type\": 22" +
				"}"));
			// Both date formats and the field itself use the menu time zone, so shown and
			// submitted times match the category hours.
			menu.pickupField.getDateFormat().setTimeZone(menu.timeZone);
			menu.pickupField.getDisplayDateFormat().setTimeZone(menu.timeZone);
			menu.pickupField.setTimeZone(menu.timeZone);
			for (Iterator iterator = menu.categories.iterator(); iterator.hasNext();) {
				ClubMenu category = (ClubMenu) iterator.next();
				// Untimed categories add no range.
				if (category.availableFrom == null) continue;
				// Adds the root's lead time in milliseconds: opening at 11:00 with leadTime 15
				// adds 900000 ms, giving a range from 11:15 to the category's closing time.
				Long earliest = category.availableFrom.getTime() + (menu.leadTime * 60 * 1000); 
				menu.pickupField.addRange(category.name, new Date(earliest),  category.availableTo);
			}
		}
		
		
		return menu;
	}

	// Applies the parsed time of day to today's date in the given time zone.
	private static Date parseAvailableTime(String availableFromString, TimeZone timeZone) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The date part of the string is dropped and hour and minute are read in the device's
		// default zone.
		Date fromDate = sdf.parse(availableFromString);
		Calendar parsed = Calendar.getInstance();
		parsed.setTime(fromDate);
		int hour = parsed.get(Calendar.HOUR_OF_DAY);
		int minute = parsed.get(Calendar.MINUTE);
		
		Calendar tzCal = Calendar.getInstance(timeZone);
		// Seconds and milliseconds stay from the current moment, so "2000-01-01 09:30:00" gives
		// today at 09:30 plus the current seconds in the given zone.
		tzCal.setTime(new Date());
		tzCal.set(Calendar.HOUR_OF_DAY, hour);
		tzCal.set(Calendar.MINUTE, minute);
		return tzCal.getTime();
	}

	/**
	 * Starts a download on a new thread and returns at once; failures are only printed.
	 */
	private void downloadAsset(final DownloadableAsset asset) {
		new Thread(new Runnable() {
			
			public void run() {
				try {
					DownloadableManager.getInstance().downloadIfNeeded(asset);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Writes the JSON to the cache file named by its mnid before parsing, so a later loadCached
	 * can read it back.
	 */
	public static ClubMenu saveAndParse(JSONObject menuObject) throws ParseException, JSONException, IOException {
		String fileContents = menuObject.toString();
		
		DownloadableManager.writeFile(cacheFile(menuObject), fileContents);

		return parse(menuObject, null);
	}
	/**
	 * Adds the same empty-label type-4 field that addSpacer builds, then one field per item in
	 * list order; with no items nothing is added.
	 */
	private void addItemsToForm(GenericForm form) {
		if (this.items.size() > 0) {
			FormField separator = new FormField();
			separator.setLabel("");
			separator.setType(4);
			form.getFields().add(separator);
			for (Iterator iterator = this.items.iterator(); iterator.hasNext();) {
				ClubMenuItem item = (ClubMenuItem) iterator.next();
				
				form.getFields().add(item.toFormField());
			}
		}
	}
	/**
	 * Each category field carries the category's full path as paramName, which findCategory on
	 * this node can look up.
	 */
	private void addCategoriesToForm(GenericForm form) {
		if (this.categories.size() > 0) {
			ClubMenu.addSpacer(form);
			for (Iterator iterator = this.categories.iterator(); iterator.hasNext();) {
				ClubMenu category = (ClubMenu) iterator.next();
				
				FormField categoryField = new FormField();
				
				categoryField.setLabel(category.name);
				categoryField.setType(12);
				categoryField.setIcon(category.icon);
				categoryField.setParamName(category.path);
				form.getFields().add(categoryField);
			}
		}
	}
	/**
	 * The file name comes from the mnid key, not the mid key used for menuId.
	 */
	private static File cacheFile(JSONObject menuObject) {
		String fileName = menuObject.optString("mnid") + ".json";
		File cacheFile = AppManager.getInstance().getCacheFile(fileName);
		return cacheFile;
	}
	private static void addSpacer(GenericForm form) {
		FormField separator = new FormField();
		separator.setLabel("");
		separator.setType(4);
		form.getFields().add(separator);
	}
    /**
     * Fields are added in a fixed order: a type-9 header with name and icon, then the description
     * behind a spacer if it is non-empty, then categories, items and an optional start-over entry.
     * The icon is read at call time, so it can be null if its download has not yet finished.
     */
    public final GenericForm toForm(boolean includeStart) {
		GenericForm form = new GenericForm();
		
		form.setButtonTitle(this.shortTitle);
		form.setFormActionUrl("fake");
		form.setBgImage(backgroundImage);
		form.setButtonTitle("Menu");
		form.setFullTitle("Menu");
		
		form.setFields(new ArrayList());
		
		FormField menuField = new FormField();
		menuField.setLabel(this.name);
		menuField.setType(9);
		menuField.setIcon(this.icon);
		form.getFields().add(menuField);
		if (description != null && description.length() > 0) {
			ClubMenu.addSpacer(form);
			FormField descriptionField = new FormField();
			descriptionField.setLabel(description);
			descriptionField.setType(11);
			form.getFields().add(descriptionField);
		}
		addCategoriesToForm(form);
		addItemsToForm(form);
		
		// The start-over field uses the same type as category fields and is told apart by its
		// paramName startOver.
		if (includeStart) {
			ClubMenu.addSpacer(form);

			FormField startOver = new FormField();
			startOver.setLabel("Start Over");
			startOver.setType(12);
			startOver.setParamName("startOver");
			form.getFields().add(startOver);
		}
		
		return form;
	}
	/**
	 * Returns null for unknown paths and for paths deeper than this node's direct categories.
	 */
	public final ClubMenu findCategory(String categoryPath) {
		return (ClubMenu) categoriesByPath.get(categoryPath);
	}

	public final String getMenuId() {
		return this.menuId;
	}
	public final String getPath() {
		return this.path;
	}
	public final String getName() {
		return this.name;
	}
	public final String getShortTitle() {
		return shortTitle;
	}

	public final int getPriceDecimals() {
		return this.priceDecimals;
	}

	public final List getCategories() {
		return this.categories;
	}

	public final List getItems() {
		return this.items;
	}

	public final ClubMenu getParent() {
		return parent;
	}

	public final DownloadableAsset getOrderForm() {
		return orderForm;
	}

	public final String getOrderEmail() {
		return orderEmail;
	}

	public final Date getAvailableFrom() {
		return availableFrom;
	}

	public final Date getAvailableTo() {
		return availableTo;
	}

	public final TimeZone getTimeZone() {
		return timeZone;
	}

	public final int getLeadTime() {
		return leadTime;
	}

	public final DatePickerFormField getPickupField() {
		return pickupField;
	}

	public final DownloadableAsset getBackgroundImage() {
		return backgroundImage;
	}

	public final long getUpdatedAt() {
		return updatedAt;
	}

	public final boolean hasPickupTime() {
		return hasPickupTime;
	}

	public final boolean isPreOrdersBlocked() {
		return preOrdersBlocked;
	}

	public final boolean isTimeChoiceBlocked() {
		return timeChoiceBlocked;
	}
}
