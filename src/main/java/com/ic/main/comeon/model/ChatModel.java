/*
 * Plain mutable holder for one chat entry's bitmap, nickname, text, timestamp and a state
 * defaulting to 1.
 */
package com.ic.main.comeon.model;

import android.graphics.Bitmap;

import java.sql.Timestamp;

public class ChatModel {
    public Bitmap bitmap;
    public String nickName;
    public String content;
    public int state=1;
    public Timestamp  timestamp;
}
