/*
 * Drives the news tab against the local ComeOnServer. Each test registers a user through newsTab
 * and waits until the list shows three rows. openRow then clicks one of those rows and returns the
 * detail screen it opened. The tests check the header and row binding, image-fetch ordering,
 * refresh on an empty server, detail pages, like and dislike counters with their per-user cap, and
 * the barrage panel. The refresh test empties server.news and puts the seed back in a finally
 * block, so later tests see the same data.
 */
package com.ic.main.comeon;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.NameValue;
import com.ic.main.comeon.config.RemoteAdress;
import com.ic.main.comeon.main.MainActivity;
import com.ic.main.comeon.news.NewsFragment;
import com.ic.main.comeon.news.SecondContetActivity;
import com.ic.main.comeon.utils.ClientInternet;
import com.ic.main.comeon.utils.WidgetTools;

import comeon.server.ComeOnServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppDriver {

    /**
     * Searches the server's own list by id. A missing id fails with an AssertionError that names
     * the id, so tests never receive null.
     */
    private static ComeOnServer.News serverNews(int id) {
        for (ComeOnServer.News n : server.news) {
            if (n.id == id) return n;
        }
        throw new AssertionError("no news " + id);
    }

    /** The main screen with the news tab loaded. */
    private static MainActivity newsTab() {
        MainActivity main = register("读者");
        ListView list = (ListView) main.findViewById(R.id.news_main_listview);
        // The list loads asynchronously, so the test waits for the adapter to reach its three rows
        // before any view is inspected.
        waitFor("news list", () -> list.getAdapter().getCount() == 3);
        return main;
    }

    private static SecondContetActivity openRow(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.news_main_listview);
        // performItemClick needs a row view, so one is built fresh with a null convertView. The
        // click then starts the detail screen that next picks up.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return next(main, SecondContetActivity.class);
    }

    /**
     * The header takes the top item, which ComeOnServer.newsPage appends after the page's rows.
     * That item stays out of NewsFragment.list, so the list has exactly the three rows, with id 1
     * first.
     */
    @Test
    public void newsTabShowsPageOneWithTheLastItemAsHeaderAndRefreshes() {
        MainActivity main = newsTab();
        assertEquals("年度盛典开幕", text(main, R.id.news_main_TopTitle));
        assertEquals("9999", text(main, R.id.news_main_TopNumber));
        assertEquals(3, NewsFragment.list.size());
        assertEquals(1, NewsFragment.list.get(0).getId());
        ListView list = (ListView) main.findViewById(R.id.news_main_listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("新版本上线", ((TextView) row.findViewById(R.id.news_listview_item_content)).getText().toString());
        assertEquals(" 1.2k", ((TextView) row.findViewById(R.id.news_listview_item_lookNum)).getText().toString());
        ComeOnServer.News first = serverNews(1);
        // The right-hand number is the gap between likes and dislikes, taken as an absolute value.
        // For example, assist 5 and step_on 8 show "3".
        assertEquals(String.valueOf(Math.abs(first.assist - first.step_on)),
                ((TextView) row.findViewById(R.id.news_listview_item_rightTextNum)).getText().toString());
        // The arrow image shows only when likes strictly exceed dislikes. Equal counts hide it as
        // well.
        assertEquals(first.assist > first.step_on ? View.VISIBLE : View.GONE, row.findViewById(R.id.news_listview_item_rightTopimg).getVisibility());

        // a row bound again to the same item fetches nothing; bound to another item, it keeps that
        // item's image when the earlier fetch ends last
        List<Runnable> fetches = new ArrayList<>();
        // AsyncTask work is queued into fetches instead of being run. This lets the test choose
        // the order in which image fetches finish.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        // The first bind starts one fetch. Rebinding the same view to position 0 starts none, and
        // binding it to position 1 starts a second, so two fetches are queued.
        View recycled = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(0, recycled, list);
        list.getAdapter().getView(1, recycled, list);
        assertEquals(2, fetches.size());
        ImageView image = (ImageView) recycled.findViewById(R.id.news_listview_item_image);
        // The later fetch is finished first. Idling the main looper delivers its result to the
        // ImageView.
        fetches.get(1).run();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap second = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The stale fetch for position 0 finishes last. assertSame proves its bitmap was dropped
        // rather than drawn over the row's current item.
        fetches.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, ((BitmapDrawable) image.getDrawable()).getBitmap());

        // server.news is copied before clearing so the finally block can restore it even when an
        // assertion fails.
        List<ComeOnServer.News> seed = new ArrayList<>(server.news);
        server.news.clear();
        try {
            clearToast();
            ((NewsFragment) org.robolectric.util.ReflectionHelpers.getField(main, "one_fragment")).onRefresh();
            // With no news, newsPage has nothing to return and answers an empty string. The app
            // reacts with this toast, the "无内容" header and zero rows.
            waitForToast("暂无内容");
            assertEquals("无内容", text(main, R.id.news_main_TopTitle));
            assertEquals(0, list.getAdapter().getCount());
        } finally {
            server.news.addAll(seed);
        }
        ((NewsFragment) org.robolectric.util.ReflectionHelpers.getField(main, "one_fragment")).onRefresh();
        // A second refresh after the restore must bring back the same three rows.
        waitFor("news again", () -> list.getAdapter().getCount() == 3);
    }

    /**
     * Row 1 is news id 2, and the header is id 9. The WebView loads the server's HTML page for the
     * id, which holds the title and content.
     */
    @Test
    public void openItemFromListAndFromHeader() {
        MainActivity main = newsTab();
        SecondContetActivity item = openRow(main, 1);
        assertEquals("赛事", text(item, R.id.title_Name));
        assertEquals("周末比赛回顾", text(item, R.id.news_second_title));
        assertTrue(text(item, R.id.news_second_attr).contains("来源:赛事中心  作者:解说"));
        assertEquals(String.valueOf(serverNews(2).assist), text(item, R.id.news_second_userPlay_assistNum));
        assertEquals(String.valueOf(serverNews(2).step_on), text(item, R.id.news_second_userPlay_step_onNum));
        String url = shadowOf((WebView) item.findViewById(R.id.news_second_webview)).getLastLoadedUrl();
        assertEquals(RemoteAdress.BaseUrl + "User/User_GetOneNewsData?news.id=2", url);
        // The loaded URL is fetched again with the app's cookie to confirm that the page body
        // carries the item's content.
        assertTrue(ClientInternet.OpearConnect(url, MyApplication.my.Cookie, "").contains("周末的比赛精彩纷呈"));
        item.finish();

        main.findViewById(R.id.new_main_headLinear).performClick();
        SecondContetActivity top = next(main, SecondContetActivity.class);
        assertEquals("年度盛典开幕", text(top, R.id.news_second_title));
        assertEquals(RemoteAdress.BaseUrl + "User/User_GetOneNewsData?news.id=9",
                shadowOf((WebView) top.findViewById(R.id.news_second_webview)).getLastLoadedUrl());
    }

    /**
     * Likes update the screen at once, then reach the server asynchronously. The per-user map
     * getAssist counts likes and dislikes together per news id, so one of each gives 2 for id 3.
     */
    @Test
    public void likeAndDislikeCountOnServerAndLocally() {
        MainActivity main = newsTab();
        SecondContetActivity item = openRow(main, 2);
        int assist = serverNews(3).assist;
        int step = serverNews(3).step_on;
        click(item, R.id.news_second_userPlay_assist);
        assertEquals(String.valueOf(assist + 1), text(item, R.id.news_second_userPlay_assistNum));
        click(item, R.id.news_second_userPlay_step_on);
        Map<Integer, Integer> counted = MyApplication.my.manageSystemNetWord.getUserLocationData().getAssist();
        waitFor("both counted", () -> Integer.valueOf(2).equals(counted.get(3)));
        assertEquals(assist + 1, serverNews(3).assist);
        assertEquals(step + 1, serverNews(3).step_on);
        // Index 2 of the local list is news id 3. Its counters must match the server's without a
        // reload.
        assertEquals(assist + 1, NewsFragment.list.get(2).getAssist());
        assertEquals(step + 1, NewsFragment.list.get(2).getStep_on());
        item.finish();

        // the header item has no row: its like leaves row 0 as it was
        main.findViewById(R.id.new_main_headLinear).performClick();
        SecondContetActivity top = next(main, SecondContetActivity.class);
        int topAssist = serverNews(9).assist;
        int rowAssist = NewsFragment.list.get(0).getAssist();
        click(top, R.id.news_second_userPlay_assist);
        // Id 9 has no entry in NewsFragment.list, so liking it must not touch row 0 or change the
        // list size.
        waitFor("header counted", () -> Integer.valueOf(1).equals(counted.get(9)));
        assertEquals(topAssist + 1, serverNews(9).assist);
        assertEquals(1, NewsFragment.list.get(0).getId());
        assertEquals(rowAssist, NewsFragment.list.get(0).getAssist());
        assertEquals(3, NewsFragment.list.size());
    }

    /**
     * Each like is awaited before the next click so that local counts cannot overlap. With a limit
     * of N, the (N+1)th click only toasts and leaves the server count unchanged.
     */
    @Test
    public void likesStopAtAssistAndStep() {
        MainActivity main = newsTab();
        SecondContetActivity item = openRow(main, 0);
        Map<Integer, Integer> counted = MyApplication.my.manageSystemNetWord.getUserLocationData().getAssist();
        for (int i = 1; i <= NameValue.AssistAndStep; i++) {
            final int done = i;
            click(item, R.id.news_second_userPlay_assist);
            waitFor("like " + i, () -> Integer.valueOf(done).equals(counted.get(1)));
        }
        int assist = serverNews(1).assist;
        click(item, R.id.news_second_userPlay_assist);
        assertEquals("已经够" + NameValue.AssistAndStep + "个了喔~", toast());
        assertEquals(assist, serverNews(1).assist);
    }

    /**
     * The first send has empty content, so it must only toast and add no floating view.
     */
    @Test
    public void barrageIsSentLoadedAndSwitched() {
        MainActivity main = newsTab();
        SecondContetActivity item = openRow(main, 0);
        RelativeLayout barrage = (RelativeLayout) item.findViewById(R.id.news_seconds_barrage);
        click(item, R.id.news_second_userPlay_publicImage);
        assertEquals(View.VISIBLE, item.findViewById(R.id.news_second_userPlay_publicLinearLayout).getVisibility());
        click(item, R.id.news_barrage_sendButton);
        assertEquals("不能发送空内容喔~", toast());
        assertEquals(0, barrage.getChildCount());

        // The text holds &, =, + and % so that it survives form encoding, since the server splits
        // bodies on & and URL-decodes the values. nanoTime makes it unique, so later lookups match
        // only this send.
        String words = "好看&a=1+2% " + System.nanoTime();
        type(item, R.id.news_barrage_content, words);
        click(item, R.id.news_barrage_sendButton);
        assertEquals(1, barrage.getChildCount());
        assertEquals(words, ((TextView) barrage.getChildAt(0)).getText().toString());
        item.finish();
        // The expected text is encoded with Gson too, so characters that Gson escapes in the
        // server's JSON reply still match.
        waitFor("barrage stored", () -> ClientInternet.OpearConnect(RemoteAdress.GetBarrageContent, MyApplication.my.Cookie,
                "news.id=1").contains(WidgetTools.gson.toJson(words)));

        // Reopening the item loads the stored barrages from the server and floats them as
        // TextViews.
        SecondContetActivity again = openRow(main, 0);
        RelativeLayout floating = (RelativeLayout) again.findViewById(R.id.news_seconds_barrage);
        waitFor("server's barrage floats", () -> floating.getChildCount() > 0
                && ((TextView) floating.getChildAt(0)).getText().toString().equals(words));

        // The title's right image toggles the barrage layer. The first tap hides it and sets the
        // close icon, and the second tap shows it again.
        click(again, R.id.title_rightImage);
        assertEquals(View.GONE, floating.getVisibility());
        assertEquals(R.mipmap.news_barrage_close, shadowOf(((android.widget.ImageView) again.findViewById(R.id.title_rightImage)).getDrawable()).getCreatedFromResId());
        click(again, R.id.title_rightImage);
        assertEquals(View.VISIBLE, floating.getVisibility());
        again.finish();
    }
}
