/*
 * Tests the match-up tab with a registered user and, where needed, an OtherUser rival on the same
 * server. The rival joins the server's queue for game and area "101,101" until it is paired with
 * the user. The tests cover a match that opens a chat, cancelling by tapping again, leaving the
 * screen while matching, and choosing a game area. running finds live threads of an object's inner
 * classes, so tests can tell whether background work has ended.
 */
package com.ic.main.comeon;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.contacts.ContactsChat;
import com.ic.main.comeon.main.MainActivity;
import com.ic.main.comeon.play.ClickView;
import com.ic.main.comeon.play.MatchingThread;
import com.ic.main.comeon.play.PlaySecondActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayTest extends AppDriver {

    private static MainActivity playTab() {
        MainActivity main = register("约战者");
        waitFor("server config", () -> MyApplication.my.configModel != null);
        click(main, R.id.main_play);
        return main;
    }

    /** Whether a thread of one of outer's inner classes, made by outer, still runs. */
    private static boolean running(Object outer) {
        // Checks every live thread. The name prefix selects the inner classes, and this$0, the
        // enclosing instance of a non-static inner class, must be this exact object, so threads
        // left by earlier tests' instances do not count.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(outer.getClass().getName() + "$")
                    && ReflectionHelpers.getField(thread, "this$0") == outer) {
                return true;
            }
        }
        return false;
    }

    /** The rival asks to be matched until the server pairs it with the waiting user me. */
    private static void matchWith(OtherUser rival, int me) {
        // The request is repeated because ComeOnServer.match answers -1 and queues whichever side
        // asks first. If the rival asks first, the user's request pairs with it and records
        // rival→user, so the rival's next request returns the user's id.
        waitFor("waiting in the queue", () -> {
            try {
                rival.send(1006, 0, "101,101");
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            return rival.await(2006).getTo_userid() == me;
        });
    }

    @Test
    public void matchUpShowsTheOtherUserAndOpensAChat() throws Exception {
        MainActivity main = playTab();
        int me = MyApplication.my.getUserModel().getId();
        click(main, R.id.play_main_logo);
        assertEquals(View.VISIBLE, main.findViewById(R.id.play_main_WhenView).getVisibility());
        assertEquals("正在匹配中,请耐心等待...", text(main, R.id.play_main_tip));
        View area = main.findViewById(R.id.play_main_RelativeLayout);
        // A touch-down inside the area must start the ClickView animation.
        area.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(((ClickView) main.findViewById(R.id.play_main_ClickView)).isStarting());

        OtherUser rival = new OtherUser(server, newPhone(), "对手");
        try {
            matchWith(rival, me);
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
        // no result reaches the matching, which stops waiting for one all the same
        MatchingThread matching = MyApplication.my.manageSystemNetWord.getMatchingThread();
        MyApplication.my.manageSystemNetWord.setMatchingThread(null);
        click(main, R.id.play_main_logo);
        // The pause lets the matching thread start, so running can see it alive before the second
        // tap.
        Thread.sleep(1500);
        assertTrue(running(matching));
        click(main, R.id.play_main_logo);
        assertEquals(View.GONE, main.findViewById(R.id.play_main_WhenView).getVisibility());
        assertEquals("点击约战开始匹配", text(main, R.id.play_main_tip));
        waitFor("matching ended", () -> !running(matching));
        waitFor("cancel answered", () -> ShadowLog.getLogsForTag("ManageSystemNetWord").stream()
                .anyMatch(log -> log.msg.equals("取消匹配游戏成功!")));

        // If the user were still queued, this request would pair with them. A -1 shows the queue
        // is empty, and the 1007 that follows removes the late user from it again.
        OtherUser late = new OtherUser(server, newPhone(), "迟到者");
        try {
            late.send(1006, 0, "101,101");
            assertEquals(-1, late.await(2006).getTo_userid());
            late.send(1007, 0, "101,101");
            late.await(2007);
        } finally {
            late.close();
        }
        assertEquals(View.GONE, main.findViewById(R.id.play_main_find_LinearLayout).getVisibility());
    }

    @Test
    public void leavingThePlayScreenEndsItsCountDownAndALateMatch() throws Exception {
        register("离开者");
        waitFor("server config", () -> MyApplication.my.configModel != null);
        // A second MainActivity is built through a controller so that its lifecycle can be driven
        // to destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.main_play);
        click(controller.get(), R.id.play_main_logo);
        Object fragment = ReflectionHelpers.getField(controller.get(), "two_fragment");
        MatchingThread matching = MyApplication.my.manageSystemNetWord.getMatchingThread();
        assertTrue(running(fragment));
        // Destroying the activity must end the play fragment's count-down thread.
        controller.pause().stop().destroy();
        waitFor("count-down ended", () -> !running(fragment));

        OtherUser rival = new OtherUser(server, newPhone(), "迟来的对手");
        try {
            // The server still pairs the rival with the queued user. The matching thread from the
            // destroyed screen must then clear isMatching instead of showing the match.
            matchWith(rival, MyApplication.my.getUserModel().getId());
            waitFor("matching stopped", () -> !(Boolean) ReflectionHelpers.getField(matching, "isMatching"));
        } finally {
            rival.close();
        }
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
            // The area is found by its text, so the test does not depend on spinner order. Picking
            // it sets the field area to 102.
            if ("祖安".equals(spinner.getAdapter().getItem(i))) position = i;
        }
        spinner.setSelection(position);
        waitFor("area selected", () -> Integer.valueOf(102).equals(org.robolectric.util.ReflectionHelpers.getField(pick, "area")));
        click(pick, R.id.play_second_confim);
        waitFor("area saved", () -> pick.isFinishing());
        int me = MyApplication.my.getUserModel().getId();
        // Confirming must update the server's record, the local user model and the stored
        // game→area map (game 101 to area 102), while the like map stays empty.
        assertEquals(102, server.users.get(me).now_area);
        assertEquals(102, MyApplication.my.getUserModel().getNow_area());
        assertEquals(Integer.valueOf(102), MyApplication.my.manageSystemNetWord.getUserLocationData().getGame_area().get(101));
        assertTrue(MyApplication.my.manageSystemNetWord.getUserLocationData().getAssist().isEmpty());
        // onResume is called directly so that the header re-reads the area name.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(main, "onResume");
        assertEquals("祖安", text(main, R.id.main_head_title));
    }
}
