/*
 * Puts a fixed explanation of the ad-free subscription into activity_text's content_text; back_btn
 * only finishes the activity.
 */
package quaretor.momscast;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Tells what the ad-free subscription gives.
 */
public class PremiumGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same layout SettingActivity uses, so both screens rely on the content_text and
        // back_btn ids.
        setContentView(R.layout.activity_text);

        ((TextView) findViewById(R.id.content_text)).setText("광고 제거 구독\n\n구독하면 목록과 본문의 배너 광고, 시작할 때의 전면 광고가 모두 사라집니다.");
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
