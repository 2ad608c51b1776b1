package clubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The news and calendar content of the club server stand-in: feed files under data/www/news whose
 * dates are written relative to today, so the sample never goes stale. A token
 * {{date:FORMAT:DAYS[:HH:mm]}} becomes today plus DAYS (at HH:mm local time, else now) in FORMAT:
 * rfc822 (RSS pubDate), iso (Graph created_time), rfc3339 (Google calendar times), epoch (seconds),
 * utcday (seconds of UTC midnight of that day, as all-day events carry it) or day (short English weekday).
 */
final class NewsMethods {

	private static final Pattern DATE_TOKEN = Pattern.compile("\\{\\{date:(\\w+):([+-]?\\d+)(?::(\\d\\d):(\\d\\d))?\\}\\}");

	private NewsMethods() {
	}

	/** news.file&name=PATH: the file www/news/PATH with its date tokens filled in. */
	static final class NewsFile implements ClubServer.Method {
		public String handle(ClubServer server, Map<String, String> params) throws Exception {
			return read(server, params.get("name"));
		}
	}

	/** brandedApp.devicePushNews: the stories pushed to this app, from www/news/pushNews.json. */
	static final class PushNews implements ClubServer.Method {
		public String handle(ClubServer server, Map<String, String> params) throws Exception {
			if (!server.config().optString("appId").equals(params.get("appId")) || params.get("deviceId") == null) {
				return ClubServer.error("unknown app or device");
			}
			return read(server, "pushNews.json");
		}
	}

	/** A file a test has put under the state folder's www/news wins over the data file. */
	static String read(ClubServer server, String name) throws Exception {
		File dir = new File(server.getStateDir(), "www/news").getCanonicalFile();
		File file = new File(dir, name).getCanonicalFile();
		if (!file.isFile()) {
			dir = new File(server.getDataDir(), "www/news").getCanonicalFile();
			file = new File(dir, name).getCanonicalFile();
		}
		if (!file.getPath().startsWith(dir.getPath() + File.separator) || !file.isFile()) {
			return ClubServer.error("no such file " + name);
		}
		return render(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	static String render(String text) {
		Matcher m = DATE_TOKEN.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, Integer.parseInt(m.group(2)));
			if (m.group(3) != null) {
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
				cal.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
			}
			String format = m.group(1);
			String value;
			if (format.equals("epoch")) {
				value = String.valueOf(cal.getTimeInMillis() / 1000);
			} else if (format.equals("utcday")) {
				Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
				utc.clear();
				utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
				value = String.valueOf(utc.getTimeInMillis() / 1000);
			} else {
				String pattern = format.equals("rfc822") ? "EEE, dd MMM yyyy HH:mm:ss Z" : format.equals("iso") ? "yyyy-MM-dd'T'HH:mm:ssZ"
						: format.equals("rfc3339") ? "yyyy-MM-dd'T'HH:mm:ssXXX" : "EEE";
				value = new SimpleDateFormat(pattern, Locale.US).format(cal.getTime());
			}
			m.appendReplacement(out, Matcher.quoteReplacement(value));
		}
		m.appendTail(out);
		return out.toString();
	}
}
