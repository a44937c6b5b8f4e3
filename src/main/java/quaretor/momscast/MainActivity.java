/*
 * Hosts two switchable lists, a word list and a prayer list, inside one container, and sends
 * notification or share launches straight to a detail screen. On create it sets up analytics and
 * OneSignal push, then reads the "InApp" preference, which decides whether ads load and whether
 * the premium button shows. When ads are on, an adaptive collapsible banner and an interstitial
 * load, and the interstitial's load result hides the loading overlay. The FCM token is fetched and
 * posted to a push server on background threads. Back press fetches a recommended-app list and
 * shows it in a dialog whose exit button closes the activity.
 */
package quaretor.momscast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * App id handed to OneSignal.initWithContext in onCreate.
	 */
	private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
	CustomButton	setting_btn;
	CustomButton	more_apps_btn;
	CustomButton	tab_01;
	CustomButton	tab_02;
	CustomButton	ad_block_btn;
	WordLayout word_view;
	PrayerLayout prayer_view;
	LinearLayout	main_view;
	/**
	 * Set in both onCreate and onRestart; DetailView requires it to be non-null before showing the
	 * interstitial.
	 */
	public static Context mContext;
	RelativeLayout loading_layout;

	private FirebaseAnalytics mFirebaseAnalytics;
	
	JSON_POST	json_post;
	
	/**
	 * 0 selects the word tab and 1 the prayer tab; set by tab clicks and by the launch type, then
	 * passed to onSetTab and onDataSet.
	 */
	int	page = 0;
	/**
	 * Built with the no-argument constructor during activity construction on the main thread, so
	 * it is bound to the main looper; background threads use it to post UI work, and it also
	 * schedules token retries.
	 */
	Handler mHandler = new Handler();

	SharedPreferences	preference;
	
	// 전면광고
	private InterstitialAd mInterstitialAd;

	// 배너 광고
	private AdView adView;
	private FrameLayout adContainerView;

	/**
	 * Makes sure the interstitial is offered at most once per activity instance, on the first
	 * DetailView call that is not a launch-time one.
	 */
	boolean	app_first_start = true;

	/**
	 * Broadcasts a badge count of zero to launchers listening for this action, so the icon badge
	 * clears on each return; FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get it
	 * too.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		mContext = this;
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", 0);
		intent.putExtra("badge_count_package_name", "quaretor.momscast");
		intent.putExtra("badge_count_class_name", "quaretor.momscast.LoadingActivity");
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		// adView stays null when initAd never ran, which happens when the "InApp" flag is true.
		if (adView != null) adView.destroy();
		super.onDestroy();
	}

	/**
	 * True when the launch intent carries a non-empty board_index; initAd then skips the
	 * interstitial load, because the detail screen opens right away.
	 */
	boolean	push_share_open = false;
	LinearLayout	banner1_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mContext = this;

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

		// Enable verbose OneSignal logging to debug issues if needed.
		OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);

		OneSignal.initWithContext(this, ONESIGNAL_APP_ID);

		// Android 13 (TIRAMISU) and later need a runtime notification permission; the callback
		// only logs the user's choice.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			OneSignal.getNotifications().requestPermission(true, Continue.with(r -> {
				if (r.isSuccess()) {
					if (r.getData()) {
						Log.i("OneSignal", "사용자가 알림 권한을 허용함");
					} else {
						Log.i("OneSignal", "사용자가 알림 권한을 거부함");
					}
				}
			}));
		}

		String board_index = getIntent().getStringExtra("board_index");
		if(board_index == null || board_index.isEmpty())
			push_share_open = false;
		else
			push_share_open = true;
		
		preference = getSharedPreferences("InApp", Activity.MODE_PRIVATE);
		mContext = this;
		json_post = new JSON_POST(this);
		
		setting_btn = findViewById(R.id.setting_btn);
		more_apps_btn = findViewById(R.id.more_apps_btn);
		tab_01 = findViewById(R.id.tab_01);
		tab_02 = findViewById(R.id.tab_02);
		
		setting_btn.setOnClickListener(this);
		more_apps_btn.setOnClickListener(this);
		tab_01.setOnClickListener(this);
		tab_02.setOnClickListener(this);

		ad_block_btn = findViewById(R.id.ad_block_btn);
		ad_block_btn.setOnClickListener(this);

		loading_layout = findViewById(R.id.loading_layout);
		main_view = findViewById(R.id.main_view);

		word_view = new WordLayout(this);
		prayer_view = new PrayerLayout(this);

		if (preference.getBoolean("InApp", false) == false) {
			ad_block_btn.setVisibility(View.VISIBLE);
		} else {
			ad_block_btn.setVisibility(View.GONE);
		}

		
		// "W" or "P" selects the matching tab and list and opens that board_index in DetailView
		// with first set to true. With first set, no interstitial is attempted and app_first_start
		// stays true.
		String type = getIntent().getStringExtra("board_type");
		if( type != null && type.length() != 0 ){
			if( type.equals("W") ) {
				page = 0;
				onSetTab(0);
				RemoveRootLayout();
				main_view.addView(word_view);
				word_view.InitView();
				DetailView( getIntent().getStringExtra("board_index"), "W", true);
			}
			else if( type.equals("P") ) {
				page = 1;
				onSetTab(1);
				RemoveRootLayout();
				main_view.addView(prayer_view);
				prayer_view.InitView();
				DetailView( getIntent().getStringExtra("board_index"), "P", true);
			}
		}
		else {
			main_view.addView(word_view);
			word_view.InitView();
		}
		
		// Runs on every create, so the server receives the current token and purchase flag each
		// time the activity starts.
		SetPushTokenPost();
		
		checkSubscriptionStatus();

		// Ads are initialized only for non-purchasers; for purchasers, checkSubscriptionStatus
		// instead hides the overlay on a timer.
		if(!preference.getBoolean("InApp", false)) {
			initAd();
		}
	}


	/**
	 * With 3, an empty token leads to at most 3 extra fetches 500 ms apart, 4 in total. retryCount
	 * is shared across those attempts and reset to 0 once a token arrives.
	 */
	private static final int MAX_RETRY_COUNT = 3;
	private int retryCount = 0;

	/**
	 * When purchased, no ad callback will ever hide the loading overlay, so it is hidden here
	 * after 1500 ms. Otherwise the overlay waits for onAdLoad's callbacks or hideLoadingLayout.
	 */
	private void	checkSubscriptionStatus() {

		if (preference.getBoolean("InApp", false) == true) {
			ad_block_btn.setVisibility(View.GONE);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					loading_layout.setVisibility(View.GONE);
				}
			}, 1500);

		} else {
			ad_block_btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The banner is added to its container before getAdSize runs. The "collapsible" extra set to
	 * "bottom" asks AdMob for a collapsible banner anchored at the bottom edge.
	 */
	private void initAd() {

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		adContainerView = findViewById(R.id.ad_view_container);
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.list_banner_id));

		adContainerView.addView(adView);
		// Kept invisible until onAdLoad's callback or hideLoadingLayout reveals it, so the banner
		// never shows through the loading overlay.
		adContainerView.setVisibility(View.INVISIBLE);

		Bundle extras = new Bundle();
		extras.putString("collapsible", "bottom");

		AdRequest adRequest =
				new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.build();

		AdSize adSize = getAdSize();
		adView.setAdSize(adSize);
		adView.loadAd(adRequest);

		if(!push_share_open) {
			onAdLoad();
		}
	}



	/**
	 * Both the loaded and failed callbacks hide the overlay and show the banner container, so the
	 * screen unblocks whichever way the load ends. A loaded ad is kept in mInterstitialAd for
	 * DetailView to show once.
	 */
	public void onAdLoad() {

		if( preference.getBoolean("InApp", false) ) {
			loading_layout.setVisibility(View.GONE);
			return;
		}
		
		// Cleared first so DetailView cannot show an older ad while this load is pending.
		mInterstitialAd = null;
	    AdRequest adRequest = new AdRequest.Builder().build();
	    InterstitialAd.load(this, getResources().getString(R.string.start_banner_id), adRequest,
	        new InterstitialAdLoadCallback() {
	          @Override
	          public void onAdLoaded(InterstitialAd interstitialAd) {

	        	Log.i("--------", "onAdLoaded");

	            mInterstitialAd = interstitialAd;

                loading_layout.setVisibility(View.GONE);
                adContainerView.setVisibility(View.VISIBLE);

	          }

	          @Override
	          public void onAdFailedToLoad(LoadAdError loadAdError) {

	        	Log.i("--------", "onAdFailedToLoad");
	            mInterstitialAd = null;


                loading_layout.setVisibility(View.GONE);
                adContainerView.setVisibility(View.VISIBLE);

	          }
	      });


	}


	/**
	 * Converts the container width from pixels to dp by dividing by density, and the cast
	 * truncates. Example: a container not yet laid out has width 0, so on a 1080 px wide screen at
	 * density 2.75 this gives 1080 / 2.75 = 392.7, or 392 dp.
	 */
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;

		float adWidthPixels = adContainerView.getWidth();

		// If the ad hasn't been laid out, default to the full screen width.
		if (adWidthPixels == 0) {
			adWidthPixels = outMetrics.widthPixels;
		}

		int adWidth = (int) (adWidthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
	
	/**
	 * Tab clicks update page, swap the tab backgrounds and then swap the list, in that order; the
	 * other buttons open their own activities with slide animations.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) 
		{
		case R.id.setting_btn:
			startActivity(new Intent(MainActivity.this, SettingActivity.class));
			overridePendingTransition(R.anim.activity_in_l, R.anim.activity_no_change);
			break;
		case R.id.more_apps_btn:
			startActivity(new Intent(MainActivity.this, MoreAppsActivity.class));
			overridePendingTransition(R.anim.activity_in_r, R.anim.activity_no_change);
			break;
		case R.id.tab_01:
			page = 0;
			onSetTab(page);
			onDataSet(page);
			break;
		case R.id.tab_02:
			page = 1;
			onSetTab(page);
			onDataSet(page);
			break;
		case R.id.ad_block_btn:
			startActivity(new Intent(MainActivity.this, PremiumGuideActivity.class));
			break;
		}
	}
		
	/**
	 * Only 0 and 1 are handled; any other index leaves both backgrounds unchanged.
	 */
	public void	onSetTab( int index)
	{
		switch(index)
		{
		case 0:
			tab_01.setBackgroundResource(R.drawable.tab_01);
			tab_02.setBackgroundResource(R.drawable.tab_02_no);
			break;
		case 1:
			tab_01.setBackgroundResource(R.drawable.tab_01_no);
			tab_02.setBackgroundResource(R.drawable.tab_02);
			break;
		}
	}

	/**
	 * The same two view instances are reused, so a list keeps its loaded data across tab switches.
	 * InitView runs only while that list's json_array is still empty.
	 */
	public void	onDataSet( int index)
	{
		switch(index)
		{
		case 0:

			RemoveRootLayout();
			main_view.addView(word_view);

			if(	word_view.json_array.length() == 0 )
			{
				word_view.InitView();
			}

			break;
		case 1:

			RemoveRootLayout();
			main_view.addView(prayer_view);

			if(	prayer_view.json_array.length() == 0 )
			{
				prayer_view.InitView();
			}

			break;
		}
	}

	/**
	 * Unlike onDataSet, always calls InitView, so the chosen list reloads even when it already
	 * holds data.
	 */
	public void	onDataReSet( int index)
	{
		switch(index)
		{
		case 0:

			RemoveRootLayout();
			main_view.addView(word_view);
			word_view.InitView();

			break;
		case 1:

			RemoveRootLayout();
			main_view.addView(prayer_view);
			prayer_view.InitView();

			break;
		}
	}

	/**
	 * main_view holds at most one of the two lists. Clearing it first is required, because adding
	 * a view that already has a parent throws IllegalStateException.
	 */
	public void	RemoveRootLayout()
	{
		if(main_view.getChildCount() != 0 )
			main_view.removeAllViews();
	}
 
	/**
	 * Opens DetailActivity with request code 99999, passing the index, the type ("W" or "P") and
	 * whether this is the launch-time open.
	 */
	public void DetailView( String index, String type, boolean first ){

  		Intent intent = new Intent(MainActivity.this, DetailActivity.class);
  		intent.putExtra("index", index);
  		intent.putExtra("type", type);

  		intent.putExtra("start", first);

  		startActivityForResult(intent, 99999);

		overridePendingTransition(R.anim.activity_in_r, R.anim.activity_no_change);

		// app_first_start is cleared before the ad checks, so this one chance is used up even if
		// no interstitial has loaded yet.
		if( first == false && app_first_start == true )
		{

				app_first_start = false;

				// Shows the interstitial only while the app status is FOREGROUND.
				if( mInterstitialAd != null && mContext != null && Application.getAppStatus() == Application.AppStatus.FOREGROUND ) { // foreground 상태에서만 광고 표시

					mInterstitialAd.show(this);
					// Dropped right after showing, since an interstitial object is shown only
					// once.
					mInterstitialAd = null;
	        	}

		}

  	}
  	
	/**
	 * Never calls super, so back does not close the activity directly, and it is ignored while the
	 * loading overlay is up. The app list is fetched on a worker thread and the result is handled
	 * on the main thread through mHandler. A null result or a JSON error finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		
		if( loading_layout.getVisibility() == View.VISIBLE )
			return;
		
        json_post.LoadDialog_start("Loading..");

        new Thread( new Runnable() {
            @Override
            public void run() {
            	
            	
            	final JSONObject finish_object = json_post.RecommendAppList();
            	
            	mHandler.post( new Runnable() {

					@Override
					public void run() {
						
		            	json_post.LoadDialog_stop();
		            	            	
		            	try 
		            	{
		            		if( finish_object != null )
		            		{
			            		// The response must hold a "List" array whose items carry
			            		// "app_url" and "app_icon". A missing key falls into the
			            		// JSONException catch, and back then leaves the app.
			            		final JSONArray finish_array = finish_object.getJSONArray("List");

			            		ArrayAdapterFinish aa = new ArrayAdapterFinish(MainActivity.this, finish_array);
			            		
			            		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
								// Tapping a row outside its buttons opens that item's app_url with
								// ACTION_VIEW.
								builder.setAdapter(aa, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
					    	    		try
										{
						            		Intent intent = new Intent(Intent.ACTION_VIEW);
						            		intent .addCategory(Intent.CATEGORY_DEFAULT);
											intent.setData( Uri.parse(finish_array.getJSONObject(which).getString("app_url" )));
											startActivity(intent);
										}
										catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
								builder.show();                		
		            		}
		            		else
		            		{
		                        Log.w("MainActivity", "RecommendAppList returned null");
		                        finish();
		            		}
		            		
		    			} 
		            	catch (JSONException e) 
		            	{
		    				e.printStackTrace();
		    				finish();
		    			}
					}
            		
            	});
            	
            }
            
        }).start();
           
        
	}	
	
	/**
	 * Play services Task listeners run on the main thread by default, so the HTTP post is started
	 * on its own thread inside the listener. A failed task only logs and is not retried; only an
	 * empty token is retried.
	 */
	public	void 	SetPushTokenPost()
	{

		new Thread( new Runnable() {
		    @Override
		    public void run() {

				try {

					FirebaseMessaging.getInstance().getToken()
							.addOnCompleteListener(new OnCompleteListener<String>() {
								@Override
								public void onComplete(Task<String> task) {
									if (!task.isSuccessful()) {
										Log.w("TAG", "Fetching FCM registration token failed", task.getException());
										return;
									}

									final String registrationId = task.getResult();

									if( registrationId == null || registrationId.length() == 0 ) {
										if (retryCount < MAX_RETRY_COUNT) {
											retryCount++;
											mHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													SetPushTokenPost();
												}
											}, 500); // 0.5초 후 재시도
										} else {
											// 최대 재시도 횟수 초과
											Log.e("TAG", "FCM 토큰을 가져오지 못했습니다. (최대 재시도 초과)");
										}
									}else {

										retryCount = 0; // Reset retry count if token is successfully retrieved

										new Thread(new Runnable() {
											@Override
											public void run() {
												HttpClient client = new DefaultHttpClient();
												// The base URL comes from the "push.server" system
												// property, falling back to the given default. The
												// form fields are device_id, push_id, package,
												// version and inapp.
												HttpPost post = new HttpPost(System.getProperty("push.server", "https://push-server.example") + "/app/push_set.php");

												// The token is cached under "registrationId" in the
												// "PUSH" preferences; commit blocks, which is
												// acceptable on this worker thread.
												SharedPreferences pref = getSharedPreferences("PUSH", Activity.MODE_PRIVATE);
												SharedPreferences.Editor editor = pref.edit();
												editor.putString("registrationId", registrationId);
												editor.commit();

												List<NameValuePair> nameValues = new ArrayList<>();

												String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

												nameValues.add(new BasicNameValuePair("device_id", android_id));
												Log.i("Main_Activity", "onRegistered: registrationId received");
												Log.i("Main_Activity", "onRegistered: device_id=" + android_id);

												nameValues.add(new BasicNameValuePair("push_id", registrationId));
												nameValues.add(new BasicNameValuePair("package", "quaretor.momscast"));

												PackageInfo pi = null;
												try {
													pi = getPackageManager().getPackageInfo(getPackageName(), 0);
												} catch (PackageManager.NameNotFoundException e) {
													e.printStackTrace();
												}

												nameValues.add(new BasicNameValuePair("version", pi.versionName));

												SharedPreferences preferences = getSharedPreferences("InApp", Activity.MODE_PRIVATE);

												// Sends the same purchase flag that controls ads, as
												// the string "true" or "false".
												if (preferences.getBoolean("InApp", false) == true) {

													nameValues.add(new BasicNameValuePair("inapp", "true"));

												} else {

													nameValues.add(new BasicNameValuePair("inapp", "false"));
												}

												// IO and JSON failures are only printed, with no
												// retry.
												try {
													post.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));
													HttpResponse response = client.execute(post);
													HttpEntity entity = response.getEntity();
													JSONObject object = new JSONObject(EntityUtils.toString(entity));

												} catch (IOException e) {
													e.printStackTrace();
												} catch (JSONException e) {
													e.printStackTrace();
												}
												// Reached after success and after either caught
												// failure, so connections are released each time.
												client.getConnectionManager().shutdown();
											}
										}).start();
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * An inner class, so it can read json_post.domain_url and mFirebaseAnalytics from the
	 * enclosing activity. getItem returns the position, not the JSON item.
	 */
	public	class	ArrayAdapterFinish extends BaseAdapter
	{
		private Context context;
		private JSONArray finish_array;

		public ArrayAdapterFinish( Context context, JSONArray finish_array )
		{
			this.context = context;
			this.finish_array = finish_array;
		}
		
		@Override
		public int getCount()
		{
			return finish_array.length();
		}

		@Override
		public Object getItem(int index)
		{
			return index;
		}

		@Override
		public long getItemId(int index)
		{
			return index;
		}
        
        @Override
        public View getView(int index, View v, ViewGroup parent) 
        {

	        // Recycled rows are reused as they are, and the listeners below are set again on every
	        // bind, so a reused row never keeps an earlier row's URL.
	        if( v == null )
	        	v = LayoutInflater.from(context).inflate(R.layout.recommend_app_item, parent, false);
            
        	ImageView	app_icon = v.findViewById(R.id.app_icon);
        	Button		shortcut_btn = v.findViewById(R.id.btn_shortcut);
        	Button		exit_btn = v.findViewById(R.id.btn_exit);
        	
        	try 
    		{
        		final String url = finish_array.getJSONObject(index).getString("app_url");
        		
        		// The icon address is domain_url with the item's "app_icon" value appended.
        		Picasso.with(context).load(json_post.domain_url + finish_array.getJSONObject(index).getString("app_icon")).into(app_icon);
        		
        		View.OnClickListener listener = new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						
	            		Intent intent = new Intent(Intent.ACTION_VIEW);
	            		intent.setData( Uri.parse( url ));
	    				context.startActivity(intent);
	    				
	        		    Bundle bundle = new Bundle();
	        		    bundle.putString("app_url", url);
	        		    // Logs a "popup_click" event carrying the opened app_url.
	        		    mFirebaseAnalytics.logEvent("popup_click", bundle);
					}
        			
        		};
        		
        		shortcut_btn.setOnClickListener(listener);
        		app_icon.setOnClickListener(listener);
        		
        		// context is the MainActivity passed in from onBackPressed, so the exit button
        		// closes this activity.
        		exit_btn.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						
						((Activity) context).finish();
					}
        			
        		});
        		
    		} 
    		catch (JSONException e) 
    		{
    			e.printStackTrace();
    		}
            
            return v;
        } 
    }

	/**
	 * Public, and hides the overlay and reveals the banner container together, like onAdLoad's
	 * callbacks.
	 */
	public void hideLoadingLayout() {
		if (loading_layout != null) {
			loading_layout.setVisibility(View.GONE);
			adContainerView.setVisibility(View.VISIBLE);
		}
	}
	

}
