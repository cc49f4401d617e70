package callback;

import com.google.gson.reflect.TypeToken;

import okhttp3.Call;
import util.json.JsonConverter;

/**
 * Parses the body with Gson into the token's type. Called on the main thread: onResponse with the
 * parsed value (null when the body does not parse), or onError when the call failed.
 */
public abstract class JsonCallback<T> {

    private final TypeToken<T> typeToken;

    public JsonCallback(TypeToken<T> typeToken) {
        this.typeToken = typeToken;
    }

    public T parse(String body) {
        return new JsonConverter().fromJsonType(body, typeToken.getType());
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
