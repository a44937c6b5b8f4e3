/*
 * Receives Firebase data messages and posts a notification for each one whose message is not
 * empty. Unless push_type is "B", it also opens FirebaseDialogActivity with the same text.
 * onMessageReceived reads message, board_type and board_index from the data map and URL-decodes
 * the message as EUC-KR. It then calls Noti, finishes any dialog still recorded in
 * FirebaseDialogActivity.mContext, and chooses how to start the new dialog from
 * isApplicationInBackground and Application.mContext. A tap on the notification and the dialog's
 * positive button both open MainActivity with the same board keys.
 */
package quaretor.momscast;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Clears earlier notifications first; together with the fixed tag and id in Noti, only
            // the newest push stays visible.
            NotificationManager notificationManager = (NotificationManager) getSystemService(android.app.Service.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            Log.i("---------", "onMessageReceived");

            // 필수 데이터 존재 확인
            String message = remoteMessage.getData().containsKey("message") ? remoteMessage.getData().get("message") : "";
            // A missing key becomes "", so the later putExtra calls pass empty strings rather than
            // null board keys.
            String board_type = remoteMessage.getData().containsKey("board_type") ? remoteMessage.getData().get("board_type") : "";
            String board_index = remoteMessage.getData().containsKey("board_index") ? remoteMessage.getData().get("board_index") : "";

            // 유효하지 않은 메시지 처리
            if (message.isEmpty() ) {
                // An absent or empty message stops here: no notification is posted, no dialog is
                // shown, and earlier notifications were already cancelled above.
                Log.e("FirebaseMessagingServic", "Received message is empty or null.");
                return; // 빈 메시지 처리 중단
            }

            // 알림 표시
            Noti(getText(R.string.app_name).toString(),
                    URLDecoder.decode(remoteMessage.getData().get("message"), "EUC-KR"),
                    board_type,
                    board_index);

            // 이미 실행 중인 액티비티 종료
            if (FirebaseDialogActivity.mContext != null) {
                // The cast holds because mContext is only ever assigned a FirebaseDialogActivity.
                // Finishing the old dialog first means at most one dialog stays open when the new
                // one starts.
                FirebaseDialogActivity firebaseDialogActivity = (FirebaseDialogActivity) FirebaseDialogActivity.mContext;
                firebaseDialogActivity.finish();
            }

            // push_type 이 "B" 가 아닐 때만 다이얼로그를 띄운다
            if (!remoteMessage.getData().containsKey("push_type") || !remoteMessage.getData().get("push_type").equals("B")) {
                // 애플리케이션 백그라운드 상태 확인
                if (isApplicationInBackground(this) || Application.mContext == null) {
                    // Taken when another app is on top or Application.mContext is null. A service
                    // has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed, and CLEAR_TASK
                    // empties the task the dialog lands in. The "backgroud" extra marks which
                    // branch started the dialog.
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setComponent(new ComponentName("quaretor.momscast", "quaretor.momscast.FirebaseDialogActivity"));
                    intent.putExtra("title", getText(R.string.app_name));
                    intent.putExtra("msg", URLDecoder.decode(message, "EUC-KR"));
                    intent.putExtra("board_type", board_type);
                    intent.putExtra("board_index", board_index);
                    intent.putExtra("backgroud", "Y");
                    startActivity(intent);
                } else {
                    if (Application.mContext != null) {
                        // 안전하게 액티비티 시작
                        Intent intent = new Intent(Application.mContext, FirebaseDialogActivity.class);
                        intent.putExtra("title", getText(R.string.app_name));
                        intent.putExtra("msg", URLDecoder.decode(message, "EUC-KR"));
                        intent.putExtra("board_type", board_type);
                        intent.putExtra("board_index", board_index);
                        intent.putExtra("backgroud", "N");
                        Application.mContext.startActivity(intent);
                    } else {
                        Log.e("FirebaseMessagingServic", "Application.mContext is null. Cannot start activity.");
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            // If the message cannot be decoded as EUC-KR, the exception skips every later step, so
            // no notification and no dialog appear for that push.
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the top activity of the first running task belongs to another
     * package; an empty list or one of this app's activities gives false. Since Android 5.0,
     * getRunningTasks reports mainly the caller's own tasks, so on newer devices the result is
     * usually false.
     */
    public static boolean isApplicationInBackground(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            ComponentName topActivity = taskInfo.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public void Noti(String title, String msg, String board_type, String board_index) {
        Intent intent;
        PendingIntent pendingIntent;
        NotificationManager notificationManager;
        Notification notification;

        intent = new Intent();
        intent.setClassName("quaretor.momscast", "quaretor.momscast.MainActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("board_type", board_type);
        intent.putExtra("board_index", board_index);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap
        // always carries the latest board_type and board_index. FLAG_IMMUTABLE is required for
        // apps that target Android 12 or higher.
        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationManager = (NotificationManager) getSystemService(android.app.Service.NOTIFICATION_SERVICE);

        // Used as the channel ID and also as the notification tag. With the fixed id 1001, each
        // post replaces the previous notification instead of adding a new one.
        String channelID = "momscast_Noti";
        NotificationCompat.Builder builder;
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(msg);

        // Notification channels exist only from Android 8.0. Creating the same channel again on
        // every message does not reset importance or vibration once the channel exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelID, "오늘의생활일본어", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableLights(true);
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        // From Android 8.0 onward, vibration, lights and importance come from the channel, so
        // these builder values matter only on older versions. Example: the pattern {0, 100} starts
        // at once and vibrates for 100 ms, and the light blinks 3000 ms on and 3000 ms off.
        builder = new NotificationCompat.Builder(getApplicationContext(), channelID)
                .setVibrate(new long[]{0, 100})
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setLights(Color.BLUE, 3000, 3000)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_launcher_s)
                .setStyle(inboxStyle)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentText(msg).setContentIntent(pendingIntent);

        // The constructor already received channelID; this call sets it again for Android 8.0 and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelID);
        }

        notification = builder.build();
        notificationManager.notify(channelID, 1001, notification);
    }

}
