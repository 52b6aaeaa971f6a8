package toolkit;

import com.google.gson.Gson;

/**
 * The shared Gson.
 */
public class GsonUtil {
    public static final Gson gson = new Gson();
}
