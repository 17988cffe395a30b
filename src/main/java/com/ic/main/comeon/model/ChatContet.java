package com.ic.main.comeon.model;

/**
 * One row of the ChatContet table: a page of one user's chat, its lines as a JSON list in content.
 */
public class ChatContet {
    private int id;
    private int chat_for_id;
    private String content;
    private int ranking;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChat_for_id() {
        return chat_for_id;
    }

    public void setChat_for_id(int chat_for_id) {
        this.chat_for_id = chat_for_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }
}
