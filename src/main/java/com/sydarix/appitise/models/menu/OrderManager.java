/*
 * Keeps the current menu order. It indexes the club menu tree by path and holds a map from each
 * item path to either a count or a list of option selections. It saves that map as JSON in a cache
 * file. load builds the price format and the indexes, then reads the file and turns option keys
 * back into integers; saveOrder merges new amounts and writes the file. Totals, availability
 * checks and receipt fields are read from the same quantities map. When pickup times are used, a
 * menu prefix taken from an ordered key ties the order to one menu.
 */
package com.sydarix.appitise.models.menu;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.CounterWithChoiceField;
import com.sydarix.appitise.models.about.CounterWithChoiceValueField;
import com.sydarix.appitise.models.about.FormField;
import com.sydarix.appitise.models.downloads.DownloadableManager;
import com.sydarix.appitise.utils.JsonHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderManager {

	/**
	 * Maps an item path to its ClubMenuItem and is filled by indexMenu. Order keys that are not
	 * found here are skipped when totaling and when building receipts.
	 */
	private Map itemsById;
	/**
	 * Maps an option path to its ItemOption and is filled by indexMenu.
	 */
	private Map optionsById;
	/**
	 * Maps a menu path to its ClubMenu for every menu reached through getCategories.
	 * getCurrentMenu uses it to resolve menuPrefix.
	 */
	private Map menusById;
	// item path to a count, or for items with options to a list of option selections
	private Map quantities;

	/**
	 * Built in load from the menu's price decimals, so load must run before any price is
	 * formatted.
	 */
	private MessageFormat priceFormat;
	/**
	 * The first two dot-separated segments of an ordered item path. updateMenuPrefix sets it and
	 * reset clears it.
	 */
	private String menuPrefix;
	
	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor calls load.
	 */
	private File orderFile = AppManager.getInstance().getCacheFile("menuOrder.json");
	
	private boolean submitted;

	/**
	 * Created eagerly when the class loads. This runs load, so the club menu and the cache file
	 * must be available by then.
	 */
	private static OrderManager instance =new OrderManager();

	/**
	 * Load errors are only printed, not rethrown; an unreadable order file starts an empty order.
	 */
	public OrderManager() {
		try {
			load();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON parse failure inside load leaves quantities unassigned, so an empty map is
			// supplied here.
			quantities = new HashMap();
		}
	}

	// 0 = available, 1 = outside the available times, 2 = blocked by items from another menu
	public final int getAvailability(ClubMenu menu) {
		// The same instant is used for every ancestor's time window.
		Date now = new Date();
		ClubMenu ancestor = menu;

		// Walks from the menu upward and stops before the root, which is the ancestor with no
		// parent.
		while (ancestor.getParent() != null) {
			if (ancestor.getAvailableTo() != null) {
				// Being before the start time makes a menu unavailable only when pre-orders are
				// blocked, and that flag is read from the requested menu, not from the ancestor.
				// An ancestor with no end time is not checked at all, even if it has a start time.
				if (ancestor.getAvailableFrom() != null && menu.isPreOrdersBlocked() && now.getTime() < ancestor.getAvailableFrom().getTime()) {
					return 1;
				}
				// Being past the end time always makes the menu unavailable.
				if (now.getTime() > ancestor.getAvailableTo().getTime()) {
					return 1;
				}
			}
			ancestor = ancestor.getParent();
		}
		// with pickup times, an order holding items blocks menus outside its own prefix
		if (quantities.size() > 0 && AppManager.getInstance().getClubMenu().hasPickupTime()) {
			// menuPrefix stays null until an ordered key has at least two segments, and until then
			// nothing is blocked. Example: with prefix "lunch.mains", a menu at path "drinks"
			// returns 2.
			if (menuPrefix != null && !menu.getPath().startsWith(menuPrefix)) {
				return 2;
			}
		}
		return 0;
	}

	public static OrderManager getInstance() {
		return instance;
	}

	private String formatPrice(double price) {
		// MessageFormat takes an argument array, so the boxed price fills slot 0 of the
		// {0,number,...} pattern.
		Object[] args = {price};
		return priceFormat.format(args);
	}

	private String formatItemTotal(ClubMenuItem item, int count) {
		// A zero price gives null, so callers print no amount instead of a zero price.
		if (item.price == 0) {
			return null;
		}
		return formatPrice(item.price * count);
	}
	
	private String formatOrderLine(ClubMenuItem item, int count) {
		String total = formatItemTotal(item, count);
		// Example: 3 of an item named Tea priced 2.5, with two decimals, gives "3 x Tea\t$7.50\n".
		// A count of 1 leaves out the multiplier.
		String prefix = count > 1? count + " x " + item.name: item.name;
		return prefix + "\t" + (total == null ? "" : total) + "\n";
	}

	/**
	 * Sums every order line whose key lies below itemPath. A list counts one per option selection,
	 * and a number or numeric string counts its value. Example: "m.a"=2 and "m.b"=[s1, s2] give 4
	 * for "m".
	 */
	public final int getItemCount(String itemPath) {
		Collection counts = getOrderLinesFor(itemPath).values();
		int total = 0;
		for (Object next : counts) {
			if (List.class.isAssignableFrom(next.getClass())) {
				total += ((List) next).size();
			}
			else if (Number.class.isAssignableFrom(next.getClass())) {
				total += ((Number) next).intValue();
			}
			else if (String.class.isAssignableFrom(next.getClass())) {
				// Counts can be stored as strings. Integer.valueOf throws NumberFormatException on
				// text that is not a number.
				total += Integer.valueOf((String) next).intValue();
			}
		}
		return total;
	}

	/**
	 * Prices one option selection as the item's base price plus the cost of each chosen option.
	 * The selection lists are matched by position to item.optionGroupings, and each one holds
	 * option indexes or maps keyed by option index. Example: base 5, group 0 choosing [1] at 0.5,
	 * and group 1 choosing {0, 2} at 1 each gives 7.5.
	 */
	private static double optionsPrice(List next, ClubMenuItem item) {
		double price = item.price;
		int count = 0;
		for (List choicesArray : (List<List>) next) {
			ItemOptionGrouping grouping = (ItemOptionGrouping) item.optionGroupings.get(count);
			for (Object choice : choicesArray) {
				if (Number.class.isAssignableFrom(choice.getClass())) {
					Number optionIndex = (Number) choice;
					ItemOption option = (ItemOption) grouping.options.get(optionIndex.intValue());
					price += option.cost;
				}
				else if (Map.class.isAssignableFrom(choice.getClass())) {
					Map choiceMap = (Map) choice;
					Iterator choiceIterator = choiceMap.keySet().iterator();
					while (choiceIterator.hasNext()) {

						// The keys must already be Integers. convertOptionKeys rewrites the string
						// keys that come back from JSON.
						Number optionIndex = (Number) choiceIterator.next();
						ItemOption option = (ItemOption) grouping.options.get(optionIndex.intValue());
						price += option.cost;
					}
				}
			}
			count++;
		}
		return price;
	}

	private String formatOptionsTotal(List next, ClubMenuItem item) {
		double optionsPrice = optionsPrice(next, item);
		// A zero combined price gives null, the same as formatItemTotal.
		if (optionsPrice == 0) {
			return null;
		}
		return formatPrice(optionsPrice);
	}

	public final String formatItemPrice(ClubMenuItem item) {
		return item.price == 0? null: formatPrice(item.price);
	}

	public final String formatOptionPrice(ItemOption option) {
		return option.cost == 0? null: formatPrice(option.cost);
	}

	/**
	 * Recurses depth-first, categories before items, so every submenu, item and option in the tree
	 * is keyed by its path. If two entries share a path, the one visited last wins.
	 */
	private void indexMenu(ClubMenu menu) {
		menusById.put(menu.getPath(), menu);
		Iterator otherMenusIterator = menu.getCategories().iterator();
		while (otherMenusIterator.hasNext()) {
			indexMenu((ClubMenu) otherMenusIterator.next());
		}
		Iterator nextItemIterator = menu.getItems().iterator();
		while (nextItemIterator.hasNext()) {
			ClubMenuItem nextItem = (ClubMenuItem) nextItemIterator.next();
			itemsById.put(nextItem.path, nextItem);
			Iterator optionGroupingIterator = nextItem.optionGroupings.iterator();
			while (optionGroupingIterator.hasNext()) {
				ItemOptionGrouping group = (ItemOptionGrouping) optionGroupingIterator.next();
				Iterator iter = group.options.iterator();
				while (iter.hasNext()) {
					ItemOption nextOption = (ItemOption) iter.next();
					optionsById.put(nextOption.path, nextOption);
				}
			}
		}
	}

	/**
	 * JSON object keys are always strings, so map-style choices read from the file come back with
	 * string keys. This rewrites them to Integer keys so optionsPrice can cast them to Number.
	 * Plain numeric choices are left as they are.
	 */
	private void convertOptionKeys() {
		Iterator nextKeyIter = quantities.keySet().iterator();
		while (nextKeyIter.hasNext()) {
			String nextKey = (String) nextKeyIter.next();
			Object value = quantities.get(nextKey);
			if (List.class.isAssignableFrom(value.getClass())) {
				List values = (List) value;
				Iterator optionIter = values.iterator();
				while (optionIter.hasNext()) {
					List optionGroups = (List) optionIter.next();
					for (List optionList : (List<List>) optionGroups) {
						for (int i = 0; i < optionList.size(); i++) {
							Object index = optionList.get(i);
							// may or may not be a map
							if (Map.class.isAssignableFrom(index.getClass())) {
								Map fixIndexes = (Map) index;
								Map newMap = new HashMap();
								Iterator indexIter = fixIndexes.keySet().iterator();
								while (indexIter.hasNext()) {
									String strIndex = (String) indexIter.next();
									newMap.put(Integer.valueOf(strIndex), fixIndexes.get(strIndex));
								}
								// set replaces the element at the same index and keeps the list
								// size, so the index loop stays valid.
								optionList.set(i, newMap);
							}
						}
					}
				}
				// values is the same list that was just edited in place, so this put only stores
				// the same value again.
				quantities.put(nextKey, values);
			}
		}
	}

	/**
	 * Sets the prefix at most once per order, and it stays until reset even when later keys come
	 * from other menus. It is taken from the first key the map's iterator yields:
	 * "lunch.mains.steak" gives "lunch.mains". A key with fewer than two segments leaves it null.
	 */
	private void updateMenuPrefix() {
		// update prefix
		if (quantities.size() > 0 && menuPrefix == null && AppManager.getInstance().getClubMenu().hasPickupTime()) {
			String nextItemCode = ((String) quantities.keySet().iterator().next());
			// split takes a regular expression, so the dot must be escaped.
			String[] nextItemPathKeys = nextItemCode.split("\\.");
			
			StringBuffer goodKey = new StringBuffer();
			int validKeys = 0;
			for (String pathKey : nextItemPathKeys) {
				if (validKeys > 0) {
					goodKey.append('.');
				}
				goodKey.append(pathKey);
				validKeys += 1;
				if (validKeys == 2) {
					menuPrefix = goodKey.toString();
					break;
				}
			}
		}
	}

	private FormField createItemField(ClubMenuItem item, int amount) {
		FormField result = item.toFormField();
		result.setType(24);
		String priceString = formatItemTotal(item, amount);
		if (priceString != null) {
			// put price above details
			result.setPrompt(priceString + " " + item.description);
		}
		if (amount > 1) {
			// add amount to the label
			result.setLabel(amount + " x " + result.getLabel());
		}
		return result;
	}

	/**
	 * Must run before any pricing or lookup, because it builds priceFormat and the three indexes.
	 * It also replaces quantities with the file's contents, or with an empty map when there is no
	 * file.
	 */
	public final void load() throws FileNotFoundException, JSONException {
		itemsById = new HashMap();
		optionsById = new HashMap();
		menusById = new HashMap();
		// Example: two price decimals build "{0,number,$#.00}". Zero decimals build
		// "{0,number,$#}", which formats whole units.
		String maskPattern = "{0,number,$#";
		if (AppManager.getInstance().getClubMenu().getPriceDecimals() > 0) {
			maskPattern += ".";
			for (int i = 0; i < AppManager.getInstance().getClubMenu().getPriceDecimals(); i++) {
				maskPattern += "0";
			}
		}
		maskPattern += "}";
		priceFormat = new MessageFormat(maskPattern);
		indexMenu(AppManager.getInstance().getClubMenu());
		if (orderFile.exists()) {
			String contents = DownloadableManager.readStream(new FileInputStream(orderFile));
			quantities = JsonHelper.toMap(new JSONObject(contents));
			// Must follow toMap, because pricing expects Integer option keys.
			convertOptionKeys();
		}
		else {
			quantities = new HashMap();
		}
		updateMenuPrefix();
	}

	/**
	 * A key in amounts replaces its old value, and the whole order is rewritten with an indent of
	 * 3. Keys are never removed here, so a line set to zero stays in the map and still counts
	 * toward quantities.size().
	 */
	public final void saveOrder(Map amounts) throws JSONException, IOException {
		quantities.putAll(amounts);
		// Runs before writing, so the first saved items fix the menu prefix.
		updateMenuPrefix();
		JSONObject json = (JSONObject) JsonHelper.toJson(quantities);
		String text = json.toString(3);
		DownloadableManager.writeFile(orderFile, text);
	}

	/**
	 * Returns a new map of the entries whose key starts with itemPath plus a dot. For "a.b" this
	 * matches "a.b.c", but not "a.b" itself and not "a.bc".
	 */
	public final Map getOrderLinesFor(String itemPath) {
		Map submap = new HashMap();
		String prefix = itemPath + ".";
		Iterator keysIterator = quantities.keySet().iterator();
		while (keysIterator.hasNext()) {
			String key = (String) keysIterator.next();
			if (key.startsWith(prefix)) {
				submap.put(key, quantities.get(key));
			}
		}
		return submap;
	}

	/**
	 * Returns the live map. Changes made through it bypass updateMenuPrefix and are not written to
	 * the file.
	 */
	public final Map getQuantities() {
		return quantities;
	}

	public final Map getMenusById() {
		return menusById;
	}

	public final ClubMenu getCurrentMenu() {
		return menuPrefix != null? (ClubMenu) menusById.get(menuPrefix): null;
	}
	
	/**
	 * Clears only what is in memory. The order file keeps its old contents until the next
	 * saveOrder.
	 */
	public final void reset() {
		submitted = false;
		quantities.clear();
		menuPrefix = null;
	}
	
	/**
	 * A number or string value multiplies the item price by the count. A list adds optionsPrice
	 * for each selection, so each selection carries its own base price. Example: price 4 with [one
	 * option costing 1, no options] gives 5 + 4 = 9.
	 */
	public final double getTotal() {
		Iterator iter = quantities.keySet().iterator();
		double total = 0;
		while (iter.hasNext()) {
			String next = (String) iter.next();
			ClubMenuItem item = (ClubMenuItem) itemsById.get(next);
			Object input = quantities.get(next);
			// keys with no indexed item are skipped, as in buildReceiptFields
			if (item == null) {
				continue;
			}
			if (Number.class.isAssignableFrom(input.getClass())) {
				total += item.price * ((Number) input).intValue();
			}
			else if (String.class.isAssignableFrom(input.getClass())) {
				total += item.price * Integer.valueOf((String) input).intValue();
			}
			else if (List.class.isAssignableFrom(input.getClass())) {
				Iterator optionIter = ((List) input).iterator();
				while (optionIter.hasNext()) {
					total += optionsPrice((List) optionIter.next(), item);
				}
			}
		}
		return total;
	}
	
	public final String getTotalText() {
		double total = getTotal();
		// A zero total gives an empty string, so the receipt shows "Order Total: " with no amount.
		return total == 0? "": formatPrice(total);
	}

	public final boolean isSubmitted() {
		return submitted;
	}
	
	public final void markSubmitted() {
		submitted = true;
	}
	
	public final boolean hasItems() {
		// Counts only keys that start with the root menu's path plus a dot.
		return getItemCount(AppManager.getInstance().getClubMenu().getPath()) > 0;
	}
	
	/**
	 * Adds one form field per order line in sorted key order, then a read-only total field, then a
	 * field named Order. The Order field holds a tab-separated text of every line. Each option
	 * selection gets its own field, whose prompt is the editor's rendering of the choices with the
	 * selection price in front.
	 */
	public final List buildReceiptFields() {
		List formFields = new ArrayList();
		StringBuffer itemsAmountList = new StringBuffer();
		itemsAmountList.append("\n");
		// Sorting the keys groups the receipt lines by menu path in a fixed order.
		List<String> sortPaths = new ArrayList(quantities.keySet());
		Collections.sort(sortPaths);
		Iterator iter = sortPaths.iterator();
		while (iter.hasNext()) {
			String next = (String) iter.next();
			ClubMenuItem item = (ClubMenuItem) itemsById.get(next);
			if (item != null) {
				Object input = quantities.get(next);
				if (List.class.isAssignableFrom(input.getClass())) {
					List values = (List) input;
					Iterator optionIter = values.iterator();
					while (optionIter.hasNext()) {
						
						List selection = (List) optionIter.next();
						
						FormField itemField = item.toFormField();
						itemField.setType(24);
						
						String optionsPrice = formatOptionsTotal(selection, item);
						String summaryLine = null;
						
						CounterWithChoiceValueField editor = new CounterWithChoiceValueField();
						editor.setCounterField((CounterWithChoiceField) itemField);
						// The editor gets a copy, so it never holds the stored selection list
						// itself.
						List editValues = new ArrayList(selection);
						editor.setValues(editValues);
						itemField.setPrompt(editor.getPrompt());
						if (optionsPrice != null) {
							itemField.setPrompt(optionsPrice + " " + itemField.getPrompt());
						}
						formFields.add(itemField);
	
						String priceTotal = formatOptionsTotal(selection, item);
						CounterWithChoiceValueField summaryEditor = new CounterWithChoiceValueField();
						// A second editor on a fresh field builds the summary text. Its
						// comma-separated prompt is split onto tab-indented lines.
						summaryEditor.setCounterField((CounterWithChoiceField) item.toFormField());
						List summaryValues = new ArrayList(selection);
						summaryEditor.setValues(summaryValues);
						summaryLine = summaryEditor.getPrompt().replace(", ", "\n\t");
						itemsAmountList.append(item.name + "\t" + (priceTotal == null ? "" : priceTotal) + "\n\t" + summaryLine + "\n");
					}
				}
				else if (Number.class.isAssignableFrom(input.getClass())) {
					int quantity = ((Number) input).intValue();
					FormField amountField = createItemField(item, quantity);
					formFields.add(amountField);
					String orderLine = formatOrderLine(item, quantity);
					itemsAmountList.append(orderLine);
				}
				else if (String.class.isAssignableFrom(input.getClass())) {
					int quantity = Integer.valueOf((String) input).intValue();
					FormField amountField = createItemField(item, quantity);
					formFields.add(amountField);
					String orderLine = formatOrderLine(item, quantity);
					itemsAmountList.append(orderLine);

				}
			}
		}
		String totalsLine = "Order Total: " + getTotalText(); 
		
		FormField totalText = new FormField();
		totalText.setDefaultValue(totalsLine);
		totalText.setType(FormField.TYPE_READ_ONLY_VALUE);
		formFields.add(totalText);

		FormField summaryField = new FormField();
		summaryField.setParamName("Order");
		summaryField.setType(2);
		summaryField.setDefaultValue(itemsAmountList.toString());
		formFields.add(summaryField);
		return formFields;
	}
}
