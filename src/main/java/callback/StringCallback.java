package callback;

import com.google.gson.reflect.TypeToken;

/** Hands back the body as it came. */
public abstract class StringCallback extends JsonCallback<String> {

    public StringCallback() {
        super(TypeToken.get(String.class));
    }

    @Override
    public String parse(String body) {
        return body;
    }
}
