/*
 * Event bean named "apm_event" that carries an id, an optional crash file path and an append-only
 * log file. The id is a random UUID, or it is recovered from the name of an existing crash file.
 * appendLogEntry names its files "<id>_<typeName>.log", which is the form the recovery expects.
 * Both upload paths add message_id and business_type before handing off to the parent.
 * appendLogEntry opens the file on its first call and keeps the handle for later calls.
 */
package com.common.apm.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import event.EventType2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import org.json.JSONObject;

public final class ApmLogEvent extends EventBean {
    public RandomAccessFile logFile;
    public final String eventId;
    public String crashFilePath;

    public ApmLogEvent(EventType2 eventType2) {
        this.eventName = "apm_event";
        this.eventId = UUID.randomUUID().toString();
        this.eventType = eventType2;

    }

    /**
     * The path must contain a file separator and, after it, an underscore. For
     * "/cache/ab12_crash.log", lastPath is "/ab12_crash.log" and the id is "ab12". An empty path
     * falls back to a new UUID and leaves crashFilePath null.
     */
    public ApmLogEvent(EventType2 eventType2, String cacheCrashPath) {
        this.eventName = "apm_event";
        if (!TextUtils.isEmpty(cacheCrashPath)) {
            // The event id is the file name part before the first underscore
            final String lastPath = cacheCrashPath.substring(cacheCrashPath.lastIndexOf(File.separator));
            this.eventId = lastPath.substring(1, lastPath.indexOf("_"));
            this.crashFilePath = cacheCrashPath;
        } else {
            this.eventId = UUID.randomUUID().toString();
        }
        this.eventType = eventType2;

    }

    @Override
    public final JSONObject fieldsToJson() {
        // fieldsToJson and getUploadFields write the same two entries, so either serialization
        // carries the id and business type.
        uploadFields.put("message_id", eventId);
        uploadFields.put("business_type", eventType.businessType);
        return super.fieldsToJson();
    }


    @Override
    public final String getCrashFilePath() {
        return crashFilePath;
    }

    @Override
    public final String getEventId() {
        return eventId;
    }

    @Override
    public final ArrayMap getUploadFields() {
        uploadFields.put("message_id", this.eventId);
        uploadFields.put("business_type", this.eventType.businessType);
        return super.getUploadFields();
    }

    public final void appendLogEntry(Context context, String msgType, String content) {

        // Open the log file on first use, creating it under the files dir if no path is known yet
        if (logFile == null) {
            // This local shadows the field; the field is set only after the RandomAccessFile
            // opens.
            File logFile = null;
            if (TextUtils.isEmpty(crashFilePath)) {
                String fileName = eventId + "_" + eventType.typeName;
                String logFileName = fileName + ".log";
                String filePath = context.getFilesDir() + File.separator + "";
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdir();
                }
                logFile = new File(file, logFileName);
                // A leftover file with the same name is removed, so a new log starts empty.
                if (logFile.exists()) {
                    logFile.delete();
                }
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    logFile = null;
                }

                if (logFile != null) {
                    crashFilePath = logFile.getAbsolutePath();
                }
            } else {
                logFile = new File(crashFilePath);
            }

            if (logFile != null) {
                try {
                    this.logFile = new RandomAccessFile(logFile, "");
                    // Seeking to the end makes writes append, which keeps earlier entries when an
                    // existing crash file is reopened.
                    this.logFile.seek(this.logFile.length());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // For example, msgType "trace" with content "x" yields "<trace>\nx</trace>\n\n", and empty
        // content leaves only the tags. Write errors are printed, not rethrown.
        String startTag = "<" + msgType + ">\n";
        String endTag = "</" + msgType + ">\n\n";
        try {
            logFile.write(startTag.getBytes("UTF-8"));
            if (!TextUtils.isEmpty(content)) {
                logFile.write(content.getBytes("UTF-8"));
            }
            logFile.write(endTag.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
