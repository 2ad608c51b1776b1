package clubserver;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the club server's form inbox, brandedApp.formPost: the method a generic form names
 * in its hidden "method" field. It answers the way the app's GenericFormActivity.parseResponse
 * reads a reply: {"error": "..."} when a field listed in the post's "requiredFields" ("a|b|c") is
 * missing or empty, else {"result": "success", "message": "..."}. Accepted posts are kept, one JSON
 * line each, in the state file formPosts.log.
 */
public class FormPostMethod implements ClubServer.Method {

    public String handle(ClubServer server, Map<String, String> params) throws Exception {
        String required = params.get("requiredFields");
        if (required != null) {
            for (String name : required.split("\\|")) {
                String value = params.get(name);
                if (name.length() > 0 && (value == null || value.trim().length() == 0)) {
                    return ClubServer.error("Missing required field: " + name);
                }
            }
        }
        JSONObject post = new JSONObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                post.put(entry.getKey(), entry.getValue());
            }
        }
        server.keep("formPosts.log", post.toString());
        String form = params.containsKey("formId") ? params.get("formId") : "form";
        return new JSONObject().put("result", "success").put("message", form + " received").toString();
    }
}
