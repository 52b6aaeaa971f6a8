/*
 * Parses one ORTB native answer into display fields and wires the ad's views to it. load parses on
 * the calling thread but always reports on the main thread; registerViewForInteraction is then
 * used to attach clicks and watch the ad view. Every click fires all click trackers and tells the
 * listener, while the display happens only once. Until load has read the answer, the getters
 * return empty strings.
 */
package ortbnative;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import tools.TrackerSender;

/**
 * A native ad from an ORTB native answer (a bid's adm, {"native":{...}} or the native object
 * itself): its title, description (data type 2), call to action (data type 12) and main image
 * (the largest, or type 3), its link and its trackers. The views registered for it open the link
 * and fire the click trackers on a click; the impression trackers (imptrackers and the image
 * event trackers) fire once, when the ad's view is first on screen.
 */
public class OrtbNative {
    private static final int DATA_DESC = 2;
    private static final int DATA_CTA = 12;
    private static final int IMAGE_MAIN = 3;
    private static final int EVENT_IMPRESSION = 1;

    private final String json;
    private final Context ctx;
    /**
     * Posts the load result to the main thread, so the load listener is always called later and on
     * that thread, even when load itself runs there.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private NativeInteractionListener listener;
    private String title = "";
    private String desc = "";
    private String ctaText = "";
    private String mediaUrl = "";
    private String link = "";
    private final List<String> clickTrackers = new ArrayList<>();
    private final List<String> impressionTrackers = new ArrayList<>();
    /**
     * Set on the first display, so reattaching the ad view never counts again.
     */
    private boolean displayed;

    public OrtbNative(String json, Context ctx) {
        this.json = json;
        this.ctx = ctx;
    }

    public void setInteractionListener(NativeInteractionListener listener) {
        this.listener = listener;
    }

    /** Reads the answer; it loads when it holds a title and an image. */
    public void load(NativeLoadListener loadListener) {
        boolean ok;
        try {
            // Malformed JSON, a non-object root or a member of the wrong kind makes Gson throw a
            // RuntimeException; it is logged and counts as a failed load.
            ok = read();
        } catch (RuntimeException e) {
            LogUtil.LogE("ORTB native answer " + e);
            ok = false;
        }
        boolean loaded = ok;
        main.post(() -> {
            if (loaded) {
                loadListener.onAdLoad();
            } else {
                loadListener.onAdFail();
            }
        });
    }

    private boolean read() {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        JsonObject ad = root.has("native") ? root.getAsJsonObject("native") : root;
        int largest = -1;
        for (JsonElement element : array(ad, "assets")) {
            JsonObject asset = element.getAsJsonObject();
            if (asset.has("title")) {
                title = string(asset.getAsJsonObject("title"), "text");
            } else if (asset.has("img")) {
                JsonObject img = asset.getAsJsonObject("img");
                int size = number(img, "w") * number(img, "h");
                // A type-3 image always takes mediaUrl and sets largest to Integer.MAX_VALUE, so
                // afterwards only another type-3 image can replace it; other images win by area.
                // E.g. 300x250 (75000) is replaced by 600x500 (300000), which a type-3 100x100
                // then replaces and holds.
                if (number(img, "type") == IMAGE_MAIN || size > largest) {
                    largest = number(img, "type") == IMAGE_MAIN ? Integer.MAX_VALUE : size;
                    mediaUrl = string(img, "url");
                }
            } else if (asset.has("data")) {
                JsonObject data = asset.getAsJsonObject("data");
                // Data assets of other types are ignored; a missing type reads as 0.
                int type = number(data, "type");
                if (type == DATA_DESC) {
                    desc = string(data, "value");
                } else if (type == DATA_CTA) {
                    ctaText = string(data, "value");
                }
            }
        }
        // Without a link object, clicks still tell the listener but fire no trackers and open
        // nothing.
        if (ad.has("link")) {
            JsonObject linkObject = ad.getAsJsonObject("link");
            link = string(linkObject, "url");
            for (JsonElement tracker : array(linkObject, "clicktrackers")) {
                clickTrackers.add(tracker.getAsString());
            }
        }
        for (JsonElement tracker : array(ad, "imptrackers")) {
            impressionTrackers.add(tracker.getAsString());
        }
        for (JsonElement element : array(ad, "eventtrackers")) {
            JsonObject tracker = element.getAsJsonObject();
            // Only event trackers with event EVENT_IMPRESSION and method 1 join the impression
            // trackers; a missing event or method reads as 0 and is skipped.
            if (number(tracker, "event") == EVENT_IMPRESSION && number(tracker, "method") == 1) {
                impressionTrackers.add(string(tracker, "url"));
            }
        }
        // Description and call to action may stay empty; only the title and the image decide the
        // load.
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(mediaUrl);
    }

    private static JsonArray array(JsonObject object, String name) {
        // A missing or non-array member gives an empty array, so loops over it simply do nothing.
        return object.has(name) && object.get(name).isJsonArray() ? object.getAsJsonArray(name) : new JsonArray();
    }

    private static String string(JsonObject object, String name) {
        // A JSON null and a missing member both read as "".
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static int number(JsonObject object, String name) {
        // getAsInt throws on a non-numeric value, which load catches.
        return object.has(name) ? object.get(name).getAsInt() : 0;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    /** The views clicks count on, and the ad's view whose first time on screen is the display. */
    public void registerViewForInteraction(List<View> clickableViews, View adView) {
        for (View view : clickableViews) {
            if (view != null) {
                view.setOnClickListener(v -> click());
            }
        }
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                display();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        // The attach listener only hears later attachments, so a view already on screen is counted
        // here at once.
        if (adView.isAttachedToWindow()) {
            display();
        }
    }

    private void display() {
        if (displayed) {
            return;
        }
        displayed = true;
        for (String tracker : impressionTrackers) {
            TrackerSender.fire(ctx, tracker);
        }
        if (listener != null) {
            listener.onDisplay();
        }
    }

    private void click() {
        for (String tracker : clickTrackers) {
            TrackerSender.fire(ctx, tracker);
        }
        // The link opens with an ACTION_VIEW intent; if it cannot start, for example because no
        // app handles it, the failure is logged and the listener is still told.
        if (!TextUtils.isEmpty(link)) {
            try {
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (Exception e) {
                LogUtil.LogE("ORTB native link " + e);
            }
        }
        if (listener != null) {
            listener.onClick();
        }
    }
}
