package jsonutil;

import com.google.gson.Gson;

/**
 * The shared Gson instance.
 */
public final class GsonHolder {
    public static final Gson GSON = new Gson();

    private GsonHolder() {
    }
}
