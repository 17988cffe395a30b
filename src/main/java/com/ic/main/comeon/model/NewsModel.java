/*
 * Holds one news item as read from the server. Only assist and step_on have setters, so they are
 * the only fields whose values can be changed through this class after it is filled.
 */
package com.ic.main.comeon.model;

import java.sql.Timestamp;

/**
 * One news item of the news tab.
 */
public class NewsModel {
    private int id;
    private String title;
    private String type;
    private String introduce_img;
    private Timestamp time;
    private int read_num;
    private String from_where;
    private String author;
    private int assist;
    /**
     * assist and step_on are counts that can be set in place, so a local object can be brought up
     * to date without building a new one.
     */
    private int step_on;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getIntroduce_img() {
        return introduce_img;
    }

    public Timestamp getTime() {
        return time;
    }

    public int getRead_num() {
        return read_num;
    }

    public String getFrom_where() {
        return from_where;
    }

    public String getAuthor() {
        return author;
    }

    public int getAssist() {
        return assist;
    }

    public void setAssist(int assist) {
        this.assist = assist;
    }

    public int getStep_on() {
        return step_on;
    }

    public void setStep_on(int step_on) {
        this.step_on = step_on;
    }
}
