/*
 * Exercises DetailActivity against the board server data: opening a row from the main list,
 * refreshing, retrying when the server is unreachable, sharing, returning a result on back, and
 * the share count's text shrinking. detail builds the activity straight from an index and type;
 * openedFrom builds it from the next intent the given activity started.
 */
package quaretor.momscast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppRun {

    static DetailActivity detail(String index, String type) {
        Intent intent = new Intent().putExtra("index", index).putExtra("type", type);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    static DetailActivity openedFrom(Activity from) {
        return Robolectric.buildActivity(DetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void tappingARowShowsItsItem() {
        MainActivity main = startFromLauncher();
        // Position 2 of the first page, whose "index" in the data is 10, as the assertions below
        // expect.
        main.word_view.performItemClick(null, 2, 2);
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals("10", intent.getStringExtra("index"));
        assertEquals("W", intent.getStringExtra("type"));

        DetailActivity detail = openedFrom(main);
        waitFor(() -> detail.item_title.getText().toString().equals("두려워하지 말라"));
        assertEquals("말씀", ((android.widget.TextView) detail.findViewById(R.id.title_text)).getText().toString());
        assertEquals("두려워하지 말라 내가 너와 함께 함이라", detail.item_content.getText().toString());
        waitFor(() -> detail.item_img.getDrawable() != null);
    }

    @Test
    public void refreshLoadsTheItemAgain() {
        DetailActivity detail = detail("1", "P");
        waitFor(() -> detail.sh_count.getText().length() > 0);
        int count = Integer.parseInt(detail.sh_count.getText().toString());
        // Shares item P/1 directly through the server so the stored count is one above the one on
        // screen; only a real reload can show count + 1.
        new JSON_POST(detail).Share("P", "1");

        // Sets the spinner as a pull gesture would, so the wait below sees onRefresh clear it once
        // the reload finishes.
        detail.swipe_refresh_layout.setRefreshing(true);
        detail.onRefresh();
        waitFor(() -> !detail.swipe_refresh_layout.isRefreshing());
        assertEquals(String.valueOf(count + 1), detail.sh_count.getText().toString());
    }

    @Test
    public void unreachableServerIsTriedThreeTimes() {
        String server = System.getProperty("board.server");
        // An unreachable local port makes every request fail; the finally block restores the
        // property for later tests.
        System.setProperty("board.server", "http://127.0.0.1:1");
        try {
            detail("1", "W");
            waitFor(() -> "데이터를 불러오지 못했습니다. 새로고침 하세요.".equals(ShadowToast.getTextOfLatestToast()));
            // ProgressDialog is itself an AlertDialog subclass, so it is excluded and only the
            // three failure dialogs are counted.
            waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)).count() == 3);
        } finally {
            System.setProperty("board.server", server);
        }
    }

    @Test
    public void shareOpensAChooserAndRaisesTheCount() {
        DetailActivity detail = detail("9", "W");
        waitFor(() -> detail.sh_count.getText().length() > 0);
        int count = Integer.parseInt(detail.sh_count.getText().toString());

        detail.sh_btn.performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("여호와는 나의 목자시니"));
        // The shared text carries the item's view.php link with idx and type as query parameters.
        assertTrue(text.contains("view.php?idx=9&type=W"));
        waitFor(() -> detail.sh_count.getText().toString().equals(String.valueOf(count + 1)));
    }

    @Test
    public void backReturnsTheItemAndHidesTheMainLoading() {
        // A start intent with board_type and board_index makes MainActivity open item 12 at once;
        // openedFrom builds that activity.
        MainActivity main = start(new Intent().putExtra("board_type", "W").putExtra("board_index", "12"));
        DetailActivity detail = openedFrom(main);
        waitFor(() -> detail.loading_layout.getVisibility() == View.GONE);
        // Main's loading overlay stays up while the opened item is showing and is hidden only by
        // the back press below.
        assertEquals(View.VISIBLE, main.loading_layout.getVisibility());

        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("12", shadowOf(detail).getResultIntent().getStringExtra("index"));
        assertEquals("W", shadowOf(detail).getResultIntent().getStringExtra("type"));
        assertEquals(View.GONE, main.loading_layout.getVisibility());
    }

    /**
     * Native graphics mode gives real text measurement, which the size assertions depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareCountShrinksToFitButNotBelowItsFloor() {
        CustomTextView sh_count = detail("1", "W").sh_count;
        float max = sh_count.getMaxTextSize();
        // Measures at the view's own fixed layout width, so the text must fit that width.
        int width = View.MeasureSpec.makeMeasureSpec(sh_count.getLayoutParams().width, View.MeasureSpec.EXACTLY);

        sh_count.setText("12345");
        sh_count.measure(width, View.MeasureSpec.UNSPECIFIED);
        assertTrue(sh_count.getTextSize() < max);
        assertTrue(sh_count.getTextSize() > sh_count.getMinTextSize());

        // 200 characters cannot fit, so the size stops at exactly getMinTextSize.
        sh_count.setText("1234567890".repeat(20));
        sh_count.measure(width, View.MeasureSpec.UNSPECIFIED);
        assertEquals(sh_count.getMinTextSize(), sh_count.getTextSize(), 0);
    }
}
