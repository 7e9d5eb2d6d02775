/*
 * Wraps a plain three-page PagerAdapter in InfinitePagerAdapter bound to a real ViewPager. It then
 * steps forward with goToNext, checking that the real index wraps from the last page to the first.
 * It also checks that getItemPosition maps a page object to the pager's current position, or to
 * POSITION_NONE for an unknown view.
 */
package my.tourism.ui.main_screen.pager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;

/** The main screen's pager loops: after the last page comes the first, and pages keep their real positions. */
@RunWith(RobolectricTestRunner.class)
public class InfinitePagerAdapterTest {

    /**
     * Page objects are the views themselves, so isViewFromObject is identity and getItemPosition
     * is the list index, or POSITION_NONE for a view this adapter never made.
     */
    static class Pages extends PagerAdapter {
        final List<View> views = new ArrayList<>();

        Pages(Activity activity, int count) {
            for (int i = 0; i < count; i++) {
                views.add(new View(activity));
            }
        }

        @Override public int getCount() { return views.size(); }
        @Override public boolean isViewFromObject(View view, Object obj) { return view == obj; }
        @Override public Object instantiateItem(ViewGroup container, int position) {
            // The same View instance is added on every call, and a view can have only one parent.
            // Its destroyItem must therefore run before the same position is instantiated again,
            // or addView throws.
            container.addView(views.get(position));
            return views.get(position);
        }
        @Override public void destroyItem(ViewGroup container, int position, Object obj) { container.removeView((View) obj); }
        @Override public int getItemPosition(Object obj) { return views.contains(obj) ? views.indexOf(obj) : POSITION_NONE; }
    }

    @Test
    public void nextFromTheLastPageLoopsToTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The pager is placed in a set-up activity's content so it has a window and can
        // instantiate pages.
        activity.setContentView(pager);
        Pages pages = new Pages(activity, 3);
        // The third parameter is a Kotlin function, so a Java lambda must return Unit.INSTANCE
        // explicitly.
        InfinitePagerAdapter adapter = new InfinitePagerAdapter(pages, pager, () -> Unit.INSTANCE);
        assertEquals(0, adapter.getRealCurrentItem());
        List<Integer> seen = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            adapter.goToNext();
            seen.add(adapter.getRealCurrentItem());
        }
        // Starting at page 0 of 3, four steps give 1, 2, then a wrap to 0, then 1.
        assertEquals(List.of(1, 2, 0, 1), seen);
        // a page object maps to the pager position of its real page
        assertEquals(pager.getCurrentItem(), adapter.getItemPosition(pages.views.get(1)));
        assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(new View(activity)));
    }
}
