package clubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for Google's ClientLogin sign-in and its calendar service (GData JSON-C), both retired:
 * www.google.com reaches the club server through the hosts file the tests' JVM is given. The
 * account, the calendar's feed path and its events are in data/googleCalendar.json, dates written
 * relative to today (see NewsMethods).
 */
final class GoogleCalendarMethods {

	private GoogleCalendarMethods() {
	}

	/**
	 * POST /accounts/ClientLogin: an Auth= token for the account, 403 for another Email/Passwd. The
	 * feed path: the events starting in [start-min, start-max), in start order, at most max-results,
	 * for the Authorization "GoogleLogin auth=TOKEN" header only (401 otherwise).
	 */
	static void serve(ClubServer server, HttpExchange exchange, String path, Map<String, String> params) throws Exception {
		JSONObject data = new JSONObject(NewsMethods.render(new String(Files.readAllBytes(
				new File(server.getDataDir(), "googleCalendar.json").toPath()), StandardCharsets.UTF_8)));
		String token = data.getString("auth");
		if (path.equals("/accounts/ClientLogin")) {
			boolean known = data.getString("email").equals(params.get("Email")) && data.getString("password").equals(params.get("Passwd"));
			ClubServer.reply(exchange, known ? 200 : 403, "text/plain", (known ? "Auth=" + token + "\n" : "Error=BadAuthentication\n").getBytes(StandardCharsets.UTF_8));
		} else if (!path.equals(data.getString("feedPath"))) {
			ClubServer.reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else if (!("GoogleLogin auth=" + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			ClubServer.reply(exchange, 401, "text/plain", "Token invalid".getBytes(StandardCharsets.UTF_8));
		} else {
			OffsetDateTime min = time(params.get("start-min"));
			OffsetDateTime max = time(params.get("start-max"));
			List<JSONObject> items = new ArrayList<JSONObject>();
			JSONArray all = data.getJSONArray("items");
			for (int i = 0; i < all.length(); i++) {
				OffsetDateTime start = start(all.getJSONObject(i));
				if (!start.isBefore(min) && start.isBefore(max)) {
					items.add(all.getJSONObject(i));
				}
			}
			items.sort(Comparator.comparing(item -> start(item).toInstant()));
			items = items.subList(0, Math.min(items.size(), Integer.parseInt(params.get("max-results"))));
			JSONObject reply = new JSONObject().put("data", new JSONObject().put("items", new JSONArray(items)));
			ClubServer.reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static OffsetDateTime start(JSONObject item) {
		return time(item.optJSONArray("when").optJSONObject(0).optString("start"));
	}

	/** The app sends the times unencoded, so a "+hh:mm" offset arrives as " hh:mm". */
	private static OffsetDateTime time(String text) {
		return OffsetDateTime.parse(text.replace(' ', '+'));
	}
}
