/*
 * Checks that a browsable web link is routed by the manifest to BrowsableActivity, which finishes
 * and hands over to WebeecamActivity. The intent it started is built into the main screen, which
 * shows the connect-USB layout because no camera is connected.
 */
package com.fenrenix.webeecamtrial.appindexing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.fenrenix.webeecamtrial.R;
import com.fenrenix.webeecamtrial.WebeecamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowsableActivityTest {

    @Test
    public void deepLinkOpensTheMainScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/webeecamfree"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolution goes through the package manager, so this checks the manifest's intent
        // filter.
        assertEquals(BrowsableActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        BrowsableActivity browsable = Robolectric.buildActivity(BrowsableActivity.class, link).setup().get();
        assertTrue(browsable.isFinishing());
        Intent main = shadowOf(browsable).getNextStartedActivity();
        WebeecamActivity activity = Robolectric.buildActivity(WebeecamActivity.class, main).setup().get();
        // isShown() is true only when the layout and all of its ancestors are visible.
        assertTrue(activity.findViewById(R.id.connectUsbLayout).isShown());
    }
}
