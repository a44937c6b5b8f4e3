/*
 * Sends HTTP form POSTs to the board server's app scripts and parses the JSON replies. It also
 * manages a progress dialog and a network-error alert tied to the owning Activity. The constructor
 * fixes base_url; each request method builds UTF-8 form parameters and posts them to one script
 * under base_url. The four JSON methods return the parsed body or, on any exception, null after
 * queueing TimeoutDialog. The requests block on network I/O, so they must run off the main thread,
 * while every dialog step is posted through mHandler.
 */
package quaretor.momscast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JSON_POST {
    public String domain_url;
    public String base_url;
    /**
     * Shared progress dialog: null until LoadDialog_start creates it, and set back to null by
     * LoadDialog_stop once it is dismissed.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Bound to the looper of the thread that creates this object. Dialogs must be shown on the
     * main thread, so JSON_POST has to be constructed there, as FirebaseDialogActivity.onCreate
     * does.
     */
    private Handler mHandler = new Handler();
    Activity mActivity;
    /**
     * One client shared by Share, List, ListDetail, RecommendAppList and NoViewCount; AppPushSet
     * creates and shuts down its own client instead.
     */
    HttpClient client;

    public JSON_POST(Activity activity) {
        mActivity = activity;
        client = new DefaultHttpClient();

        // -Dboard.server points the app at another board server, such as the stand-in in stubs/
        domain_url = System.getProperty("board.server", "http://board-server.example") + "/jp21/";
        // Example: with board.server set to a host H, List posts to H/jp21/app/list.php, and every
        // script name below is appended to base_url in the same way.
        base_url = domain_url + "app/";
    }
    // 푸시 토큰 전송 공통
    public void AppPushSet() {
        // Sends ANDROID_ID, the stored push token and the package name. The response is discarded
        // and any failure is only printed, with no alert shown.
        try{
            HttpClient client = new DefaultHttpClient();
            String postURL = base_url + "push_set.php";
            HttpPost post = new HttpPost(postURL);
            SharedPreferences preference = mActivity.getSharedPreferences("PUSH", Activity.MODE_PRIVATE);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String device_id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            Log.i("-------", "onRegistered: device_id=" + device_id);

            params.add(new BasicNameValuePair( "device_id", device_id ));
            // Reads the token from the PUSH preferences under registrationId. If no token was ever
            // saved, the fixed fallback text is sent instead.
            params.add(new BasicNameValuePair("push_id", preference.getString("registrationId", "no_registrationId")));
            params.add(new BasicNameValuePair( "package", "quaretor.momscast" ));

            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,HTTP.UTF_8);
            post.setEntity(ent);

            HttpResponse responsePOST = client.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            // The body is consumed before the connection manager is shut down, which releases the
            // connection of this short-lived client.
            EntityUtils.consume(resEntity);
            client.getConnectionManager().shutdown();

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 공유 전송 공통
    public void Share(String type, String index) {
        // Fire-and-forget request: the method returns nothing, and every exception is swallowed
        // without a log or an alert.
        try{
            String postURL = base_url + "share_send.php";
            HttpPost post = new HttpPost(postURL);

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // 본문 파라메터
            params.add(new BasicNameValuePair( "type", type ));
            params.add(new BasicNameValuePair( "board_index", index ));

            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,HTTP.UTF_8);
            post.setEntity(ent);

            // These settings change the shared client itself, so they stay in force for every
            // later request. The 50000 ms values allow 50 seconds to connect and 50 seconds
            // between reads.
            HttpParams httpParameters = client.getParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
            HttpConnectionParams.setSoTimeout(httpParameters, 50000);

            // 응답을 다 읽어야 연결이 풀려 같은 client로 다음 요청을 보낼 수 있다
            EntityUtils.consume(client.execute(post).getEntity());

        }catch (Exception e) {
        }
    }

    // 게시물 종류와 페이지를 넘겨주고 서버에서 목록을 가져오는 함수 공통
    public JSONObject List(String type, int page) {
        // Callers must check for null. A body that is not valid JSON throws JSONException, which
        // takes the same null-plus-alert path as a network failure.
        JSONObject jsonObj;
        try{
            String postURL = base_url + "list.php";
            HttpPost post = new HttpPost(postURL);

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair( "type", type ));
            params.add(new BasicNameValuePair( "page", String.valueOf(page) ));

            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,HTTP.UTF_8);
            post.setEntity(ent);

            HttpParams httpParameters = client.getParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
            HttpConnectionParams.setSoTimeout(httpParameters, 50000);

            HttpResponse responsePOST = client.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            // toString reads the whole body, which also releases the connection so the shared
            // client can send its next request.
            String resData = EntityUtils.toString(resEntity);
            JSONObject responseJSON = new JSONObject(resData);
            return responseJSON;

        }catch (Exception e) {
            jsonObj = null;
            Log.i("JSON_POST", "Exception : "+e.getMessage());
            TimeoutDialog();
        }

        return jsonObj;

    }
    // 서버에 게시물의 인덱스를 넘겨주고 서버에서 정보를 가져오는 함수 공통
    public JSONObject ListDetail(String type, String index) {
        JSONObject jsonObj;
        try{
            String postURL = base_url + "list_detail.php";

            HttpPost post = new HttpPost(postURL);
            // Unlike List, the detail request also sends this device's ANDROID_ID along with type
            // and index.
            String device_id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair( "type", type ));
            params.add(new BasicNameValuePair( "index", index ));
            params.add(new BasicNameValuePair( "device_id", device_id ));

            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,HTTP.UTF_8);
            post.setEntity(ent);

            HttpParams httpParameters = client.getParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
            HttpConnectionParams.setSoTimeout(httpParameters, 50000);

            HttpResponse responsePOST = client.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            String resData = EntityUtils.toString(resEntity);
            JSONObject responseJSON = new JSONObject(resData);
            return responseJSON;

        }catch (Exception e) {
            jsonObj = null;
            Log.i("JSON_POST", "Exception : "+e.getMessage());
            TimeoutDialog();
        }

        return jsonObj;

    }

    // 추천앱 정보를 가져온다.
    public JSONObject RecommendAppList() {
        JSONObject jsonObj;
        try{
            String postURL = base_url + "recommend_app_list2.php";
            // Posts an empty form; the script is selected only by its URL.
            HttpPost post = new HttpPost(postURL);

            List<NameValuePair> params = new ArrayList<NameValuePair>();


            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,HTTP.UTF_8);
            post.setEntity(ent);

            HttpParams httpParameters = client.getParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
            HttpConnectionParams.setSoTimeout(httpParameters, 50000);

            HttpResponse responsePOST = client.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            String resData = EntityUtils.toString(resEntity);
            JSONObject responseJSON = new JSONObject(resData);
            return responseJSON;

        }catch (Exception e) {
            jsonObj = null;
            Log.i("JSON_POST", "Exception : "+e.getMessage());
            TimeoutDialog();
        }

        return jsonObj;

    }

    // word, prayer 값을 넘겨주고 noview_count 결과를 가져온다.
    public JSONObject NoViewCount(String word, String prayer) {
        JSONObject jsonObj;
        try{
            String postURL = base_url + "noview_count.php";
            // Sends word and prayer as form fields and returns the parsed JSON reply, or null on
            // failure.
            HttpPost post = new HttpPost(postURL);

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair( "word", word ));
            params.add(new BasicNameValuePair( "prayer", prayer ));

            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,HTTP.UTF_8);
            post.setEntity(ent);

            HttpParams httpParameters = client.getParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
            HttpConnectionParams.setSoTimeout(httpParameters, 50000);

            HttpResponse responsePOST = client.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            String resData = EntityUtils.toString(resEntity);
            JSONObject responseJSON = new JSONObject(resData);
            return responseJSON;


        }catch (Exception e) {
            jsonObj = null;
            Log.i("JSON_POST", "Exception : "+e.getMessage());
            TimeoutDialog();
        }

        return jsonObj;

    }

    /**
     * Every branch shows the same alert on the Handler's thread. Only when the progress dialog is
     * showing is the alert delayed by 250 ms, so a LoadDialog_stop queued on the same Handler in
     * that time can dismiss the progress dialog before the alert appears.
     */
    public void TimeoutDialog() {

        if(mProgressDialog != null){

            if(mProgressDialog.isShowing()) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {

                        // Skips the alert when the Activity is finishing, because a dialog cannot
                        // be attached to a window that is going away.
                        if(mActivity.isFinishing()) return;

                        new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT )
                                .setMessage("네크워크 상황이 좋지 않습니다.\n잠시후 다시 시도해 주세요.")
                                .setPositiveButton("확인", null)
                                .show();

                    }
                }, 250);

            }else {

                mHandler.post(new Runnable() {
                    public void run() {

                        if(mActivity.isFinishing()) return;

                        new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT )
                                .setMessage("네크워크 상황이 좋지 않습니다.\n잠시후 다시 시도해 주세요.")
                                .setPositiveButton("확인", null)
                                .show();
                    }
                });
            }
        }else {

            mHandler.post(new Runnable() {
                public void run() {

                    if(mActivity.isFinishing()) return;

                    new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT )
                            .setMessage("네크워크 상황이 좋지 않습니다.\n잠시후 다시 시도해 주세요.")
                            .setPositiveButton("확인", null)
                            .show();
                }
            });
        }
    }

    /**
     * Creates the dialog on first use with the message mg; later calls reuse it without changing
     * the message. It calls show directly, so it must run on the main thread.
     */
    public void LoadDialog_start(String mg) {

        if(mProgressDialog == null) {
            ContextThemeWrapper themedContext;
            themedContext = new ContextThemeWrapper( mActivity, android.R.style.Theme_Holo_Light_Dialog );
            mProgressDialog = new ProgressDialog(themedContext);
            mProgressDialog.setMessage(mg);
            mProgressDialog.setCanceledOnTouchOutside(false);

            // If the Activity is finishing, the dialog is built but not shown. It stays
            // referenced, because LoadDialog_stop clears the reference only when the dialog is
            // showing.
            if (mActivity.isFinishing()) return;
            mProgressDialog.show();
        }else {
            if (mActivity.isFinishing()) return;
            mProgressDialog.show();
        }

    }
    public void LoadDialog_stop() {

        // Posted to the Handler, so it may be called from a worker thread. It runs after any alert
        // runnable that was queued earlier without a delay.
        mHandler.post(new Runnable() {
            public void run() {
                try {


                    if(mProgressDialog == null) return;

                    if(mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Reports whether the shared progress dialog exists and is currently on screen.
     */
    public boolean isLoadDialog() {

        if(mProgressDialog == null) return false;

        return mProgressDialog.isShowing();
    }


}
