package quaretor.momscast;

import android.content.Context;

/**
 * MainActivity's list of board type "P".
 */
public class PrayerLayout extends WordLayout {

    public PrayerLayout(Context context) {
        super(context, "P");
    }
}
