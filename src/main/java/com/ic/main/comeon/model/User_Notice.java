package com.ic.main.comeon.model;

import java.sql.Timestamp;

/**
 * A notice kept by the server for a user: type 1 friend request, 2 offline message (content is a
 * SocketModel JSON), 3 refused, 4 agreed, 5 deleted. content is the other user's id otherwise.
 */
public class User_Notice {
    private int type;
    private String nickName;
    private String content;
    private Timestamp time;

    public int getType() {
        return type;
    }

    public String getNickName() {
        return nickName;
    }

    public String getContent() {
        return content;
    }

    public Timestamp getTime() {
        return time;
    }
}
