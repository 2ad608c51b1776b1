package clubserver;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * The device-facing methods of the club server stand-in: kill switch and check-in.
 */
final class DeviceMethods {

	private DeviceMethods() {
	}

	/** Answers the kill switch state kept in killSwitch.json. */
	static final class KillSwitch implements ClubServer.Method {
		public String handle(ClubServer server, Map<String, String> params) throws Exception {
			JSONObject state = server.state("killSwitch.json");
			return new JSONObject().put("killSwitch", state.optString("killSwitch"))
					.put("killMsg", state.optString("killMsg")).toString();
		}
	}

	/**
	 * Keeps the check-in (device, events, location, token, profile) in checkins.log and announces
	 * a staged content set, if there is one.
	 */
	static final class CheckIn implements ClubServer.Method {
		public String handle(ClubServer server, Map<String, String> params) throws Exception {
			if (!server.config().optString("appId").equals(params.get("appId")) || params.get("deviceId") == null) {
				return ClubServer.error("unknown app or device");
			}
			JSONObject info = new JSONObject(params.get("checkInInfo"));
			server.keep("checkins.log", new JSONObject().put("deviceId", params.get("deviceId")).put("checkInInfo", info).toString());
			JSONObject reply = new JSONObject().put("status", "ok");
			if (new File(server.getStateDir(), "staged.json").exists()) {
				reply.put("appInfo", server.state("staged.json"));
			}
			return reply.toString();
		}
	}
}
