/*
 * Models the announcement server's reply as nested objects: response, Data, AnnouncementInfoDTO,
 * AnnouncementImgDTO. A reader walks getData, then getAnnouncementInfoDTO, then
 * getAnnouncementImgDTO, and any level may be null. Every field is private and nothing here sets
 * one, so values arrive only by reflection, as a JSON parser does; otherwise they keep their
 * defaults.
 */
package com.common.common.announcement.net;

/**
 * The announcement server's answer: a code and the current announcement (none: no data).
 * Announcement type 1 is text (title, content), 2 an image (one picture per screen orientation);
 * frequency type 1 shows every time, 2 once, 3 once a day.
 */
public class AnnouncementGetInfoResponse {
    /**
     * The code is a string, so compare it as text, not as a number.
     */
    private String code;
    private String msg;
    private Data data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AnnouncementGetInfoResponse{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }

    public static class Data {
        private AnnouncementInfoDTO announcementInfoDTO;

        public AnnouncementInfoDTO getAnnouncementInfoDTO() {
            return announcementInfoDTO;
        }

        @Override
        public String toString() {
            // Prints "null" when the reply carried no announcement.
            return String.valueOf(announcementInfoDTO);
        }
    }

    public static class AnnouncementInfoDTO {
        private int id;
        private int announcementType;
        private int announcementFrequencyType;
        private String title;
        private String content;
        private AnnouncementImgDTO announcementImgDTO;

        public int getId() {
            return id;
        }

        public int getAnnouncementType() {
            return announcementType;
        }

        public int getAnnouncementFrequencyType() {
            return announcementFrequencyType;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public AnnouncementImgDTO getAnnouncementImgDTO() {
            return announcementImgDTO;
        }

        @Override
        public String toString() {
            // Leaves out the content and the image.
            return "{id=" + id + ", type=" + announcementType + ", frequency=" + announcementFrequencyType
                    + ", title=" + title + "}";
        }
    }

    public static class AnnouncementImgDTO {
        /**
         * Either picture may be null if the reply leaves it out.
         */
        private String verticalScreenPicture;
        private String horizontalScreenPicture;

        public String getVerticalScreenPicture() {
            return verticalScreenPicture;
        }

        public String getHorizontalScreenPicture() {
            return horizontalScreenPicture;
        }
    }
}
