/*
 * Stores and reads string values in one private SharedPreferences file named by
 * NameValue.SaveFileName. The preferences object is fetched from the Application on the first get
 * or set call and then kept.
 */
package com.ic.main.comeon.utils;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.ic.main.comeon.config.NameValue;

public class DataSave {
    private SharedPreferences preferences;
    private Application application;
    public DataSave(Application application){
        this.application=application;
    }

    public void setData(String name,String Contennt){
        if (preferences==null){
            preferences=application.getSharedPreferences(NameValue.SaveFileName, Activity.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString(name,Contennt);
        // commit writes synchronously, so the value is saved before setData returns.
        editor.commit();
    }

    public String getData(String name){
        if (preferences==null){
            preferences=application.getSharedPreferences(NameValue.SaveFileName, Activity.MODE_PRIVATE);
        }
        // A missing key yields an empty string, never null.
        return preferences.getString(name,"");
    }
}
