package my.tourism;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import cloud.money.server.mining.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The resources that aapt linked reach Robolectric under the app's own R package. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildTest {
    @Test
    public void appResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("cloud.money.server.mining", context.getPackageName());
        assertEquals("Tourism", context.getString(R.string.app_name));
    }
}
