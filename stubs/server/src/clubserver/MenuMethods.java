package clubserver;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the club server's menu service: brandedApp.clubMenu hands out the club menu kept in
 * clubMenu.json (the state copy when a test has published a newer one), and brandedApp.menuOrder
 * takes an order placed from the app's menu tab. An order is refused when it holds no item, names
 * an item the menu doesn't have, or orders from a timed category outside its hours (unless the app
 * asks with overrideClosed=true); accepted orders are kept, one JSON line each, in menuOrders.log.
 */
final class MenuMethods {

	private MenuMethods() {
	}

	static final class ClubMenu implements ClubServer.Method {
		public String handle(ClubServer server, Map<String, String> params) throws Exception {
			return new JSONObject().put("clubMenu", server.state("clubMenu.json")).toString();
		}
	}

	static final class MenuOrder implements ClubServer.Method {
		public String handle(ClubServer server, Map<String, String> params) throws Exception {
			JSONObject menu = server.state("clubMenu.json");
			Map<String, JSONObject> items = new HashMap<String, JSONObject>();
			Map<String, JSONObject> categories = new HashMap<String, JSONObject>();
			index(menu, menu.optString("mid"), null, items, categories);

			String orderText = params.get("orderJson");
			JSONObject order = new JSONObject(orderText == null ? "{}" : orderText);
			int count = 0;
			for (Iterator<String> keys = order.keys(); keys.hasNext();) {
				String path = keys.next();
				Object value = order.get(path);
				int amount = value instanceof JSONArray ? ((JSONArray) value).length() : Integer.parseInt(value.toString());
				if (amount == 0) {
					continue;
				}
				if (!items.containsKey(path)) {
					return ClubServer.error("Unknown menu item " + path);
				}
				JSONObject category = categories.get(path);
				if (category != null && isClosed(category) && !"true".equals(params.get("overrideClosed"))) {
					return ClubServer.error("Sorry, " + category.optString("name") + " is not served at this time.");
				}
				count += amount;
			}
			if (count == 0) {
				return ClubServer.error("Your order is empty.");
			}

			JSONObject kept = new JSONObject();
			for (String key : new String[] { "nodeId", "deviceId", "orderJson", "orderTotal", "Order", "pickup", "name", "phone", "notes", "orderEmail" }) {
				if (params.containsKey(key)) {
					kept.put(key, params.get(key));
				}
			}
			server.keep("menuOrders.log", kept.toString());

			String name = params.get("name");
			StringBuilder message = new StringBuilder("Thank you");
			if (name != null && name.length() > 0) {
				message.append(' ').append(name);
			}
			message.append(", your order of ").append(count).append(count == 1 ? " item" : " items");
			message.append(String.format(" ($%.2f)", Double.parseDouble(params.containsKey("orderTotal") ? params.get("orderTotal") : "0")));
			message.append(" was received");
			String pickup = params.get("pickup");
			if (pickup != null && pickup.length() > 0) {
				message.append(" for pick-up ").append(pickup);
			}
			message.append('.');
			return new JSONObject().put("result", "success").put("message", message.toString()).toString();
		}
	}

	/** Item paths are the menu ids from the root down, joined by dots, as the app builds them. */
	private static void index(JSONObject menu, String path, JSONObject timed, Map<String, JSONObject> items,
			Map<String, JSONObject> categories) {
		if (menu.has("availableTz")) {
			timed = menu;
		}
		JSONArray itemList = menu.optJSONArray("items");
		for (int i = 0; itemList != null && i < itemList.length(); i++) {
			String itemPath = path + "." + itemList.optJSONObject(i).optString("mid");
			items.put(itemPath, itemList.optJSONObject(i));
			categories.put(itemPath, timed);
		}
		JSONArray subMenus = menu.optJSONArray("categories");
		for (int i = 0; subMenus != null && i < subMenus.length(); i++) {
			index(subMenus.optJSONObject(i), path + "." + subMenus.optJSONObject(i).optString("mid"), timed, items, categories);
		}
	}

	/** Outside the category's hours of the day in its zone; before opening counts only without pre-orders. */
	private static boolean isClosed(JSONObject category) {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone(category.optString("availableTz")));
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int from = minuteOfDay(category.optString("availableFrom"));
		int to = minuteOfDay(category.optString("availableTo"));
		return minute > to || (minute < from && !category.optBoolean("allowPreOrders", false));
	}

	/** "yyyy-MM-dd HH:mm:ss": only the hour and minute count. */
	private static int minuteOfDay(String time) {
		String[] hourMinute = time.substring(11, 16).split(":");
		return Integer.parseInt(hourMinute[0]) * 60 + Integer.parseInt(hourMinute[1]);
	}
}
