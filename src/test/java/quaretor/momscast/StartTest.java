package quaretor.momscast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

public class StartTest extends AppRun {

    @Test
    public void unpaidStartShowsTheWordList() {
        MainActivity main = startFromLauncher();
        assertFalse(main.getSharedPreferences("InApp", 0).getBoolean("InApp", true));
        assertEquals("사랑은 오래 참고", main.word_view.json_array.optJSONObject(0).optString("title"));
        assertEquals(View.VISIBLE, main.ad_block_btn.getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void purchaseRemovesAds() throws Exception {
        Field field = BillingClient.class.getDeclaredField("purchases");
        field.setAccessible(true);
        List<Purchase> held = (List<Purchase>) field.get(null);
        held.add(new Purchase("{\"productIds\":[\"ad_remove_all_1\"]}", ""));
        try {
            MainActivity main = startFromLauncher();
            assertTrue(main.getSharedPreferences("InApp", 0).getBoolean("InApp", false));
            assertEquals(View.GONE, main.ad_block_btn.getVisibility());
        } finally {
            held.clear();
        }
    }
}
