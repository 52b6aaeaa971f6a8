/*
 * Holds a parse outcome, either a VastAd array or an AdException; each constructor sets one field
 * and leaves the other null.
 */
package app.ad.parse;

import parser.VastAd;

import com.adv.ortb.video.parser.exception.AdException;

public class ParseResult {
    private AdException error;
    private VastAd[] items;

    public ParseResult(VastAd[] items) {
        this.items = items;
    }

    public VastAd[] getItems() {
        return this.items;
    }

    public AdException getError() {
        return this.error;
    }

    /**
     * Check this first, since error results have null items.
     */
    public boolean hasError() {
        return this.error != null;
    }

    public ParseResult(AdException error) {
        this.error = error;
    }
}
