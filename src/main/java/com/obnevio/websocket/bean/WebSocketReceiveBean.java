package com.obnevio.websocket.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

/** A message that the server pushes through the websocket: its id, its type and what it carries. */
@Keep
public class WebSocketReceiveBean implements Serializable {
    public String id;
    public String type;
    public Data data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /** What a message carries; time is in milliseconds, agree the answer given to an invitation. */
    @Keep
    public static class Data implements Serializable {
        public String guid;
        /** The shard of the shared note's note store (see the my-messages list). */
        public String shard;
        public String url;
        public String senderId;
        public String agree;
        public String title;
        public String content;
        public String customData;
        public String time;
        public boolean read;

        public String getGuid() {
            return guid;
        }

        public String getUrl() {
            return url;
        }

        public String getSenderId() {
            return senderId;
        }

        public String getAgree() {
            return agree;
        }

        public void setAgree(String agree) {
            this.agree = agree;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCustomData() {
            return customData;
        }

        public String getTime() {
            return time;
        }

        public boolean isRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }
    }
}
