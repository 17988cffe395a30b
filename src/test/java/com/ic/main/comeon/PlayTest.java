package com.ic.main.comeon;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.contacts.ContactsChat;
import com.ic.main.comeon.main.MainActivity;
import com.ic.main.comeon.play.ClickView;
import com.ic.main.comeon.play.PlaySecondActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayTest extends AppDriver {

    private static MainActivity playTab() {
        MainActivity main = register("约战者");
        waitFor("server config", () -> MyApplication.my.configModel != null);
        click(main, R.id.main_play);
        return main;
    }

    @Test
    public void matchUpShowsTheOtherUserAndOpensAChat() throws Exception {
        MainActivity main = playTab();
        int me = MyApplication.my.getUserModel().getId();
        click(main, R.id.play_main_logo);
        assertEquals(View.VISIBLE, main.findViewById(R.id.play_main_WhenView).getVisibility());
        assertEquals("正在匹配中,请耐心等待...", text(main, R.id.play_main_tip));
        View area = main.findViewById(R.id.play_main_RelativeLayout);
        area.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(((ClickView) main.findViewById(R.id.play_main_ClickView)).isStarting());

        OtherUser rival = new OtherUser(server, newPhone(), "对手");
        try {
            waitFor("waiting in the queue", () -> {
                try {
                    rival.send(1006, 0, "101,101");
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
                return rival.await(2006).getTo_userid() == me;
            });
            waitFor("match shown", () -> main.findViewById(R.id.play_main_find_LinearLayout).getVisibility() == View.VISIBLE);
        } finally {
            rival.close();
        }
        assertEquals("对手", text(main, R.id.play_main_find_userName));
        assertEquals("英雄联盟-艾欧尼亚", text(main, R.id.play_main_find_gameArea));
        assertEquals(View.GONE, main.findViewById(R.id.play_main_WhenView).getVisibility());
        assertEquals("点击约战重新匹配", text(main, R.id.play_main_tip));

        click(main, R.id.play_main_find_LinearLayout);
        ContactsChat chat = next(main, ContactsChat.class);
        assertEquals("对手", text(chat, R.id.contacts_chat_who));
    }

    @Test
    public void tappingAgainStopsMatching() throws Exception {
        MainActivity main = playTab();
        click(main, R.id.play_main_logo);
        Thread.sleep(1500);
        click(main, R.id.play_main_logo);
        assertEquals(View.GONE, main.findViewById(R.id.play_main_WhenView).getVisibility());
        assertEquals("点击约战开始匹配", text(main, R.id.play_main_tip));
        Thread.sleep(1500);

        OtherUser late = new OtherUser(server, newPhone(), "迟到者");
        try {
            late.send(1006, 0, "101,101");
            assertEquals(-1, late.await(2006).getTo_userid());
            late.send(1007, 0, "101,101");
            late.await(1007);
        } finally {
            late.close();
        }
        assertEquals(View.GONE, main.findViewById(R.id.play_main_find_LinearLayout).getVisibility());
    }

    @Test
    public void pickTheAreaOfTheCurrentGame() {
        MainActivity main = playTab();
        assertEquals("艾欧尼亚", text(main, R.id.main_head_title));
        click(main, R.id.main_head_searchFriend);
        PlaySecondActivity pick = next(main, PlaySecondActivity.class);
        Spinner spinner = (Spinner) pick.findViewById(R.id.play_second_spinner);
        assertEquals(3, spinner.getAdapter().getCount());
        int position = -1;
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if ("祖安".equals(spinner.getAdapter().getItem(i))) position = i;
        }
        spinner.setSelection(position);
        waitFor("area selected", () -> Integer.valueOf(102).equals(org.robolectric.util.ReflectionHelpers.getField(pick, "area")));
        click(pick, R.id.play_second_confim);
        waitFor("area saved", () -> pick.isFinishing());
        int me = MyApplication.my.getUserModel().getId();
        assertEquals(102, server.users.get(me).now_area);
        assertEquals(102, MyApplication.my.getUserModel().getNow_area());
        assertEquals(Integer.valueOf(102), MyApplication.my.manageSystemNetWord.getUserLocationData().getGame_area().get(101));
        assertTrue(MyApplication.my.manageSystemNetWord.getUserLocationData().getAssist().isEmpty());
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(main, "onResume");
        assertEquals("祖安", text(main, R.id.main_head_title));
    }
}
