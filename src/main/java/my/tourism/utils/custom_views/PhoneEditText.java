/*
 * Phone-number input field that hands its text to a PhoneMaskWatcher built from a +9 (999)
 * 999-99-99 pattern with underscore placeholders, and sets the phone input type.
 */
package my.tourism.utils.custom_views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText customised for phone input
 */
public class PhoneEditText extends AppCompatEditText {
    private PhoneMaskWatcher maskWatcher;

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpMask();
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpMask();
    }

    private void setUpMask() {
        // The watcher attaches itself to this field in its constructor, so the mask applies as
        // soon as the view is built.
        maskWatcher = new PhoneMaskWatcher("+9 (999) 999-99-99", '_', this);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * Returns the entered characters without the mask's fixed symbols
     */
    public String getRawText() {
        // Gives an empty string while the text length differs from the pattern's.
        return maskWatcher.getRawValue();
    }

}
