/*
 * Background task that posts the given body, with the app cookie, to the user-update address,
 * parses the reply as an integer, and passes it to the callback on the UI thread. A network
 * failure or a non-numeric reply both become -1.
 */
package com.ic.main.comeon.utils;

import android.os.AsyncTask;

import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.RemoteAdress;

/**
 * 内容同步
 */
public class UserUpData extends AsyncTask<Void, Void, Integer> {
    private UserUpDataInterF interF;
    private String post;

    public UserUpData(String post, UserUpDataInterF interF) {
        this.interF = interF;
        this.post = post;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int ret;
        try {
            String json = ClientInternet.OpearConnect(RemoteAdress.UpdataUser,
                    MyApplication.my.Cookie, post);
            ret = Integer.parseInt(json);
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Integer result) {
        interF.getRes(result);
    }

    public interface UserUpDataInterF {
        void getRes(int ret);
    }
}
