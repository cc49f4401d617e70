package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Search of the catalogue's books by keyword (name, author or announcer), paged, and the speech
 * credentials of the voice search (tcApi: appId and secretId; tcSign: a sign of srcStr).
 */
public final class SearchRoutes {

    private SearchRoutes() {
    }

    static void register(StubServer s) {
        // keyWord, pageNum (from 1), pageSize
        s.route("/yyting/search/search.action", call -> {
            String keyWord = call.param("keyWord") == null ? "" : call.param("keyWord").trim();
            JsonArray found = new JsonArray();
            for (JsonElement element : s.catalogue.getAsJsonArray("books")) {
                JsonObject book = element.getAsJsonObject();
                if (!keyWord.isEmpty() && (has(book, "name", keyWord) || has(book, "author", keyWord)
                        || has(book, "announcer", keyWord))) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"id", "name", "cover", "author", "announcer"}) {
                        item.add(key, book.get(key));
                    }
                    item.addProperty("hot", book.get("id").getAsLong() * 10);
                    found.add(item);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", StubServer.page(found, call.intParam("pageNum", 1), call.intParam("pageSize", 20)));
            data.put("count", found.size());
            return StubServer.ok(data);
        });
        s.route("/yyting/speech/tcApi.action", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("appId", "1000001");
            data.put("secretId", "stub-secret-id");
            return StubServer.ok(data);
        });
        s.route("/yyting/speech/tcSign.action", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("sign", "sign-" + Integer.toHexString(String.valueOf(call.param("srcStr")).hashCode()));
            return StubServer.ok(data);
        });
    }

    private static boolean has(JsonObject book, String key, String keyWord) {
        return book.has(key) && book.get(key).getAsString().contains(keyWord);
    }
}
