/*
 * Shows one item, chosen by the "type" and "index" intent extras, and lets the user refresh it,
 * share it or open other screens. Every fetch runs through JSON_POST on a new thread, and its
 * result is posted back to the UI thread through mHandler before any view is touched. A stored
 * "InApp" flag decides whether the start interstitial, the banner and the ad-block button are
 * used. Sharing reports the share to the server and then refreshes the view so the new share count
 * appears. Leaving the screen returns the same index and type as the result.
 */
package quaretor.momscast;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class DetailActivity extends Activity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

    /**
     * Covers the screen while the start interstitial loads; onBackPressed ignores the back key
     * while it is visible.
     */
    RelativeLayout loading_layout;
    /**
     * Created with the activity on the main thread, so everything posted to it runs on the UI
     * thread.
     */
    Handler mHandler = new Handler();

    SwipeRefreshLayout swipe_refresh_layout;
    JSON_POST json_post;
    JSONObject json_object;
    /**
     * Set in onCreate and cleared in onDestroy, so other classes can reach the live instance.
     */
    public static Context mContext;

    ImageView item_img;
    TextView item_title, item_content;
    String _index, _type;
    CustomButton back_btn, more_apps_btn, detail_ad_block_btn;
    LinearLayout sh_btn, banner2_layout;
    CustomTextView sh_count;
    int position = 0;
    String _title ,_content;
    /**
     * True from the moment a share is reported until that report finishes; onRestart skips its
     * refresh meanwhile because Share_Send refreshes once the report is done.
     */
    boolean share_boole = false;
    /**
     * Counts consecutive failed loads in InitView, limiting its retries.
     */
    int init_count = 0;
    private FrameLayout adContainerView2;
    private AdView adView2;
    SharedPreferences preference;

    /**
     * Holds the title used in the share message; onClick fills it from the text shown on screen.
     */
    public void set_title(String _title) {
        this._title = _title;
    }
    public void set_content(String _content) {
        this._content = _content;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back from the share chooser or another screen reloads the item, unless a share
        // report is still pending.
        if(!share_boole) {
            onRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        preference = getSharedPreferences("InApp", Activity.MODE_PRIVATE);

        loading_layout = findViewById(R.id.loading_layout);

        more_apps_btn = findViewById(R.id.more_apps_btn);
        more_apps_btn.setOnClickListener(this);

        mContext = this;


        detail_ad_block_btn = findViewById(R.id.detail_ad_block_btn);
        detail_ad_block_btn.setOnClickListener(this);

        // A true "InApp" value hides the ad-block button; initAd and onAdLoad read the same key to
        // skip ads.
        if(!preference.getBoolean("InApp", false)) {
            detail_ad_block_btn.setVisibility(View.VISIBLE);
        } else {
            detail_ad_block_btn.setVisibility(View.GONE);
        }

        // Only a launch that passes "start" = true shows the overlay and the start interstitial.
        if (getIntent().getBooleanExtra("start",false)) {
            loading_layout.setVisibility(View.VISIBLE);
            onAdLoad();
        }

        initAd();

        // 배지 삭제
        Intent intent_badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // Sends a badge count of 0 naming this package and its launcher activity.
        // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get the broadcast too.
        intent_badge.putExtra("badge_count", 0);
        intent_badge.putExtra("badge_count_package_name", "quaretor.momscast");
        intent_badge.putExtra("badge_count_class_name", "quaretor.momscast.LoadingActivity"); //해당 어플리케이션의 메인 Activity class 명
        intent_badge.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent_badge);

        // Cancel all the notifications when the app is opened
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Clears notifications on versions before Android 13, or when notification permission is
        // already granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            notificationManager.cancelAll();
        }

        json_post = new JSON_POST(DetailActivity.this);

        _index = getIntent().getStringExtra("index");
        _type = getIntent().getStringExtra("type");

        TextView title_text = findViewById(R.id.title_text);
        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);

        // Any type other than "W" or "P" leaves the layout's default title.
        if(_type.equals("W")) {
            title_text.setText(getString(R.string.cate1_title));
        } else if(_type.equals("P")) {
            title_text.setText(getString(R.string.cate2_title));
        }

        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(this);


        item_img = findViewById(R.id.item_img);
        item_title = findViewById(R.id.item_title);
        item_content = findViewById(R.id.item_content);


        sh_btn = findViewById(R.id.sh_btn);
        sh_btn.setOnClickListener(this);

        sh_count = findViewById(R.id.sh_count);


        // InitView must run after json_post, the extras and the views are set, since its callback
        // uses all of them.
        InitView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission();
        }
    }

    /**
     * With "InApp" set, no ad loads and the overlay hides after 1500 ms. Otherwise the overlay
     * stays until the interstitial loads, hiding 500 ms after that, or until loading fails, which
     * hides it at once.
     */
    public void onAdLoad() {
        if (preference.getBoolean("InApp", false)) {
            // skip ad part!

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loading_layout.setVisibility(View.GONE);
                }
            }, 1500);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(this, getResources().getString(R.string.start_banner_id), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            Log.i("--------", "onAdLoaded");
                            // The ad is shown only while the app is in the foreground, but the
                            // overlay is hidden in both cases.
                            if (Application.getAppStatus() == Application.AppStatus.FOREGROUND) {
                                interstitialAd.show(DetailActivity.this);
                            }

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loading_layout.setVisibility(View.GONE);
                                }
                            }, 500);
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.i("--------", "onAdFailedToLoad");
                            loading_layout.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Shows a loading dialog, fetches on a worker thread and updates the views on the UI thread.
     */
    public void InitView() {

        json_post.LoadDialog_start("Loading..");

        new Thread(new Runnable() {
            @Override
            public void run() {

                final JSONObject json_object = json_post.ListDetail(_type,_index);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        json_post.LoadDialog_stop();



                        if(json_object == null) {
                            // Three attempts at most: a failure with count 0 retries with count 1,
                            // the next retries with count 2, and a third failure shows the toast.
                            if(init_count < 2) { // 재시도 : 2회
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        init_count++;
                                        InitView();
                                    }
                                }, 500); // <- 0.5초 후 재연결 재시도
                            } else {
                                Toast.makeText(DetailActivity.this, "데이터를 불러오지 못했습니다. 새로고침 하세요.", Toast.LENGTH_SHORT).show();
                            }
                        } else if(json_object != null) {
                            // Resetting after a success gives a later failure the full number of
                            // retries again.
                            init_count = 0;

                            try {
                                // The image path is appended to json_post.domain_url; a missing
                                // "img" key loads the bare domain.
                                Picasso
                                        .with(DetailActivity.this)
                                        .load(json_post.domain_url +json_object.optString("img",""))
                                        .into(item_img);

                                // Missing keys fall back to default text, and the share count
                                // falls back to "0".
                                item_title.setText(json_object.optString("title","제목 없음"));
                                item_content.setText(json_object.optString("content","내용 없음"));
                                sh_count.setText(json_object.optString("share_count","0"));

                                swipe_refresh_layout.setRefreshing(false);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.sh_btn:
                // The message uses whatever title is on screen, so an item that has not loaded yet
                // shares the layout's text.
                set_title(item_title.getText().toString());
                set_content(item_content.getText().toString());

                Intent share = new Intent(Intent.ACTION_SEND);
                share.addCategory(Intent.CATEGORY_DEFAULT);
                share.putExtra(Intent.EXTRA_SUBJECT, "[오늘의 생활일본어]");
                // The link carries the same index and type used for the fetch.
                share.putExtra(Intent.EXTRA_TEXT, "\n" + _title + "\n\n▼내용 자세히보기▼"+"\n"+"http://share.example/view.php?idx="+_index+"&type="+_type);
                share.putExtra(Intent.EXTRA_TITLE, "오늘의 생활일본어");
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, "기타 공유"));
                // The share is reported as soon as the chooser opens, whether or not the user
                // picks a target.
                Share_Send();
                break;

            case R.id.more_apps_btn:
                startActivity(new Intent(DetailActivity.this, MoreAppsActivity.class));
                overridePendingTransition(R.anim.activity_in_r, R.anim.activity_no_change);
                break;
            case R.id.detail_ad_block_btn:
                startActivity(new Intent(DetailActivity.this, PremiumGuideActivity.class));
                break;

        }
    }

    @Override
    public void onBackPressed() {

        // Back does nothing while the start overlay is visible, so the user cannot leave during
        // the interstitial.
        if(loading_layout.getVisibility() == View.VISIBLE) {
            return;
        }

        // The caller gets back the item's index and type with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("index", _index);
        intent.putExtra("type", _type);

        setResult(Activity.RESULT_OK, intent);

        if(!preference.getBoolean("InApp", false)) { // 현재 프리미엄이 없으면 (광고 보임이면)
            // Only when ads are in use, and only if MainActivity's static context holds a live
            // MainActivity, is its loading layout hidden.
            if (MainActivity.mContext instanceof MainActivity) {
                ((MainActivity) MainActivity.mContext).hideLoadingLayout();
            }
        }

        finish();

        overridePendingTransition(R.anim.activity_no_change, R.anim.activity_out_l);
    }

    /**
     * Works like InitView but with no dialog and no retry, and it stops the swipe spinner whether
     * or not the fetch succeeds.
     */
    @Override
    public void onRefresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                final JSONObject json_object = json_post.ListDetail(_type,_index);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {



                        if(json_object == null) {
                            Toast.makeText(DetailActivity.this, "데이터를 불러오지 못했습니다. 새로고침 하세요.", Toast.LENGTH_SHORT).show();

                        } else {

                            try {
                                Picasso
                                        .with(DetailActivity.this)
                                        .load(json_post.domain_url +json_object.optString("img",""))
                                        .into(item_img);

                                item_title.setText(json_object.optString("title","제목 없음"));
                                item_content.setText(json_object.optString("content","내용 없음"));
                                sh_count.setText(json_object.optString("share_count","0"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        swipe_refresh_layout.setRefreshing(false);
                    }
                });
            }
        }).start();
    }


    /**
     * Runs json_post.Share off the UI thread, then clears the flag on the UI thread and refreshes
     * so the new share count appears.
     */
    public void Share_Send() {
        share_boole = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                json_post.Share(_type,_index);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        share_boole = false;
                        onRefresh();
                    }
                });

            }
        }).start();
    }

    /**
     * Banner is built only without "InApp", so adView2 stays null for premium users; onDestroy
     * checks for that.
     */
    private void initAd() {
        if(preference.getBoolean("InApp", false)) {
            // skip ad part!

        } else {
            adContainerView2 = findViewById(R.id.ad_view_container2);
            // Create a new ad view.
            adView2 = new AdView(this);
            adView2.setAdUnitId(getString(R.string.list2_banner_id));

            adContainerView2.addView(adView2);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Get the adaptive ad size.
            AdSize adSize = getAdSize();

            // Set the adaptive ad size on the ad view.
            adView2.setAdSize(adSize);

            // Start loading the ad in the background.
            adView2.loadAd(adRequest);
        }
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner: 1080px at density 2.625
     * gives 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Return the adaptive ad size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onDestroy() {
        if (adView2 != null) adView2.destroy();
        // Cleared only if it still points here, so a newer instance that has already replaced it
        // keeps its reference.
        if (mContext == this) mContext = null;
        super.onDestroy();
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lets onRequestPermissionsResult recognise the answer to this request.
     */
    private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 1001;

    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                        NOTIFICATION_PERMISSION_REQUEST_CODE
                );
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, is logged as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("DetailActivity", "사용자가 알림 권한을 허용함");
            } else {
                Log.i("DetailActivity", "사용자가 알림 권한을 거부함");
            }
        }
    }
}
