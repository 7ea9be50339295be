/*
 * Checks the activity shell: the pager's two pages with their section numbers, the location
 * permission request, a page change from the title strip, and each page's callback reaching
 * onFragmentInteraction as an ACTION_VIEW intent.
 */
package com.jalmerex.jalmerex_lottostoremap_googlemap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    @Test
    public void launchShowsTheTwoPagesAndAsksForLocation() {
        launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Both pages can be found at launch because ViewPager's default offscreen limit of 1 also
        // creates the page next to the current one.
        assertEquals(1, fragment(PlaceholderFragment1.class).getArguments().getInt("section_number"));
        assertEquals(2, fragment(PlaceholderFragment2.class).getArguments().getInt("section_number"));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // A tap on the next page's title, at the right of the title strip, opens the settings.
        View strip = pager.getChildAt(0);
        // The strip shows the previous, current and next titles; on page 0 there is no previous
        // page, hence the leading empty text.
        assertEquals("[, 지도, 설정]", texts(strip).toString());
        long now = SystemClock.uptimeMillis();
        // Two pixels from the right edge lands on the next page's title, at 5 px from the top; the
        // down and the up share one time, so this is a plain tap.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, strip.getWidth() - 2, 5, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, strip.getWidth() - 2, 5, 0));
        idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void fragmentInteractionOpensTheUri() {
        launch();
        Uri map = Uri.parse("geo:37.5,126.9");
        Uri page = Uri.parse("http://www.mapservice.example/");
        fragment(PlaceholderFragment1.class).onButtonPressed(map);
        assertOpened(map);
        fragment(PlaceholderFragment2.class).onButtonPressed(page);
        assertOpened(page);
    }

    private void assertOpened(Uri uri) {
        // Robolectric removes the intent it returns, so the second check does not see the first
        // intent again. If nothing was started, intent is null and the next line fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getData());
    }
}
