package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;

/**
 * Chapter audio and the entityPath service that hands out its URLs (downloads and their URL
 * refresh): every chapter of the catalogue's books is a short PCM WAV at /audio/<bookId>/<section>.wav.
 */
public final class DownloadRoutes {

    private DownloadRoutes() {
    }

    static void register(StubServer s) {
        byte[] wav = wav(8000, 2000);
        for (JsonElement element : s.catalogue.getAsJsonArray("books")) {
            JsonObject book = element.getAsJsonObject();
            for (int section = 1; section <= book.get("sections").getAsInt(); section++) {
                s.route(audioPath(book.get("id").getAsLong(), section), call -> new StubServer.Reply(200, "audio/wav", wav));
            }
        }
        // entityId, entityType (3: book chapters by section), sections (a JSON array), lastPath (the old URL)
        s.route("/service/gateway/entityPath.action", call -> {
            JsonArray sections = JsonParser.parseString(call.param("sections")).getAsJsonArray();
            JsonObject path = new JsonObject();
            path.addProperty("path", s.baseUrl() + audioPath(Long.parseLong(call.param("entityId")), sections.get(0).getAsInt()));
            return StubServer.ok(Collections.singletonList(path));
        });
    }

    static String audioPath(long bookId, int section) {
        return "/audio/" + bookId + "/" + section + ".wav";
    }

    /** Mono 16-bit PCM: a 440 Hz tone of the given number of samples. */
    static byte[] wav(int sampleRate, int samples) {
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / sampleRate) * 8000));
        }
        return b.array();
    }
}
