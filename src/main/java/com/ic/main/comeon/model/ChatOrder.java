package com.ic.main.comeon.model;

import java.sql.Timestamp;

/**
 * One entry of the message list: whose chat, which stored page, and the last line's text and time.
 */
public class ChatOrder {
    private int chat_for_id;
    private int ranking;
    private String content;
    private Timestamp timestamp;

    public int getChat_for_id() {
        return chat_for_id;
    }

    public void setChat_for_id(int chat_for_id) {
        this.chat_for_id = chat_for_id;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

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
}
