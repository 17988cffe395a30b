package com.ic.main.comeon.model;

/**
 * Another user as the server shows him to the caller: userid 0 means no such user.
 */
public class FriendModel {
    private int userid;
    private String nickname;
    private String img;
    private String remarks;
    private boolean friendOr_not;

    public int getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImg() {
        return img;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public boolean isFriendOr_not() {
        return friendOr_not;
    }
}
