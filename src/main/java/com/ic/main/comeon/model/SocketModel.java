/*
 * A mutable holder with a getter and a setter for every field, so one instance can be filled
 * before sending or after reading. Unlike the Timestamp fields of the other models, time is a
 * plain long.
 */
package com.ic.main.comeon.model;

/**
 * One socket message, sent both ways as JSON. code is one of socket.CodeState.
 */
public class SocketModel {
    /**
     * No check ties code to a known value; any int is stored as given.
     */
    private int code;
    private int from_userid;
    private int to_userid;
    private String content;
    private long time;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getFrom_userid() {
        return from_userid;
    }

    public void setFrom_userid(int from_userid) {
        this.from_userid = from_userid;
    }

    public int getTo_userid() {
        return to_userid;
    }

    public void setTo_userid(int to_userid) {
        this.to_userid = to_userid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
