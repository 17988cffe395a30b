/*
 * A plain holder for one barrage comment, with a getter and a setter for each field and no logic
 * or checks of its own. Any meaning of the numbers comes from the code that reads and draws them.
 */
package com.ic.main.comeon.model;

import java.sql.Timestamp;

/**
 * One on-screen comment of a news item: m_t is its distance from the top, by_user its writer.
 */
public class BarrageModel {
    /**
     * h, size and color are stored as given, with no range check. color is a raw int, so any
     * packing of its channels is up to the caller.
     */
    private int h;
    private int m_t;
    private int size;
    private String con;
    private int color;
    private int by_user;
    /**
     * time is a java.sql.Timestamp, like the time fields of the other models in this package.
     */
    private Timestamp time;

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getM_t() {
        return m_t;
    }

    public void setM_t(int m_t) {
        this.m_t = m_t;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getCon() {
        return con;
    }

    public void setCon(String con) {
        this.con = con;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getBy_user() {
        return by_user;
    }

    public void setBy_user(int by_user) {
        this.by_user = by_user;
    }

    public Timestamp getTime() {
        return time;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }
}
