/*
 * Reads the version name from the package manager and the "InApp" flag from the private "InApp"
 * preferences, writes both into content_text, and lets back_btn finish the screen.
 */
package quaretor.momscast;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the app's version and whether ads are removed.
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        // If the package lookup fails, version stays empty and the text is still shown.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The flag defaults to false, so a device that never stored it shows ads as not removed.
        boolean inapp = getSharedPreferences("InApp", Activity.MODE_PRIVATE).getBoolean("InApp", false);

        ((TextView) findViewById(R.id.content_text)).setText("버전 " + version + "\n광고 제거: " + (inapp ? "사용 중" : "사용 안 함"));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
