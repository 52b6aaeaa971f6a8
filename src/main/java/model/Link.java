package model;

/** A URL element of a VAST document (impression, click-through, ad tag, media file, tracker). */
public class Link {
    private final String url;

    public Link(String url) {
        this.url = url == null ? "" : url.trim();
    }

    public String getUrl() {
        return url;
    }
}
