package de.belvezo.messenger;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The committed R classes keep fixed ids, and the aapt build (android-res) pins them: each id must name the resource of
 * that type and name in the packaged resources. anim and attr also check the swap of their type ids after aapt, and
 * the library R class checks the swap in the generated library R sources.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void committedIdsNameTheirResources() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals("de.belvezo.messenger:string/app_name", resources.getResourceName(R.string.app_name));
        assertEquals("de.belvezo.messenger:color/colorPrimary", resources.getResourceName(R.color.colorPrimary));
        assertEquals("de.belvezo.messenger:layout/activity_qrcode_swipe",
                resources.getResourceName(de.belvezo.messenger.qrvcard.R.layout.activity_qrcode_swipe));
        assertEquals("de.belvezo.messenger:anim/pulse", resources.getResourceName(R.anim.pulse));
        assertEquals("de.belvezo.messenger:attr/swipeable", resources.getResourceName(R.attr.swipeable));
        assertEquals("de.belvezo.messenger:attr/colorPrimary",
                resources.getResourceName(androidx.appcompat.R.attr.colorPrimary));
    }
}
