/*
 * Tests the push path end to end: token registration with the push server,
 * FirebaseMessagingService turning a message intent into a notification and a
 * FirebaseDialogActivity start, that dialog's two buttons, opening an item from a start intent or
 * a link, notification-permission logging, and Application's foreground check gating the
 * interstitial. notifications reads the app's posted notifications, logged searches captured logs
 * by tag and substring, and push delivers one MESSAGING_EVENT intent for board W, item 12,
 * straight to the service.
 */
package quaretor.momscast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends AppRun {

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void tokenIsStoredAndSentToThePushServer() throws Exception {
        MainActivity main = startFromLauncher();
        String token = main.getSharedPreferences("PUSH", 0).getString("registrationId", null);
        // Registration runs in the background, so the test waits for a record that has a version
        // and carries the token stored under PUSH/registrationId.
        waitFor(() -> server.registrations.stream().anyMatch(r -> r.containsKey("version") && r.get("push_id").equals(token)));
        Map<String, String> sent = server.registrations.stream().filter(r -> r.get("push_id").equals(token)).findFirst().get();
        assertEquals("quaretor.momscast", sent.get("package"));
        assertEquals("1.0", sent.get("version"));
        assertEquals("false", sent.get("inapp"));

        // An empty token set by reflection in FirebaseMessaging's private field is expected to
        // drive a new MainActivity through its retries until the retry-limit message is logged
        // under TAG; the field is reset to null afterwards.
        Field field = FirebaseMessaging.class.getDeclaredField("token");
        field.setAccessible(true);
        field.set(FirebaseMessaging.getInstance(), "");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> logged("TAG", "최대 재시도 초과"));
        } finally {
            field.set(FirebaseMessaging.getInstance(), null);
        }
    }

    static void push(String message, String push_type) throws Exception {
        // The message is URL-encoded as EUC-KR, so the service has to decode it with that charset
        // for the text assertions to match.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", URLEncoder.encode(message, "EUC-KR"))
                .putExtra("board_type", "W").putExtra("board_index", "12");
        if (push_type != null) intent.putExtra("push_type", push_type);
        // create runs onCreate, then startCommand with flags 0 and start id 1 hands the intent to
        // the service.
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushPostsANotificationAndOpensTheDialog() throws Exception {
        // An empty message is dropped without a notification.
        push("", null);
        assertEquals(0, notifications().size());

        push("새 말씀이 올라왔습니다", null);
        Notification notification = notifications().getAllNotifications().get(0);
        // A non-empty message both posts a notification whose tap opens MainActivity and starts
        // FirebaseDialogActivity from the Application context.
        assertEquals("momscast_Noti", notification.getChannelId());
        assertEquals("새 말씀이 올라왔습니다", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("12", tap.getStringExtra("board_index"));

        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FirebaseDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("새 말씀이 올라왔습니다", dialog.getStringExtra("msg"));
        // backgroud is "Y" here because no activity is started; a non-activity context also needs
        // FLAG_ACTIVITY_NEW_TASK to start one.
        assertEquals("Y", dialog.getStringExtra("backgroud"));
        assertTrue((dialog.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A started SettingActivity makes the app foreground, so the next push marks backgroud "N"
        // and its dialog intent is started through that activity.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        push("두 번째", null);
        assertEquals("N", shadowOf(setting).getNextStartedActivity().getStringExtra("backgroud"));

        // A push of type B leaves the count at 1 and starts no dialog.
        push("배지만", "B");
        assertEquals(1, notifications().size());
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    static FirebaseDialogActivity dialogActivity() {
        // The dialog takes its title and message from extras and passes board_type and board_index
        // on to MainActivity.
        Intent intent = new Intent().putExtra("title", "오늘의 생활일본어").putExtra("msg", "새 글")
                .putExtra("board_type", "P").putExtra("board_index", "3");
        return Robolectric.buildActivity(FirebaseDialogActivity.class, intent).setup().get();
    }

    @Test
    public void pushDialogOpensTheItemOrCloses() throws Exception {
        // A B push comes first; after the positive button the notification list is expected to be
        // empty whatever that push posted.
        push("알림", "B");
        FirebaseDialogActivity activity = dialogActivity();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("오늘의 생활일본어", shadowOf(alert).getTitle().toString());
        assertEquals("새 글", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("P", main.getStringExtra("board_type"));
        assertEquals("3", main.getStringExtra("board_index"));
        assertEquals(0, notifications().size());

        FirebaseDialogActivity cancelled = dialogActivity();
        // The negative button finishes without starting anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(cancelled::isFinishing);
        assertNull(shadowOf(cancelled).getNextStartedActivity());
    }

    @Test
    public void openedForAnItemShowsItAfterTheStartAd() {
        // A start intent for P item 2 selects the second tab and starts DetailActivity for that
        // item with start set to true.
        MainActivity main = start(new Intent().putExtra("board_type", "P").putExtra("board_index", "2"));
        assertSame(main.prayer_view, main.main_view.getChildAt(0));
        assertEquals(R.drawable.tab_02, MainScreenTest.backgroundOf(main.tab_02));
        waitFor(() -> main.prayer_view.json_array.length() == 3);

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("2", intent.getStringExtra("index"));
        assertEquals("P", intent.getStringExtra("type"));
        assertTrue(intent.getBooleanExtra("start", false));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, detail.loading_layout.getVisibility());
        // Back is ignored while loading_layout is visible; the test then waits for it to hide and
        // expects an Ads log saying shown.
        detail.onBackPressed();
        assertFalse(detail.isFinishing());
        waitFor(() -> detail.loading_layout.getVisibility() == View.GONE);
        assertTrue(logged("Ads", "shown"));
    }

    @Test
    public void linkOpensItsItem() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("momscast://open?board_type=W&board_index=11"));
        // The momscast scheme resolves to LoadingActivity, and the link's board_type and
        // board_index reach DetailActivity through MainActivity.
        assertEquals(LoadingActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MainActivity main = start(link);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("11", detail.getStringExtra("index"));
        assertEquals("W", detail.getStringExtra("type"));
    }

    @Test
    public void notificationPermissionIsAskedAndLogged() {
        // Without POST_NOTIFICATIONS each new MainActivity logs a refusal; after grantPermissions
        // the next one logs acceptance.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(logged("OneSignal", "거부함"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(logged("OneSignal", "허용함"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        DetailActivity detail = DetailTest.detail("1", "W");
        // DetailActivity requests the permission itself, and its result handler, given request
        // code 1001 and a grant, logs acceptance under its own tag.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        detail.onRequestPermissionsResult(1001, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(logged("DetailActivity", "허용함"));
    }

    @Test
    public void interstitialShowsOnlyInTheForeground() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // setup starts the activity, so Application counts one started activity and holds it as
        // mContext.
        assertEquals(Application.AppStatus.FOREGROUND, Application.getAppStatus());
        assertSame(main, Application.mContext);
        waitFor(() -> main.loading_layout.getVisibility() == View.GONE);

        // After stop the count is zero, so DetailView must not show the interstitial; a new
        // foreground MainActivity below does show it.
        controller.pause().stop();
        assertEquals(Application.AppStatus.BACKGROUND, Application.getAppStatus());
        assertNull(Application.mContext);
        main.DetailView("1", "W", false);
        assertFalse(logged("Ads", "shown"));

        MainActivity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown.loading_layout.getVisibility() == View.GONE);
        shown.DetailView("1", "W", false);
        assertTrue(logged("Ads", "shown"));
    }
}
