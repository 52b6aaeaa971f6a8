/*
 * Parses an optional XML resource into a map from the game's ids to leaderboard ids, returning an
 * empty map when the resource is absent.
 */
package com.common.gameservice;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the game's leaderboards from res/xml/leaderboards.xml: each
 * {@code <leaderboard gameId="..." id="..."/>} maps the game's own id to the Play Games leaderboard id.
 */
public class LeaderboardsXmlUtil {

    public static Map<String, Object> getShareSDKInfo(Context context) {
        Map<String, Object> map = new HashMap<>();
        int res = context.getResources().getIdentifier("leaderboards", "xml", context.getPackageName());
        // getIdentifier gives 0 for a resource that isn't packaged.
        if (res == 0) {
            return map;
        }
        try (XmlResourceParser parser = context.getResources().getXml(res)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "leaderboard".equals(parser.getName())) {
                    // A missing attribute puts a null key or value, and a repeated gameId keeps
                    // the later id.
                    map.put(parser.getAttributeValue(null, "gameId"), parser.getAttributeValue(null, "id"));
                }
            }
        } catch (Exception e) {
            // Any parse error stops reading but keeps the pairs already found.
            e.printStackTrace();
        }
        return map;
    }
}
