/*
 * Holds local user preferences behind getters and setters: two flags that start true and two
 * integer-to-integer maps that start empty.
 */
package com.ic.main.comeon.model;

import java.util.HashMap;
import java.util.Map;

public class UserLocationData {
    private boolean InfoAutio=true;
    private  boolean Vibrator=true;

    private Map<Integer,Integer> game_area=new HashMap<>();/*游戏区域默认*/

    private Map<Integer,Integer> assist=new HashMap<>();/*赞和step默认*/

    /**
     * Returns the live map, so changes made by callers go straight into this object; the setter
     * can replace it with any map, including null.
     */
    public Map<Integer, Integer> getGame_area() {
        return game_area;
    }

    public void setGame_area(Map<Integer, Integer> game_area) {
        this.game_area = game_area;
    }

    public Map<Integer, Integer> getAssist() {
        return assist;
    }

    public void setAssist(Map<Integer, Integer> assist) {
        this.assist = assist;
    }

    public boolean isInfoAutio() {
        return InfoAutio;
    }

    public void setInfoAutio(boolean infoAutio) {
        InfoAutio = infoAutio;
    }

    public boolean isVibrator() {
        return Vibrator;
    }

    public void setVibrator(boolean vibrator) {
        Vibrator = vibrator;
    }
}
