/*
 * Holds a parsed VAST document and gives null-safe access to its ads. The (document, index)
 * getters look the ad up through ad(), and for creative data they read only that ad's first
 * creative element through creative(). A missing document, an index out of range, an ad without
 * creatives or a creative without a linear part yields an empty string or list instead of null.
 * The list getters return copies.
 */
package parser;

import java.util.ArrayList;
import java.util.List;

import model.Companion;
import model.Creative;
import model.CreativeElement;
import model.Impression;
import model.MediaFile;
import model.TrackingEvent;

/**
 * A parsed VAST document: its XML and its ads in order. The getters taking (document, index) read
 * the ad at that index of the document (empty values when it has none).
 */
public class VastAd {
    /** One <Ad>: its ad system, impressions and creatives (an InLine ad, or a Wrapper's). */
    public static class InLine {
        /**
         * The lists are stored as the constructor receives them, not copied.
         */
        final String adSystem;
        final ArrayList<Impression> impressions;
        final List<CreativeElement> creatives;

        InLine(String adSystem, ArrayList<Impression> impressions, List<CreativeElement> creatives) {
            this.adSystem = adSystem;
            this.impressions = impressions;
            this.creatives = creatives;
        }

        public List<CreativeElement> getCreatives() {
            return creatives;
        }
    }

    private final String xml;
    private final List<InLine> ads;

    VastAd(String xml, List<InLine> ads) {
        this.xml = xml;
        this.ads = ads;
    }

    /** The first ad. */
    public InLine getInLine() {
        // null when the document holds no ads.
        return ads.isEmpty() ? null : ads.get(0);
    }

    /** The clickable part (click-through and trackers) of a creative. */
    public static Companion getCompanion(Creative creative) {
        return creative == null ? null : creative.getLinear();
    }

    private static InLine ad(VastAd document, int index) {
        // E.g. with two ads, index 1 gives the second ad, while index 2 or -1 gives null.
        return document == null || index < 0 || index >= document.ads.size() ? null : document.ads.get(index);
    }

    private static Creative creative(VastAd document, int index) {
        InLine ad = ad(document, index);
        // Only the first creative element is read; the others are reached through getCreatives.
        return ad == null || ad.creatives.isEmpty() ? null : ad.creatives.get(0).getCreative();
    }

    public String getXmlData(VastAd document, int index) {
        // The index is not used: every ad of a document shares the document's whole XML.
        return document == null ? "" : document.xml;
    }

    public String getVastXml(VastAd document, int index) {
        return getXmlData(document, index);
    }

    public String getAdSystem(VastAd document, int index) {
        InLine ad = ad(document, index);
        return ad == null ? "" : ad.adSystem;
    }

    public ArrayList<Impression> getImpressions(VastAd document, int index) {
        InLine ad = ad(document, index);
        // A fresh list, so callers can change it without touching the parsed ad.
        return ad == null ? new ArrayList<>() : new ArrayList<>(ad.impressions);
    }

    public ArrayList<MediaFile> getMediaFiles(VastAd document, int index) {
        Creative creative = creative(document, index);
        return creative == null ? new ArrayList<>() : new ArrayList<>(creative.getMediaFiles());
    }

    public ArrayList<TrackingEvent> getTrackingEvents(VastAd document, int index) {
        Creative creative = creative(document, index);
        // Empty when the creative has no linear part.
        return creative == null || creative.getLinear() == null ? new ArrayList<>() : new ArrayList<>(creative.getLinear().getTrackingEvents());
    }

    public String getDuration(VastAd document, int index) {
        Creative creative = creative(document, index);
        return creative == null ? "" : creative.getDuration();
    }
}
