/*
 * Holds configuration values behind plain getters and setters: a two-level integer-keyed map of
 * activity settings, plus NewsNumber and AssistAndStep counts that both start at 10 and keep that
 * value until a setter replaces them.
 */
package com.ic.main.comeon.model;

import java.util.Map;

public class SerConfigModel {
    /*获取活动配置*/
    private Map<Integer,Map<Integer,String>> game_area;
    /*获取新闻默认显示的个数*/
    private int NewsNumber=10;
    /*获取评论get默认，AssistAndStep=10*/

    private int AssistAndStep=10;

    /**
     * Returns null until setGame_area is called, since the field has no initializer.
     */
    public Map<Integer, Map<Integer, String>> getGame_area() {
        return game_area;
    }

    public void setGame_area(Map<Integer, Map<Integer, String>> game_area) {
        this.game_area = game_area;
    }

    public int getNewsNumber() {
        return NewsNumber;
    }

    public void setNewsNumber(int newsNumber) {
        NewsNumber = newsNumber;
    }

    public int getAssistAndStep() {
        return AssistAndStep;
    }

    public void setAssistAndStep(int assistAndStep) {
        AssistAndStep = assistAndStep;
    }
}
