/*
 * Checks how Substrate lays out a screen-sized layer holding a banner container. It covers the
 * container's size, its alignment rules for given positions, and where the layer sits in the
 * activity's content view. Positions come from the constructor, otherwise from application
 * meta-data, otherwise they default to center bottom.
 */
package com.am.ammobsubstrate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.am.ammobsubstrate.Substrate.HPosition;
import com.am.ammobsubstrate.Substrate.VPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubstrateTest {

    /**
     * Casts the ad container's layout params to RelativeLayout params; the rule assertions depend
     * on that type.
     */
    private static RelativeLayout.LayoutParams adParams(Substrate substrate) {
        return (RelativeLayout.LayoutParams) substrate.getAdViewGroup().getLayoutParams();
    }

    @Test
    public void laysScreenSizedLayoutWithBannerContainerAtGivenPositions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Substrate substrate = new Substrate(activity, HPosition.RIGHT, VPosition.TOP);

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The expected width is the shorter display side and the height is 50/320 of it; for
        // example, 720 gives 720*50/320 = 112 after integer division.
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        RelativeLayout.LayoutParams params = adParams(substrate);
        assertEquals(width, params.width);
        assertEquals(width * 50 / 320, params.height);
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The screen layer must be the last child of the content view, so it is drawn above the
        // activity's own views.
        assertSame(substrate.getScreenViewGroup(), content.getChildAt(content.getChildCount() - 1));
    }

    @Test
    public void positionsComeFromMetaDataOrDefaultToCenterBottom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Null positions with no meta-data fall back to center horizontally and bottom vertically.
        Substrate byDefault = new Substrate(activity, null, null);
        assertEquals(HPosition.CENTER, byDefault.getHPosition());
        assertEquals(VPosition.BOTTOM, byDefault.getVPosition());
        assertEquals(RelativeLayout.TRUE, adParams(byDefault).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

        Bundle metaData = new Bundle();
        // Here -1 selects LEFT for the horizontal key and 0 selects CENTER for the vertical key.
        metaData.putInt("com.am.ammobsdk.hPosition", -1);
        metaData.putInt("com.am.ammobsdk.vPosition", 0);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        // Meta-data is read when the Substrate is constructed, so only this second instance sees
        // it.
        Substrate byMetaData = new Substrate(activity, null, null);
        assertEquals(HPosition.LEFT, byMetaData.getHPosition());
        assertEquals(VPosition.CENTER, byMetaData.getVPosition());
        assertEquals(RelativeLayout.TRUE, adParams(byMetaData).getRule(RelativeLayout.ALIGN_PARENT_LEFT));
        assertEquals(RelativeLayout.TRUE, adParams(byMetaData).getRule(RelativeLayout.CENTER_VERTICAL));
    }
}
