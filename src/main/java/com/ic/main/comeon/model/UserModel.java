/*
 * Holds the logged-in user. password, nickname, now_game and now_area can be changed through
 * setters, while id, phone_number, img and friends_id are read-only here. Nothing in the class
 * checks the documented range of now_game.
 */
package com.ic.main.comeon.model;

import java.util.List;

/**
 * The logged-in user as the server keeps him. now_game is 101 to 104, friends_id the friends' ids.
 */
public class UserModel {
    private int id;
    private String phone_number;
    private String password;
    private String nickname;
    private String gender;
    private String img;
    private int now_game;
    private int now_area;
    /**
     * Stays null until something fills it.
     */
    private List<Integer> friends_id;

    public int getId() {
        return id;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImg() {
        return img;
    }

    public int getNow_game() {
        return now_game;
    }

    public void setNow_game(int now_game) {
        this.now_game = now_game;
    }

    public int getNow_area() {
        return now_area;
    }

    public void setNow_area(int now_area) {
        this.now_area = now_area;
    }

    /**
     * Returns the field's own list, so changes made through it change this model, and it is null
     * if never set.
     */
    public List<Integer> getFriends_id() {
        return friends_id;
    }
}
