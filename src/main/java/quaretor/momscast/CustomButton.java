package quaretor.momscast;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The button the layouts use, beside CustomTextView.
 */
public class CustomButton extends androidx.appcompat.widget.AppCompatButton {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
