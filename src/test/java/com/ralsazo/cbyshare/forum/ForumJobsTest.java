/*
 * Drives the forum tab end to end under Robolectric: each test starts the app with AppRun.launch,
 * taps views, lets pending work run with AppRun.settle, picks up each started screen with
 * AppRun.next, and asserts on texts, toasts and dialogs. Some tests first call newUser or get to
 * put data on StubServer over plain HTTP. The static helpers walk view trees: listWith and find
 * locate a Topic row by its exact title, open taps it, and rows and texts flatten rendered rows
 * into one string. A screen that ends is waited on with finished and then handed back with
 * returnTo, in that order, so the parent can react to its result.
 */
package com.ralsazo.cbyshare.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.AppRun;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.LoginActivity;
import com.ralsazo.cbyshare.activity.MainActivity;
import com.ralsazo.cbyshare.activity.OrderJobsTest;
import com.ralsazo.cbyshare.activity.ThirdShareActivity;
import com.ralsazo.cbyshare.forum.module.Topic;
import com.ralsazo.cbyshare.forum.view.activity.BolejiangActivity;
import com.ralsazo.cbyshare.forum.view.activity.EditTopicActivity;
import com.ralsazo.cbyshare.forum.view.activity.GoldCollectActivity;
import com.ralsazo.cbyshare.forum.view.activity.HonorWall2Activity;
import com.ralsazo.cbyshare.forum.view.activity.HonorWallActivity;
import com.ralsazo.cbyshare.forum.view.activity.MyJinbiActivity;
import com.ralsazo.cbyshare.forum.view.activity.MyJinbiDetialActivity;
import com.ralsazo.cbyshare.forum.view.activity.MyMessagesActivity;
import com.ralsazo.cbyshare.forum.view.activity.MySelfInfoActivity;
import com.ralsazo.cbyshare.forum.view.activity.NewTopic1Activity;
import com.ralsazo.cbyshare.forum.view.activity.PastActivitiesActivity;
import com.ralsazo.cbyshare.forum.view.activity.RankingJifenActivity;
import com.ralsazo.cbyshare.forum.view.activity.ReplayActivity;
import com.ralsazo.cbyshare.forum.view.activity.ReporytActivity;
import com.ralsazo.cbyshare.forum.view.activity.SearchBoleHoseActivity;
import com.ralsazo.cbyshare.forum.view.activity.SearchTopicActivity;
import com.ralsazo.cbyshare.forum.view.activity.SendLetterActivity;
import com.ralsazo.cbyshare.forum.view.activity.ShowPastActivityActivity;
import com.ralsazo.cbyshare.forum.view.activity.TopicDetialActivity;
import com.ralsazo.cbyshare.forum.view.activity.UserInfoActivity;
import com.ralsazo.cbyshare.forum.view.custom.CustomSearchView;
import com.ralsazo.cbyshare.forum.view.custom.richtexteditor.RichEditor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The forum tab's jobs (MainActivity tab 1), run from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest {

    /**
     * Runs without signing in. It covers the module tabs, sorting by views, one topic's content
     * and share title, and a keyword search.
     */
    @Test
    public void browseAModuleSearchAndReadATopic() throws Exception {
        MainActivity main = AppRun.launch();
        main.findViewById(R.id.forum).performClick();
        AppRun.settle(2000);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_module_tabs);
        // The tab strip is filled from loaded data, so a different number of modules fails here
        // first.
        assertEquals(4, tabs.getChildCount());
        main.findViewById(R.id.tv_sort_browse).performClick();   // the activity module sorts by views, most first
        AppRun.settle(1500);
        ListView activity = listWith(main.findViewById(R.id.vp_modules), "旧轮毂翻新前后对比");
        // find returns an adapter position, and that position counts header views, so equality
        // with the header count means the topic is the first real row.
        assertEquals((int) find(activity, "旧轮毂翻新前后对比"), activity.getHeaderViewsCount());
        tabs.getChildAt(1).performClick();   // 改装
        AppRun.settle(2000);
        // The whole decor view is searched because the pager also keeps its neighbours' pages;
        // listWith returns the first matching list in child order.
        TopicDetialActivity topic = open(main, main.getWindow().getDecorView(), "十八寸轮毂配什么轮胎合适");
        // rows renders every adapter position, so the tyre size is found even in a row that is off
        // screen.
        String shown = rows((ListView) topic.findViewById(R.id.lvTopicDetial_topicdetial));
        assertTrue(shown, shown.contains("225/45R18"));
        topic.findViewById(R.id.ivFenxiang).performClick();
        ThirdShareActivity share = AppRun.next(topic);
        // The share screen receives the topic title as the "title" extra of its intent.
        assertEquals("十八寸轮毂配什么轮胎合适", share.getIntent().getStringExtra("title"));
        main.findViewById(R.id.tv_search_forum).performClick();
        SearchTopicActivity search = AppRun.next(main);
        ((CustomSearchView) search.findViewById(R.id.searchView)).edit.setText("自驾");
        search.findViewById(R.id.search_btn).performClick();
        AppRun.settle(2000);
        assertNotNull(find((ListView) search.findViewById(R.id.listView), "周末京郊自驾路线分享"));
    }

    /**
     * Signs in, posts a topic in module tab 1, replies to it twice (the second reply quotes the
     * first), deletes one reply, likes and collects the topic, and checks the personal forum pages
     * and the daily sign-in.
     */
    @Test
    public void postATopicThenReplyLikeAndCollectIt() throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.login(main, "13800000000", "abc123");   // the shop's login also signs on to the forum
        main.findViewById(R.id.forum).performClick();
        AppRun.settle(2000);
        ((ViewGroup) main.findViewById(R.id.ll_module_tabs)).getChildAt(1).performClick();
        AppRun.settle(1000);
        // The parent of the topic list is that module's page, so its own new-topic button posts
        // into that module.
        View page = (View) listWith(main.getWindow().getDecorView(), "十八寸轮毂配什么轮胎合适").getParent();
        page.findViewById(R.id.iv_newtopic).performClick();
        NewTopic1Activity post = AppRun.next(main);
        // The remainder gives a suffix from 0 to 999, for example 987654321 % 1000 = 321, so
        // repeated runs mostly get different titles.
        String title = "雪地胎换装记录" + System.nanoTime() % 1000;
        AppRun.type(post, R.id.etTitle_newtopic, title);
        // the editor page's script is what a user types into; its Java side takes the same text
        ((RichEditor) post.findViewById(R.id.editor)).setHtml("<p>四条米其林，静音不错。</p>");
        post.findViewById(R.id.tvCommit_newtopic).performClick();
        // waitFor polls the callable until the post screen starts finishing or 5000 ms pass.
        AppRun.waitFor(finished(post), 5000);
        // This runs only after the screen has finished, so the result code and intent it set are
        // final when main receives them.
        returnTo(main, post);
        AppRun.settle(1500);
        // Searching only this module's page keeps a same-titled topic on another page from
        // matching.
        TopicDetialActivity topic = open(main, page, title);
        topic.findViewById(R.id.rl_ReplayTopic).performClick();
        ReplayActivity reply = AppRun.next(topic);
        reply.findViewById(R.id.send).performClick();
        // An empty reply is refused with a toast; toast() ends each text with a newline, hence the
        // trim.
        assertEquals("请输入回复内容", toast().trim());
        AppRun.type(reply, R.id.edit_replay, "补充：胎压2.4");
        reply.findViewById(R.id.send).performClick();
        AppRun.waitFor(finished(reply), 5000);
        returnTo(topic, reply);
        AppRun.settle(1500);
        // The same ListView is read again after every round trip below, so its adapter must
        // reflect each change.
        ListView replies = (ListView) topic.findViewById(R.id.lvTopicDetial_topicdetial);
        assertTrue(rows(replies).contains("补充：胎压2.4"));
        // answer that reply: the new reply quotes it
        replies.getAdapter().getView(replies.getHeaderViewsCount(), null, replies).findViewById(R.id.iv_huifu_TopicDetial).performClick();
        ReplayActivity quoting = AppRun.next(topic);
        AppRun.type(quoting, R.id.edit_replay, "同意楼上");
        quoting.findViewById(R.id.send).performClick();
        AppRun.waitFor(finished(quoting), 5000);
        returnTo(topic, quoting);
        AppRun.settle(1500);
        // Position header count + 1 is the second reply, the quoting one, and its row must show
        // both its own text and the quoted text.
        String second = texts(replies.getAdapter().getView(replies.getHeaderViewsCount() + 1, null, replies));
        assertTrue(second, second.contains("同意楼上") && second.contains("补充：胎压2.4"));
        // my own reply shows a delete button instead of report
        replies.getAdapter().getView(replies.getHeaderViewsCount() + 1, null, replies).findViewById(R.id.iv_jubao_TopicDetial).performClick();
        // The delete asks for confirmation; only the positive button removes the reply.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(1500);
        assertTrue(!rows(replies).contains("同意楼上"));
        topic.findViewById(R.id.ivDianzan).performClick();
        AppRun.settle(1500);
        // A newly posted topic starts with no likes, so one like gives "1".
        assertEquals("1", ((TextView) topic.findViewById(R.id.tvDianzanNum)).getText().toString());
        topic.findViewById(R.id.ivDianzan).performClick();   // one like a user
        assertEquals("您已点赞过", toast().trim());
        topic.findViewById(R.id.ivCollect_topicdetial).performClick();
        AppRun.settle(1500);
        // my own avatar leads to my forum: the topic is among my topics and my collections; sign in once a day
        topic.findViewById(R.id.ivAvatar_TopicDetialHead).performClick();
        // Tapping your own avatar opens MySelfInfoActivity, whereas another author's avatar opens
        // UserInfoActivity, as the next test shows.
        MySelfInfoActivity mine = AppRun.next(topic);
        mine.findViewById(R.id.rlMyTopic_myselfinfo).performClick();
        // Each entry opens a new screen, and that screen's lists are searched for the new title;
        // the same mine screen is tapped again afterwards.
        assertNotNull(listWith(AppRun.next(mine).getWindow().getDecorView(), title));
        mine.findViewById(R.id.rlMyCollect_myselfinfo).performClick();
        assertNotNull(listWith(AppRun.next(mine).getWindow().getDecorView(), title));
        mine.findViewById(R.id.rlQiandao_myselfinfo).performClick();
        AppRun.settle(1500);
        // The first sign-in of the day switches the label to "已签".
        assertEquals("已签", ((TextView) mine.findViewById(R.id.tvQiandao)).getText().toString());
        mine.findViewById(R.id.rlQiandao_myselfinfo).performClick();   // a second sign-in the same day is refused
        AppRun.settle(1500);
        assertEquals("今天已经签到过了", toast().trim());
    }

    /**
     * Signs in and acts on another member's activity topic: vote, report, view the author, send a
     * letter, and enter the activity.
     */
    @Test
    public void voteReportAndWriteToAnotherUsersTopic() throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.login(main, "13800000000", "abc123");
        main.findViewById(R.id.forum).performClick();
        AppRun.settle(2000);
        TopicDetialActivity topic = open(main, main.getWindow().getDecorView(), "活动作品：雪地里的旋压轮毂");
        topic.findViewById(R.id.ivToupiao).performClick();
        GoldCollectActivity coins = AppRun.next(topic);   // the vote wins a coin
        assertEquals("投票奖励 +1金币", ((TextView) coins.findViewById(R.id.tv_gold_detail)).getText().toString());
        topic.findViewById(R.id.ivToupiao).performClick();   // one vote a user
        AppRun.settle(1500);
        // The second vote opens nothing new and only shows the refusal toast.
        assertEquals("您已投过票", toast().trim());
        topic.findViewById(R.id.ivMore_topicdetial).performClick();
        // popup looks the button up in the most recent popup window, which the more icon has just
        // shown.
        popup(R.id.btReport_topicdetial).performClick();
        ReporytActivity report = AppRun.next(topic);
        report.findViewById(R.id.radio1_report).performClick();
        AppRun.type(report, R.id.etContent_report, "盗用图片");
        report.findViewById(R.id.btSubmit_report).performClick();
        AppRun.settle(1500);
        // This reads the toast's own text rather than its view, unlike toast().
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        org.json.JSONArray reports = OrderJobsTest.stored("reports");   // kept as the user wrote it
        // The reason of the first radio option and the typed content are joined with a space,
        // giving "垃圾广告 盗用图片" for the last stored report.
        assertEquals("垃圾广告 盗用图片", reports.getJSONObject(reports.length() - 1).getString("reason") + " "
                + reports.getJSONObject(reports.length() - 1).getString("contents"));
        topic.findViewById(R.id.ivAvatar_TopicDetialHead).performClick();
        UserInfoActivity author = AppRun.next(topic);
        // The author's nickname comes from the server data for the topic's author.
        assertEquals("改装达人", ((TextView) author.findViewById(R.id.tvNickname_userinfohead)).getText().toString());
        assertNotNull(listWith(author.getWindow().getDecorView(), "十八寸轮毂配什么轮胎合适"));   // the author's topics
        author.findViewById(R.id.ll1).performClick();
        SendLetterActivity letter = AppRun.next(author);
        AppRun.type(letter, R.id.edit_letter, "轮毂在哪家店装的？");
        letter.findViewById(R.id.send).performClick();
        // Sending a letter must finish the letter screen within 5000 ms, and only then is the
        // toast checked.
        assertTrue(AppRun.waitFor(finished(letter), 5000));
        assertEquals("发送成功", toast().trim());
        // join the activity: a new topic in its module, posted after the originality pledge
        topic.findViewById(R.id.ivLijicanjia).performClick();
        NewTopic1Activity entry = AppRun.next(topic);
        String title = "雪地旋压作品" + System.nanoTime() % 1000;
        AppRun.type(entry, R.id.etTitle_newtopic, title);
        ((RichEditor) entry.findViewById(R.id.editor)).setHtml("<p>参赛</p>");
        entry.findViewById(R.id.tvCommit_newtopic).performClick();
        // The pledge is the most recent dialog; its decor view holds both the confirm button and
        // the checkbox.
        View pledge = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        pledge.findViewById(R.id.tv_confirm).performClick();   // not posted before the pledge is ticked
        // The dialog still showing proves that confirming without the tick was refused.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((CheckBox) pledge.findViewById(R.id.checkBox)).setChecked(true);
        pledge.findViewById(R.id.tv_confirm).performClick();
        // Once the box is ticked, confirming posts the entry and the entry screen finishes.
        assertTrue(AppRun.waitFor(finished(entry), 5000));
    }

    /**
     * Uses a fresh user so the coin balance, ranking name and messages start from a known empty
     * state.
     */
    @Test
    public void signInForGoldSeeItsRecordAndTheRanking() throws Exception {
        // newUser starts StubServer itself, so it can run before the app is launched.
        String phone = newUser();
        MainActivity main = AppRun.launch();
        AppRun.login(main, phone, "abc123");
        main.findViewById(R.id.forum).performClick();
        AppRun.settle(2000);
        main.findViewById(R.id.tv_my_forum).performClick();
        MySelfInfoActivity mine = AppRun.next(main);
        // The default nickname is "用户" plus the phone's last four digits; the phone is 11
        // characters, so substring(7) keeps them, for example 13977456789 gives "4567".
        assertEquals("用户" + phone.substring(7), ((TextView) mine.findViewById(R.id.tvNickName_myselfinfo)).getText().toString());
        mine.findViewById(R.id.llJinbi_myselfinfo).performClick();
        MyJinbiActivity gold = AppRun.next(mine);
        gold.findViewById(R.id.rlQiandao).performClick();
        AppRun.settle(1500);
        // For a fresh user the first daily sign-in gives a balance of exactly 10.
        assertEquals("10", ((TextView) gold.findViewById(R.id.tvJinbi)).getText().toString());
        gold.findViewById(R.id.rlJinbiGengduo).performClick();
        MyJinbiDetialActivity records = AppRun.next(gold);
        assertTrue(rows((ListView) records.findViewById(R.id.listView)).contains("每日签到"));
        // mine is still usable after the gold and record screens were opened over it.
        mine.findViewById(R.id.rlJifenPaihang_myselfinfo).performClick();
        RankingJifenActivity ranking = AppRun.next(mine);
        assertTrue(rows((ListView) ranking.findViewById(R.id.lvRankingJifen)).contains("用户" + phone.substring(7)));
        // another member answers this user's topic and writes to them: both are among the messages, and answered from there
        String api = "http://forum.example/share/api/", id = AppAplication.getInstance().getForumId();
        get(api + "topic/create?sid=3&title=Tyre%20advice&content=x&token=" + AppAplication.getInstance().getForumToken());
        // The user is new and has created exactly one topic, so entry 0 of their topic page is
        // that topic.
        String tid = new JSONObject(get(api + "topic/getTopicByUserIdPage?userId=" + id)).getJSONObject("detail")
                .getJSONArray("list").getJSONObject(0).getString("id");
        // A second member, "other", logs in here, and its token signs the reply, so the notice
        // comes from someone other than the user.
        String other = new JSONObject(get(api + "user/applogin?username=other&userid=" + phone)).getJSONObject("detail").getString("token");
        get(api + "reply/create?content=try%20winter%20tyres&tid=" + tid + "&token=" + other);
        get(api + "reply/createPrivateMessage?userId=9001&sendcontent=hello&toUserId=" + id);
        mine.findViewById(R.id.rlMyMessage_myselfinfo).performClick();
        MyMessagesActivity messages = AppRun.next(mine);
        messages.findViewById(R.id.tab1).performClick();
        AppRun.settle(1500);
        // The private message may sit in any list on the messages screen, so all rows are
        // searched.
        assertTrue(allRows(messages.getWindow().getDecorView()).contains("hello"));
        ListView notes = listHolding(messages.getWindow().getDecorView(), "try winter tyres");
        // The last adapter position is a footer row, not a notice.
        View footer = notes.getAdapter().getView(notes.getAdapter().getCount() - 1, null, notes);
        assertTrue(AppRun.find(footer, "查看更多") != null);   // a page of notices offers more
        // The first row after the headers is the reply notice; its reply icon opens a reply screen
        // answering it.
        notes.getAdapter().getView(notes.getHeaderViewsCount(), null, notes).findViewById(R.id.ivReplay_itemnotification).performClick();
        ReplayActivity answer = AppRun.next(messages);
        AppRun.type(answer, R.id.edit_replay, "thanks");
        answer.findViewById(R.id.send).performClick();
        assertTrue(AppRun.waitFor(finished(answer), 5000));
        // the banner of the talent-scout award: choosing a dark horse costs the coins just earned
        ViewPager banners = (ViewPager) main.findViewById(R.id.vp_modules).findViewById(R.id.imagePager);
        // OR-ing with 1 sets the lowest bit: 0 | 1 = 1 and 2 | 3 = 3, while an odd index stays
        // where it is.
        banners.setCurrentItem(banners.getCurrentItem() | 1);   // swipe to the second banner
        AppRun.settle(500);
        for (int i = 0; i < banners.getChildCount(); i++) {   // the page shown
            // ViewPager children need not be in page order, so each child's layout params
            // "position" field is read by reflection to find the child of the current page.
            if ((Integer) ReflectionHelpers.getField(banners.getChildAt(i).getLayoutParams(), "position") == banners.getCurrentItem()) {
                banners.getChildAt(i).performClick();
            }
        }
        BolejiangActivity bole = AppRun.next(main);
        ListView entries = (ListView) bole.findViewById(R.id.listView);
        View row = entries.getAdapter().getView(entries.getHeaderViewsCount(), null, entries);
        // The first choice spends the coins earned by the sign-in above.
        row.findViewById(R.id.tvXuanma1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(1500);
        assertEquals("选择黑马成功", toast().trim());
        row.findViewById(R.id.tvXuanma2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(1500);
        // The second choice is refused because the balance no longer covers it.
        assertEquals("金币不足", toast().trim());
        entries.getAdapter().getView(entries.getHeaderViewsCount() - 1, null, entries).findViewById(R.id.tvSearch).performClick();   // an entry by its number
        SearchBoleHoseActivity byNumber = AppRun.next(bole);
        ((CustomSearchView) byNumber.findViewById(R.id.searchView)).edit.setText("2");
        byNumber.findViewById(R.id.search_btn).performClick();
        AppRun.settle(1500);
        // Searching by entry number "2" must return the activity entry posted earlier by the other
        // author.
        assertTrue(rows((ListView) byNumber.findViewById(R.id.listView)).contains("活动作品：雪地里的旋压轮毂"));
    }

    /**
     * Uses a fresh user who already owns a topic created over HTTP in module sid 3. The test edits
     * its title, applies for featured, finds it by search and deletes it.
     */
    @Test
    public void editApplyForFeaturedAndDeleteMyTopic() throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.login(main, newUser(), "abc123");
        // The remainder gives a suffix from 0 to 9999, which keeps titles apart across runs.
        String title = "Trip notes " + System.nanoTime() % 10000;
        get("http://forum.example/share/api/topic/create?sid=3&content=%3Cp%3Eday%201%3C%2Fp%3E&title=" + title.replace(" ", "%20")
                + "&token=" + AppAplication.getInstance().getForumToken());   // posted earlier by this user
        main.findViewById(R.id.forum).performClick();
        AppRun.settle(2000);
        ((ViewGroup) main.findViewById(R.id.ll_module_tabs)).getChildAt(2).performClick();
        AppRun.settle(2000);
        // The topic is opened from module tab 2, the tab that should hold the topic posted through
        // the API.
        TopicDetialActivity topic = open(main, main.getWindow().getDecorView(), title);
        topic.findViewById(R.id.ivMore_topicdetial).performClick();
        popup(R.id.btEdit_topicdetial).performClick();
        EditTopicActivity edit = AppRun.next(topic);
        // The edit screen is prefilled with the current title, and the test appends " v2".
        assertEquals(title, ((TextView) edit.findViewById(R.id.etTitle_newtopic)).getText().toString());
        AppRun.type(edit, R.id.etTitle_newtopic, title + " v2");
        edit.findViewById(R.id.tvCommit_newtopic).performClick();
        assertTrue(AppRun.waitFor(finished(edit), 5000));
        topic.findViewById(R.id.tv_apply).performClick();
        AppRun.settle(1500);
        // After applying, the button's label switches to "已申请".
        assertEquals("已申请", ((TextView) topic.findViewById(R.id.tv_apply)).getText().toString());
        main.findViewById(R.id.tv_search_forum).performClick();
        SearchTopicActivity search = AppRun.next(main);
        ((CustomSearchView) search.findViewById(R.id.searchView)).edit.setText(title + " v2");
        search.findViewById(R.id.search_btn).performClick();
        AppRun.settle(2000);
        // The search must return the renamed title, which shows the edit reached the server.
        assertNotNull(listWith(search.getWindow().getDecorView(), title + " v2"));
        topic.findViewById(R.id.ivMore_topicdetial).performClick();
        popup(R.id.btDelete_topicdetial).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A confirmed delete finishes the topic screen.
        assertTrue(AppRun.waitFor(finished(topic), 5000));
        returnTo(main, topic);
        // listWith compares titles exactly, so after the refresh no list may hold a topic with the
        // original title.
        assertNull(listWith(main.getWindow().getDecorView(), title));
    }

    /**
     * Looks the id up in the content of the popup window shown most recently in the application;
     * gives null if that popup lacks the id.
     */
    static View popup(int button) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button);
    }

    /**
     * Tapping new-topic while signed out must lead to login. After signing in, a four-character
     * title is refused, and cancelling keeps the title and body for the next time the screen
     * opens.
     */
    @Test
    public void postingAsksForLoginRefusesAShortTitleAndKeepsTheDraft() throws Exception {
        MainActivity main = AppRun.launch();
        main.findViewById(R.id.forum).performClick();
        AppRun.settle(2000);
        main.findViewById(R.id.iv_newtopic).performClick();
        // getNextStartedActivity takes the intent off the queue, so the LoginActivity start does
        // not affect later AppRun.next calls.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppRun.login(main, newUser(), "abc123");
        // After login the forum tab is tapped again so its new-topic button acts for the signed-in
        // user.
        main.findViewById(R.id.forum).performClick();
        AppRun.settle(1000);
        main.findViewById(R.id.iv_newtopic).performClick();
        NewTopic1Activity post = AppRun.next(main);
        AppRun.type(post, R.id.etTitle_newtopic, "轮毂");
        ((RichEditor) post.findViewById(R.id.editor)).setHtml("<p>草稿</p>");
        post.findViewById(R.id.tvCommit_newtopic).performClick();
        AppRun.settle(1000);
        // "轮毂" is two characters, below the five-character minimum the toast names.
        assertEquals("标题不能少于5个字", toast().trim());
        post.findViewById(R.id.tvCancle_newtopic).performClick();
        // The reopened screen must show the title and HTML entered before the destroy, which is
        // what the two asserts below check.
        ReflectionHelpers.callInstanceMethod(post, "performDestroy");   // Android ends the finished screen
        main.findViewById(R.id.iv_newtopic).performClick();
        post = AppRun.next(main);
        assertEquals("轮毂", ((TextView) post.findViewById(R.id.etTitle_newtopic)).getText().toString());
        assertEquals("<p>草稿</p>", ((RichEditor) post.findViewById(R.id.editor)).getHtml());
    }

    /** Registers a new shop user of this area's phone range as the register screen does (setup). */
    static String newUser() throws Exception {
        StubServer.start();
        // The phone number is "1397" plus a seven-digit number from 1000000 to 9999999; for
        // example nanoTime 123456789012 gives 123456789 % 9000000 = 6456789, plus 1000000 =
        // 7456789, so 13977456789.
        String phone = "1397" + (System.nanoTime() / 1000 % 9000000 + 1000000);
        get("http://api.example/createcaguecode");
        get("http://api.example/user-sendMessagessl?type=0&phone=" + phone + "&imageidentification=" + StubServer.captchaCode());
        get("http://api.example/user-checkPhoneCodeNewssl?type=0&password=abc123&phone=" + phone
                + "&authCode=" + StubServer.smsCode(phone, "0"));
        // The requests must run in this order: captcha, then SMS code, then the registration
        // check, whose codes StubServer reports for this phone.
        return phone;
    }

    private static String get(String url) throws Exception {
        // The delimiter \A matches only at the start of input, so next() returns the whole
        // response body; an empty body makes next() throw.
        java.util.Scanner answer = new java.util.Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
        return answer.next();
    }

    /**
     * Runs signed out through the past activities, one activity's entries and award, and the
     * honour wall's prize list for one term.
     */
    @Test
    public void pastActivitiesTheirAwardsAndTheHonourWall() throws Exception {
        MainActivity main = AppRun.launch();
        main.findViewById(R.id.forum).performClick();
        AppRun.settle(2000);
        main.findViewById(R.id.rl_before_activity_linear).performClick();
        PastActivitiesActivity past = AppRun.next(main);
        ListView activities = (ListView) past.findViewById(R.id.lvPastActivities);
        assertTrue(rows(activities).contains("第一期：最美改装"));
        // The first row is tapped with position 0 and id 0.
        activities.performItemClick(activities.getChildAt(0), 0, 0);
        ShowPastActivityActivity shown = AppRun.next(past);
        assertNotNull(listWith(shown.getWindow().getDecorView(), "旧轮毂翻新前后对比"));
        assertTrue(allRows(shown.getWindow().getDecorView()).contains("一等奖"));
        main.findViewById(R.id.rl_rongyuqiang).performClick();
        HonorWallActivity wall = AppRun.next(main);
        ListView terms = (ListView) wall.findViewById(R.id.listView);
        // Here position 1 is passed, not 0, while the first child is still given as the view.
        terms.performItemClick(terms.getChildAt(0), 1, 0);
        HonorWall2Activity term = AppRun.next(wall);
        // The term screen's title embeds the activity name inside brackets.
        assertEquals("【第一期：最美改装】主题征获奖名单", ((TextView) term.findViewById(R.id.theme_title)).getText().toString());
        assertTrue(rows((ListView) term.findViewById(R.id.listView)).contains("旧轮毂翻新前后对比"));
    }

    /** The list on the screen whose rows show the text. */
    static ListView listHolding(View v, String text) {
        // The adapter is checked for null first because rows would fail on a list without one.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null && rows((ListView) v).contains(text)) {
            return (ListView) v;
        }
        // Depth-first in child order, so the first list holding the text wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView hit = listHolding(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The rows of every list on the screen. */
    static String allRows(View v) {
        // A list's rows come first, then its children's, and lists nested at any depth are joined
        // into one string with no separators.
        String all = v instanceof ListView && ((ListView) v).getAdapter() != null ? rows((ListView) v) : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all += allRows(((ViewGroup) v).getChildAt(i));
        }
        return all;
    }

    /**
     * Wraps isFinishing for AppRun.waitFor's polling; it turns true as soon as the screen has
     * called finish().
     */
    static Callable<Boolean> finished(final Activity screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        };
    }

    /** Hands a finished screen's result back to the screen that started it, as Android does. */
    static void returnTo(Activity parent, Activity child) {
        // Robolectric matches the child's intent with one the parent started for a result and
        // calls the parent's onActivityResult with the child's code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static String toast() {
        // Reads every visible text in the latest toast's view, one per line; it fails if no toast
        // has been shown.
        return texts(ShadowToast.getLatestToast().getView());
    }

    /** The module page's topic list that holds the title (the pager keeps its neighbours' pages too). */
    static ListView listWith(View v, String title) {
        // Matches only adapters whose items are Topic objects with exactly this title.
        if (v instanceof ListView && find((ListView) v, title) != null) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView hit = listWith(((ViewGroup) v).getChildAt(i), title);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /**
     * Returns the first adapter position whose item is a Topic of that title, or null. With header
     * views the position counts them, since header items are not Topic.
     */
    static Integer find(ListView list, String title) {
        Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Topic && title.equals(((Topic) a.getItem(i)).getTitle())) {
                return i;
            }
        }
        return null;
    }

    /** Taps the list's topic of that title and returns the topic screen it opens. */
    static <T extends Activity> T open(Activity from, View within, String title) throws Exception {
        ListView list = listWith(within, title);
        assertNotNull(title, list);
        // find cannot return null here, because listWith only matched a list where it found the
        // title.
        int at = find(list, title);
        // The item click reports position at, and the first child is only the view argument, so
        // the row need not be on screen.
        list.performItemClick(list.getChildAt(0), at, 0);
        return AppRun.next(from);
    }

    /** The texts of all the list's rows, as the user sees them scrolling through it. */
    static String rows(ListView list) {
        // getView is called with no view to recycle, so each row is built fresh, including rows
        // that are off screen.
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return all.toString();
    }

    static String texts(View view) {
        // An invisible or gone view and its children add nothing, like text hidden from the user.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            // Each text ends with a newline, so a single text comes back with a trailing newline
            // that callers trim.
            all.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
