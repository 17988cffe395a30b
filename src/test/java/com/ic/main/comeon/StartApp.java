package com.ic.main.comeon;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ic.main.comeon.login.Login_Regist;

import org.junit.Test;

/**
 * The README's start command (kept out of the normal test run by its name): starts the stand-in
 * server, opens the manifest's launcher under Robolectric and prints what the screen shows.
 */
public class StartApp extends AppDriver {

    @Test
    public void start() {
        System.out.println("Server: " + server.baseUrl() + " socket port " + server.socketPort());
        Login_Regist login = launch();
        System.out.println("Launch screen " + login.getClass().getSimpleName() + " shows:");
        print(login.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
