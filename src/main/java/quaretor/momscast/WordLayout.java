/*
 * A full-size ListView that pages through one board type's rows: LoadPage fetches a page on a
 * worker thread, posts the result to the main looper, appends the rows to json_array and refreshes
 * the adapter, whose getView asks for page + 1 whenever it draws the last row. The loading and
 * last_page flags gate LoadPage so one request runs at a time and paging stops after an empty
 * page; InitView clears both and restarts at page 1. A row tap hands the row's "index" and this
 * list's type to MainActivity.DetailView, so the context must be a MainActivity.
 */
package quaretor.momscast;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MainActivity's list of board type "W". Pages come from list.php; reaching the last row appends
 * the next page until a page comes back with no rows.
 */
public class WordLayout extends ListView {

    /**
     * Rows in load order; the adapter reads this field directly, and InitView replaces it with a
     * new array instead of clearing it.
     */
    public JSONArray json_array = new JSONArray();
    JSON_POST json_post;
    String type;
    /**
     * Number of the last page that returned rows; it is set only on success, so a failed request
     * leaves it unchanged and the next draw of the last row retries the same page.
     */
    int page;
    boolean loading = false, last_page = false;
    /**
     * Bound to the main looper so results are applied on the UI thread whichever thread builds the
     * view.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    BaseAdapter adapter;

    public WordLayout(Context context) {
        this(context, "W");
    }

    WordLayout(Context context, String type) {
        super(context);
        this.type = type;
        // The context must be an Activity, because JSON_POST is built from one.
        json_post = new JSON_POST((Activity) context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return json_array.length();
            }

            @Override
            public Object getItem(int index) {
                return json_array.optJSONObject(index);
            }

            @Override
            public long getItemId(int index) {
                return index;
            }

            @Override
            public View getView(int index, View v, ViewGroup parent) {
                if (v == null)
                    v = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);

                JSONObject item = json_array.optJSONObject(index);
                ((TextView) v.findViewById(R.id.item_title)).setText(item.optString("title"));
                Picasso.with(getContext()).load(json_post.domain_url + item.optString("img")).into((ImageView) v.findViewById(R.id.item_img));

                // 마지막 줄이 보이면 다음 페이지를 붙인다
                if (index == json_array.length() - 1) {
                    LoadPage(page + 1);
                }
                return v;
            }
        };
        setAdapter(adapter);

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity) getContext()).DetailView(json_array.optJSONObject(position).optString("index"), WordLayout.this.type, false);
            }
        });
    }

    // 1페이지부터 다시 불러온다
    public void InitView() {
        json_array = new JSONArray();
        last_page = false;
        loading = false;
        adapter.notifyDataSetChanged();
        LoadPage(1);
    }

    void LoadPage(final int next_page) {
        if (loading || last_page) return;
        loading = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject object = json_post.List(type, next_page);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        // A failed request (null) only clears loading, leaving last_page false so
                        // the next draw of the last row tries again.
                        if (object == null) return;

                        JSONArray rows = object.optJSONArray("List");
                        if (rows == null || rows.length() == 0) {
                            last_page = true;
                            return;
                        }
                        page = next_page;
                        // Example: 10 rows then a page of 2 give 12 rows and page 2; a following
                        // empty page sets last_page and the count stays 12.
                        for (int i = 0; i < rows.length(); i++) {
                            json_array.put(rows.opt(i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
