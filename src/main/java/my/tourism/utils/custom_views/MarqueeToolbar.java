/*
 * Makes the toolbar's built-in title and subtitle text views scroll as a marquee. On a set call,
 * the toolbar reaches the private text view inside the appcompat Toolbar through reflection and
 * sets its ellipsize mode to marquee with unlimited repeats. Reflection is retried on later calls
 * until it succeeds once. After that, the superclass sets the text and the view is selected, which
 * starts the scroll. When a descendant TextView tagged custom_title exists, it receives the title
 * text instead and gets no marquee.
 */
package my.tourism.utils.custom_views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.Field;

/**
 * Toolbar that makes its title and subtitle scroll with a marquee effect
 */
public class MarqueeToolbar extends Toolbar {

    /**
     * Filled only by reflection; while still null, the start-scroll methods do nothing.
     */
    TextView titleView;
    TextView subtitleView;
    /**
     * Once true, reflection is not repeated; a false result leaves the next set call to try again.
     */
    boolean titleMarqueeReady = false;
    boolean subtitleMarqueeReady = false;

    public MarqueeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reflectively enabling marquee on the subtitle
     *
     * @return true if marquee was successfully enabled, false otherwise
     */
    private boolean enableSubtitleMarquee() {
        boolean success;

        try {
            // The name must match the private field in the appcompat Toolbar; if no such field
            // exists, NoSuchFieldException makes the method return false.
            Field f_mSubtitleTextView = Toolbar.class.getDeclaredField("mSubtitleTextView");
            f_mSubtitleTextView.setAccessible(true);

            // A null field value makes the next line throw NullPointerException, caught below, so
            // the method returns false and a later setSubtitle call retries.
            subtitleView = (TextView) f_mSubtitleTextView.get(this);
            subtitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 repeats the marquee without limit.
            subtitleView.setMarqueeRepeatLimit(-1);

            success = true;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            success = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            success = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Reflectively enabling marquee on the title
     *
     * @return true if marquee was successfully enabled, false otherwise
     */
    private boolean enableTitleMarquee() {
        boolean success;

        try {
            Field f_mTitleTextView = Toolbar.class.getDeclaredField("mTitleTextView");
            f_mTitleTextView.setAccessible(true);

            titleView = (TextView) f_mTitleTextView.get(this);
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);

            success = true;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            success = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            success = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Start scrolling the subtitle from the start to end
     */
    public void startSubtitleScroll() {
        if (subtitleView != null) {
            // A TextView runs its marquee only while selected or focused, so selecting it starts
            // the scroll without taking focus.
            subtitleView.setSelected(true);
        }
    }

    /**
     * Start scrolling the title from the start to end
     */
    public void startTitleScroll() {
        if (titleView != null) {
            titleView.setSelected(true);
        }
    }

    @Override
    public void setSubtitle(int resId) {
        if (!subtitleMarqueeReady) {
            subtitleMarqueeReady = enableSubtitleMarquee();
        }

        super.setSubtitle(resId);
        // Started after the superclass has set the text, and only if a subtitle view has been
        // found.
        startSubtitleScroll();
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        if (!subtitleMarqueeReady) {
            subtitleMarqueeReady = enableSubtitleMarquee();
        }

        super.setSubtitle(subtitle);
        startSubtitleScroll();
    }

    @Override
    public void setTitle(int resId) {

        TextView title = ((TextView) findViewWithTag("custom_title"));

        if (title != null) {
            title.setText(resId);
        } else {
            if (!titleMarqueeReady) {
                titleMarqueeReady = enableTitleMarquee();
            }

            super.setTitle(resId);
            startTitleScroll();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView customTitle = ((TextView) findViewWithTag("custom_title"));

        if (customTitle != null) {
            customTitle.setText(title);
        } else {
            if (!titleMarqueeReady) {
                titleMarqueeReady = enableTitleMarquee();
            }
            super.setTitle(title);
            startTitleScroll();
        }
    }
}
