package model;

import java.util.ArrayList;

/**
 * A linear creative: its media files (the first is its media), its duration ("HH:MM:SS[.mmm]"),
 * its click-through and trackers, and, for a wrapper, the ad tag that holds the real ad.
 */
public class Creative {
    private final ArrayList<MediaFile> mediaFiles;
    private final String duration;
    private final Companion linear;
    private final Link adTag;

    public Creative(ArrayList<MediaFile> mediaFiles, String duration, Companion linear, Link adTag) {
        this.mediaFiles = mediaFiles;
        this.duration = duration == null ? "" : duration.trim();
        this.linear = linear;
        this.adTag = adTag;
    }

    public MediaFile getMedia() {
        return mediaFiles.isEmpty() ? null : mediaFiles.get(0);
    }

    public ArrayList<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public String getDuration() {
        return duration;
    }

    public Companion getLinear() {
        return linear;
    }

    public Link getAdTag() {
        return adTag;
    }
}
