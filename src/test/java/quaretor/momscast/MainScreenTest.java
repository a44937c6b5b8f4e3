/*
 * Covers MainActivity through the full launch path: the two tabs and their backgrounds, paging in
 * WordLayout, banner ads and the premium flag, the recommended-app dialog on back,
 * MoreAppsActivity, the setting and premium-guide screens, and two server calls made directly
 * through JSON_POST. backgroundOf reads which drawable resource a view's background was created
 * from, so tab states compare by resource id; open clicks a button, checks the started activity's
 * class and builds it.
 */
package quaretor.momscast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class MainScreenTest extends AppRun {

    static int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchListsAndKeepTheirRows() {
        MainActivity main = startFromLauncher();
        main.tab_02.performClick();
        // The second tab puts prayer_view at child 0 of main_view and swaps the two tab
        // backgrounds between their selected and _no drawables.
        assertSame(main.prayer_view, main.main_view.getChildAt(0));
        assertEquals(R.drawable.tab_01_no, backgroundOf(main.tab_01));
        assertEquals(R.drawable.tab_02, backgroundOf(main.tab_02));
        waitFor(() -> main.prayer_view.json_array.length() == 3);

        Object rows = main.word_view.json_array;
        main.tab_01.performClick();
        assertSame(main.word_view, main.main_view.getChildAt(0));
        // Switching back reuses word_view with the very same json_array object, so its rows were
        // not reloaded.
        assertSame(rows, main.word_view.json_array);
        assertEquals(R.drawable.tab_01, backgroundOf(main.tab_01));
        assertEquals(R.drawable.tab_02_no, backgroundOf(main.tab_02));
    }

    @Test
    public void reachingTheLastRowAppendsPagesUntilOneIsEmpty() {
        MainActivity main = startFromLauncher();
        WordLayout list = main.word_view;
        // The first page holds 10 rows; drawing row 9, the last, requests page 2, which adds 2
        // more.
        assertEquals(10, list.json_array.length());
        list.adapter.getView(9, null, list);
        waitFor(() -> list.json_array.length() == 12);
        assertEquals("태초에", list.json_array.optJSONObject(11).optString("title"));

        // Drawing the new last row, 11, requests page 3; it comes back empty, so last_page is set
        // and the count stays 12.
        list.adapter.getView(11, null, list);
        waitFor(() -> list.last_page);
        assertEquals(12, list.json_array.length());
    }

    @Test
    public void adsLoadUnlessPremium() {
        MainActivity main = startFromLauncher();
        waitFor(() -> main.loading_layout.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_view_container).getVisibility());
        assertTrue(((ViewGroup) main.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);

        // commit writes synchronously, so the MainActivity built next already sees InApp true,
        // hides ad_block_btn and adds no AdView.
        main.getSharedPreferences("InApp", 0).edit().putBoolean("InApp", true).commit();
        MainActivity premium = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, premium.ad_block_btn.getVisibility());
        assertEquals(0, ((ViewGroup) premium.findViewById(R.id.ad_view_container)).getChildCount());
        // With premium the loading overlay hides only after a delay: still visible at 1400 ms of
        // looper time, gone by 1500 ms.
        shadowOf(premium.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(View.VISIBLE, premium.loading_layout.getVisibility());
        shadowOf(premium.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, premium.loading_layout.getVisibility());
    }

    @Test
    public void backShowsTheRecommendedApps() throws Exception {
        MainActivity main = startFromLauncher();
        waitFor(() -> main.loading_layout.getVisibility() == View.GONE);
        // Back on the main screen opens a dialog listing the recommended apps instead of finishing
        // at once.
        main.onBackPressed();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ListAdapter apps = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals(2, apps.getCount());

        View row = apps.getView(1, null, null);
        row.findViewById(R.id.btn_shortcut).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://apps.example/hymn", open.getDataString());
        // The click is expected to log a popup_click analytics event carrying the app_url.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("popup_click Bundle[{app_url=https://apps.example/hymn}]"));

        row.findViewById(R.id.btn_exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backLeavesTheAppWhenNoAppListComes() {
        MainActivity main = startFromLauncher();
        waitFor(() -> main.loading_layout.getVisibility() == View.GONE);
        // Pointing json_post's base_url at an unreachable port makes the app-list request fail;
        // back then finishes the activity with no dialog.
        main.json_post.base_url = "http://127.0.0.1:1/";
        main.onBackPressed();
        waitFor(main::isFinishing);
    }

    @Test
    public void moreAppsListsTheRecommendedApps() {
        MainActivity main = startFromLauncher();
        main.more_apps_btn.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MoreAppsActivity more = Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
        // MoreAppsActivity sets a bare ListView as its content, so it is child 0 of
        // android.R.id.content.
        ListView list = (ListView) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
        // The adapter is set only once the worker thread's result is posted back.
        waitFor(() -> list.getAdapter() != null);
        ListAdapter apps = list.getAdapter();
        assertEquals(2, apps.getCount());

        View row = apps.getView(0, null, null);
        row.findViewById(R.id.btn_shortcut).performClick();
        assertEquals("https://apps.example/bible", shadowOf(more).getNextStartedActivity().getDataString());
        row.findViewById(R.id.btn_exit).performClick();
        assertTrue(more.isFinishing());
    }

    static Activity open(Activity from, View button, Class<? extends Activity> type) {
        button.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void settingAndPremiumGuideShowTheirTextAndGoBack() {
        MainActivity main = startFromLauncher();
        Activity setting = open(main, main.setting_btn, SettingActivity.class);
        // The text reflects version 1.0 and the unset InApp flag.
        assertEquals("버전 1.0\n광고 제거: 사용 안 함", ((TextView) setting.findViewById(R.id.content_text)).getText().toString());
        setting.findViewById(R.id.back_btn).performClick();
        assertTrue(setting.isFinishing());

        Activity guide = open(main, main.ad_block_btn, PremiumGuideActivity.class);
        assertTrue(((TextView) guide.findViewById(R.id.content_text)).getText().toString().contains("광고"));
        guide.findViewById(R.id.back_btn).performClick();
        assertTrue(guide.isFinishing());

        // DetailActivity has its own premium-guide and more-apps buttons; open checks that they
        // start those classes.
        DetailActivity detail = DetailTest.detail("1", "W");
        open(detail, detail.detail_ad_block_btn, PremiumGuideActivity.class);
        open(detail, detail.more_apps_btn, MoreAppsActivity.class);
    }

    @Test
    public void noViewCountAndPushSetReachTheServer() throws Exception {
        MainActivity main = startFromLauncher();
        // With the arguments "10" and "1", the server's data gives 2 for both word and prayer.
        JSONObject counts = new JSON_POST(main).NoViewCount("10", "1");
        assertEquals(2, counts.getInt("word"));
        assertEquals(2, counts.getInt("prayer"));

        main.getSharedPreferences("PUSH", 0).edit().putString("registrationId", "reg-42").commit();
        // before is the number of registrations so far, so get(before) is the entry AppPushSet
        // just added, holding the stored registrationId as push_id.
        int before = server.registrations.size();
        new JSON_POST(main).AppPushSet();
        assertEquals("reg-42", server.registrations.get(before).get("push_id"));
    }
}
