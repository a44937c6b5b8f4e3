/*
 * Sets a bare ListView as the whole content, fetches the recommended-app list on a worker thread,
 * and posts the JSON back through mHandler before touching the list. Rows are rendered by
 * MainActivity's inner ArrayAdapterFinish, created on the instance held in MainActivity.mContext.
 */
package quaretor.momscast;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import org.json.JSONObject;

/**
 * Lists the recommended apps in recommend_app_item rows; a row's exit button closes this screen.
 */
public class MoreAppsActivity extends Activity {

    Handler mHandler = new Handler();
    JSON_POST json_post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(this);
        setContentView(list);
        json_post = new JSON_POST(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject object = json_post.RecommendAppList();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no response or no "List" array the list never gets an adapter and
                        // stays empty.
                        if (object != null && object.optJSONArray("List") != null) {
                            list.setAdapter(((MainActivity) MainActivity.mContext).new ArrayAdapterFinish(MoreAppsActivity.this, object.optJSONArray("List")));
                        }
                    }
                });
            }
        }).start();
    }
}
