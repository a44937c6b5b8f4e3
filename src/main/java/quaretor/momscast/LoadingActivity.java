/*
 * Splash activity that resets the launcher badge and notifications, works out which board item to
 * open, and checks Google Play subscriptions for the ad-removal products. It stores the result as
 * the InApp boolean and then opens MainActivity. board_type and board_index come from the intent
 * extras, are replaced by query parameters when the intent carries a data URI, and are passed on
 * unchanged to MainActivity. The billing check starts after onCreate through a posted Runnable;
 * the billing callbacks call StartMainActivity, and onStop finishes this activity once
 * MainActivity covers it.
 */
package quaretor.momscast;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class LoadingActivity extends  Activity {

    SharedPreferences preference;
    /**
     * Subscription product IDs; a purchase that contains either one sets InApp to true.
     */
    private String itemName = "ad_remove_all_1";
    private String itemName2 = "ad_remove_all_12";

    String board_type;
    String board_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // 뱃지 제거 왼쪽 상단 숫자 초기화
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // A count of 0 asks launchers that handle this broadcast to remove the badge number.
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", "quaretor.momscast" );
        intent.putExtra("badge_count_class_name", "quaretor.momscast.LoadingActivity");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);

        board_type = getIntent().getStringExtra("board_type");
        board_index = getIntent().getStringExtra("board_index");


        // 뱃지 클릭으로 인한 실행 시 또는 URL 스키으로 접속 시 (URI로 값 넘길 경우)
        if(getIntent() != null) {
            // A data URI overrides the extras. A URI that lacks one of these parameters sets that
            // field to null.
            Uri uri = getIntent().getData();
            if (uri != null) {
                board_type = uri.getQueryParameter("board_type");
                board_index = uri.getQueryParameter("board_index");
            }
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(android.app.Service.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // Both the preferences file and the boolean key are named InApp.
        preference = getSharedPreferences("InApp", Activity.MODE_PRIVATE);

        Handler mHandler = new Handler();
        // Posting the Runnable defers the billing connection until onCreate has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                checkPurchaseHttpConection();
            }
        });

    }

    // 구글플레이에 구매한 내역을 가져오는 함수
    public void checkPurchaseHttpConection () {

        // The update listener does nothing because this screen only queries existing purchases,
        // but build() requires a listener to be set.
        BillingClient billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

                    }
                }).build();

        // 초기화시 실행됨
        billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {

                        // Any setup result other than OK stores false and goes straight on to
                        // MainActivity.
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            // 정상적으로 연결 되었을때
                            // 구독 구매 내역 가져오기

                            billingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                    // The query is asynchronous. StartMainActivity runs as soon as
                                    // the query is issued, so this callback may write InApp after
                                    // MainActivity has already started.
                                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                        // An empty list stores false. A non-empty list with no
                                        // matching product ID writes nothing. The break leaves
                                        // only the inner SKU loop, so each matching purchase
                                        // writes true again. A failed query writes nothing at all.
                                        if (purchases.size() > 0) {
                                            for (Purchase purchase : purchases) {
                                                for (String sku : purchase.getSkus()) {
                                                    if (itemName.equals(sku) || itemName2.equals(sku)) {

                                                        Log.i("------", "Loading Check 구매");

                                                        SharedPreferences.Editor editor = preference.edit();
                                                        editor.putBoolean("InApp", true);
                                                        editor.commit();

                                                        break;
                                                    }
                                                }
                                            }

                                        } else {
                                            Log.i("------", "Loading Check 미 구매");
                                            SharedPreferences.Editor editor = preference.edit();
                                            editor.putBoolean("InApp", false);
                                            editor.commit();

                                        }
                                    } else {
                                        Log.e("------", "Query purchases error: " + billingResult.getResponseCode());

                                    }
                                }
                            });

                        } else {
                            SharedPreferences.Editor editor = preference.edit();
                            editor.putBoolean("InApp", false);
                            editor.commit();
                        }
                        Log.i("------", "StartMainActivity");
                        StartMainActivity();
                    }

                    @Override
                    public void onBillingServiceDisconnected() {

                        // A disconnect stores false and still opens MainActivity, so the splash
                        // does not wait for billing that will not answer.
                        SharedPreferences.Editor editor = preference.edit();
                        editor.putBoolean("InApp", false);
                        editor.commit();

                        StartMainActivity();
                    }
                });

    }
    
    public void StartMainActivity() {
        // The extras carry the board keys worked out in onCreate, so a push tap or URI launch
        // opens the same board item in MainActivity.
        Intent i = new Intent(LoadingActivity.this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("board_type", board_type);
        i.putExtra("board_index", board_index);
        startActivity(i);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing when the activity stops keeps this splash out of the back stack behind
        // MainActivity. Leaving the app before billing answers also finishes it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the splash without calling super, which only finishes the activity.
        finish();
    }

}
