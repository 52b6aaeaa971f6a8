package com.common.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * Stand-in for the ORTB creatives' host and the house API ad servers, on the local server:
 * the creatives' files (GET /ortb/media.mp4, a VAST video; /ortb/img.png, a native or banner
 * image: placeholder bodies), the trackers (GET /ortb/track/EVENT, which only the calls record),
 * the API ad server (GET /api/ad: the ad the store holds under "api.PID", a JSON ad, else no
 * fill) and its offline ads (GET /offline/ApiOfflineAds.zip: a zip of the store's "apiads.NAME"
 * texts, stored uncompressed and padded so that every byte of it travels as text).
 */
public final class OrtbApiRoutes {
    private static final String[] EVENTS = {"impression", "creativeView", "start", "firstQuartile", "midpoint",
            "thirdQuartile", "complete", "click", "close", "error", "imp"};

    private OrtbApiRoutes() {
    }

    static void install(GameServer game) {
        game.route("/ortb/media.mp4", call -> "placeholder video");
        game.route("/ortb/img.png", call -> "placeholder image");
        for (String event : EVENTS) {
            game.route("/ortb/track/" + event, call -> "");
        }
        game.route("/api/ad", call -> game.store.getOrDefault("api." + call.param("pid"), ""));
        game.route("/offline/ApiOfflineAds.zip", call -> {
            Map<String, String> files = new TreeMap<>();
            game.store.forEach((key, value) -> {
                if (key.startsWith("apiads.")) {
                    files.put(key.substring("apiads.".length()), value);
                }
            });
            return zip(files);
        });
    }

    private static boolean asText(long value) {
        return (value & 0x80808080L) == 0;
    }

    /** A zip of text files; each is padded with spaces until its CRC, size and end's offset have only bytes below 0x80. */
    private static String zip(Map<String, String> files) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream directory = new ByteArrayOutputStream();
        int count = 0;
        for (Map.Entry<String, String> file : files.entrySet()) {
            byte[] name = file.getKey().getBytes(StandardCharsets.US_ASCII);
            String text = file.getValue();
            long crc;
            while (true) {
                CRC32 check = new CRC32();
                check.update(text.getBytes(StandardCharsets.US_ASCII));
                crc = check.getValue();
                if (asText(crc) && asText(text.length()) && asText(out.size() + 30 + name.length + text.length())) {
                    break;
                }
                text += " ";
            }
            byte[] data = text.getBytes(StandardCharsets.US_ASCII);
            int offset = out.size();
            writeInt(out, 0x04034b50);
            writeShort(out, 10);
            writeShort(out, 0);
            writeShort(out, 0);
            writeShort(out, 0);
            writeShort(out, 0x21);
            writeInt(out, (int) crc);
            writeInt(out, data.length);
            writeInt(out, data.length);
            writeShort(out, name.length);
            writeShort(out, 0);
            out.writeBytes(name);
            out.writeBytes(data);
            writeInt(directory, 0x02014b50);
            writeShort(directory, 10);
            writeShort(directory, 10);
            writeShort(directory, 0);
            writeShort(directory, 0);
            writeShort(directory, 0);
            writeShort(directory, 0x21);
            writeInt(directory, (int) crc);
            writeInt(directory, data.length);
            writeInt(directory, data.length);
            writeShort(directory, name.length);
            writeShort(directory, 0);
            writeShort(directory, 0);
            writeShort(directory, 0);
            writeShort(directory, 0);
            writeInt(directory, 0);
            writeInt(directory, offset);
            directory.writeBytes(name);
            count++;
        }
        int start = out.size();
        out.writeBytes(directory.toByteArray());
        writeInt(out, 0x06054b50);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, count);
        writeShort(out, count);
        writeInt(out, directory.size());
        writeInt(out, start);
        writeShort(out, 0);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value & 0xffff);
        writeShort(out, (value >>> 16) & 0xffff);
    }
}
