package app.ad.parse;

import ad.AdItem;

import com.adv.ortb.video.parser.exception.AdException;

public class ParseResult {
    private AdException error;
    private AdItem[] items;

    public ParseResult(AdItem[] items) {
        this.items = items;
    }

    public AdItem[] getItems() {
        return this.items;
    }

    public AdException getError() {
        return this.error;
    }

    public boolean hasError() {
        return this.error != null;
    }

    public ParseResult(AdException error) {
        this.error = error;
    }
}
