package com.ic.main.comeon.model;

import java.sql.Timestamp;

/**
 * One stored chat line. state 1 is sent by the user; 2 to 5 are received lines and notices.
 */
public class ChatListItem {
    private String content;
    private Timestamp timestamp;
    private int state;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
