/*
 * Thin Gson wrappers between JSON and objects: each call builds a new Gson, and any exception is
 * printed and turned into a null return.
 */
package util.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * @noinspection ALL
 */
public class JsonConverter {
    public <T> T fromJson(String json, Class<T> claz) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, claz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes a reflect Type rather than a Class, so generic targets such as a typed List keep their
     * element type.
     */
    public <T> T fromJsonType(String json, Type type) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public <R> String toJson(R food) {
        try {
            Gson gson = new Gson();
            return gson.toJson(food);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
