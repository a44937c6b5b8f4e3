package quaretor.momscast;

import org.json.JSONArray;
import org.junit.Test;

/**
 * The app's start (see README.md): the launcher activity up to the main screen, whose word list
 * this prints.
 */
public class Start extends AppRun {

    @Test
    public void start() {
        MainActivity main = startFromLauncher();
        JSONArray rows = main.word_view.json_array;
        System.out.println("Main screen, " + main.getString(R.string.cate1_title) + " list:");
        for (int i = 0; i < rows.length(); i++) {
            System.out.println("  " + rows.optJSONObject(i).optString("title"));
        }
    }
}
