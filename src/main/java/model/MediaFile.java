package model;

/** One encoding of a linear creative's video: its URL, MIME type and size. */
public class MediaFile extends Link {
    private final String type;
    private final int width;
    private final int height;

    public MediaFile(String url, String type, int width, int height) {
        super(url);
        this.type = type == null ? "" : type;
        this.width = width;
        this.height = height;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
