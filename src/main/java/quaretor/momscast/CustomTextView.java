/*
 * Keeps the text on one line within the view's width by shrinking its pixel size in 1px steps,
 * from the size the view had when it was built down to a floor of 1dp in pixels. The fitting
 * routine runs again whenever the text changes, the width changes or the view is measured, and
 * each run starts over from the maximum size.
 */
package quaretor.momscast;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends androidx.appcompat.widget.AppCompatTextView {
    private float minTextSize, maxTextSize;

    public CustomTextView(Context context) {
        super(context);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // getTextSize() is in pixels, so both bounds and every setTextSize call below use
        // COMPLEX_UNIT_PX.
        maxTextSize = getTextSize();
        minTextSize = convertToPx(1);
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 1dp gives 2.75 + 0.5 = 3.25, truncated to 3.
     */
    public int convertToPx(int nDP) {
        final float conversionScale = getResources().getDisplayMetrics().density;
        return (int) ((nDP * conversionScale) + 0.5f);
    }

    private void refitText(String text, int textWidth) {
        // Before layout the width is 0, so calls made during construction change nothing.
        if (textWidth > 0) {
            int availableWidth = textWidth - getPaddingLeft() - getPaddingRight();
            float trySize = maxTextSize;

            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
            // Example: max 40px with text too wide at 40 and 39 but fitting at 38 sets 39, then
            // 38, and stops there. If the text is too wide even at the floor, the size is clamped
            // to the minimum.
            while ((trySize > minTextSize) && (getPaint().measureText(text) > availableWidth)) {
                trySize -= 1;
                if (trySize <= minTextSize) {
                    trySize = minTextSize;
                    break;
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        refitText(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        refitText(this.getText().toString(), parentWidth);
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
    }
}
