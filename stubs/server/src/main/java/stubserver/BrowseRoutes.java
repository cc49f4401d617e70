package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The browse tabs: the stack room (radio collections and category labels from the catalogue).
 */
final class BrowseRoutes {

    private BrowseRoutes() {
    }

    static void register(StubServer s) {
        s.route("/yyting/classify/obdeFen.action", call -> {
            JsonArray radios = new JsonArray();
            for (JsonElement e : s.catalogue.getAsJsonArray("radios")) {
                JsonObject radio = e.getAsJsonObject();
                JsonObject label = new JsonObject();
                label.add("labelTypeId", radio.get("labelTypeId"));
                label.add("labelName", radio.get("labelName"));
                label.addProperty("cover", "");
                label.addProperty("vipBookCount", 0);
                radios.add(label);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("recommendLabelTypeList", radios);
            data.put("labelTypeList", s.catalogue.getAsJsonArray("labels"));
            return StubServer.ok(data);
        });
    }
}
