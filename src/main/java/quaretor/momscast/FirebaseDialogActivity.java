/*
 * Shows a non-cancelable alert for a push message, even over the lock screen, using the title,
 * msg, board_type and board_index extras of the launching intent. onCreate sets the window flags
 * and builds a MainActivity intent that carries the board keys, then passes that intent to Alert.
 * The positive button finishes this activity, opens MainActivity and clears every notification;
 * the negative button only finishes. The static mContext holds the live instance so the messaging
 * service can finish an open dialog before it shows a new one.
 */
package quaretor.momscast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

public class FirebaseDialogActivity extends Activity {

    String domain = "http://board-server.example/jp21/";

    String board_type;
    String board_index;

    Handler mHandler = new Handler();

    Intent intent_noti;
    JSON_POST json_post;

    /**
     * Set in onCreate and read by FirebaseMessagingService, which casts it back to
     * FirebaseDialogActivity to finish it.
     */
    public static Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is added, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 컨텍스트 저장
        mContext = FirebaseDialogActivity.this;

        json_post = new JSON_POST(this);
        board_type = getIntent().getStringExtra("board_type");
        board_index = getIntent().getStringExtra("board_index");

        Window window = getWindow();
        window.addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // The extra defaults to false, so the screen is turned on unless the sender explicitly
        // passes screen_off=true.
        if(getIntent().getBooleanExtra("screen_off", false)== false) {
            window.addFlags(LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        // Built before the dialog so the positive button can open MainActivity on the same board
        // item the push refers to.
        intent_noti = new Intent();
        intent_noti.setClassName("quaretor.momscast", "quaretor.momscast.MainActivity");

        intent_noti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent_noti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_noti.putExtra("board_type", board_type);
        intent_noti.putExtra("board_index", board_index);

        Alert(intent_noti);
    }

    @Override
    protected void onDestroy() {
        // The check stops an older instance that is being destroyed from clearing a newer instance
        // that has already replaced it in mContext.
        if (mContext == this) mContext = null;
        super.onDestroy();
    }
    /**
     * Broadcasts a launcher badge count for LoadingActivity with FLAG_INCLUDE_STOPPED_PACKAGES, so
     * receivers in stopped packages also get the broadcast.
     */
    public void BadgeSet(int cnt) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", cnt);
        intent.putExtra("badge_count_package_name", "quaretor.momscast");
        intent.putExtra("badge_count_class_name", "quaretor.momscast.LoadingActivity");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);
    }

    public void Alert(final Intent intent_noti) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alt_bld.setIcon(R.drawable.ic_launcher);
        alt_bld.setTitle(getIntent().getStringExtra("title"));
        alt_bld.setMessage(getIntent().getStringExtra("msg"));

        alt_bld.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                finish();
                startActivity(intent_noti);

                NotificationManager notificationManager = (NotificationManager) getSystemService(android.app.Service.NOTIFICATION_SERVICE);
                // Clears every notification of the app, including the one FirebaseMessagingService
                // posted for this same message.
                notificationManager.cancelAll();
            }
        });

        alt_bld.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog alert = alt_bld.create();
        // Back and outside taps cannot dismiss the dialog, so the activity ends only through one
        // of the two buttons, and each button calls finish.
        alert.setCancelable(false);
        alert.show();
    }

}
