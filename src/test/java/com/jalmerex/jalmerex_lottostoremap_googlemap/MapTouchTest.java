/*
 * Drives the map page by touching the map fragment's view. It checks a drag that reloads stores
 * for the new area and a camera move made in code that does not. It checks the GPS button falling
 * back from the network fix to the GPS fix to the default centre, and a GPS tap before the map
 * exists. It also checks marker taps in the detailed and concise info modes. GoogleMap treats a
 * move past the touch slop as a pan and a release without one as a tap.
 */
package com.jalmerex.jalmerex_lottostoremap_googlemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MapTouchTest extends AppTest {
    private void touch(int action, float x, float y) {
        // The down time and the event time are the same, and the meta state is 0.
        long now = SystemClock.uptimeMillis();
        mapFragment.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(Marker marker) {
        // Converts the marker's position to pixels through the current projection, so the press
        // lands on it; GoogleMap.tap picks the nearest marker within 24 dp.
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        touch(MotionEvent.ACTION_DOWN, point.x, point.y);
        touch(MotionEvent.ACTION_UP, point.x, point.y);
        idle();
    }

    private String titles() {
        StringBuilder titles = new StringBuilder();
        for (Marker marker : map.getMarkers()) {
            titles.append(marker.getTitle()).append(';');
        }
        return titles.toString();
    }

    private void assertCamera(double latitude, double longitude, float zoom) {
        assertEquals(latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(longitude, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(zoom, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void dragReloadsTheNewAreaButMovesByCodeDoNot() {
        stores();
        // Store 5 lies 0.15 degrees east, outside the default view, so only stores 1 and 2 show at
        // launch.
        store(5, "1", "동쪽 복권", LAT, LNG + 0.15, 1600000000L);
        launch();
        assertEquals("일번 복권;이번 복권;", titles());
        final List<Cursor> cursors = new ArrayList<>();
        // Swapped in after launch, so it records only the cursors opened by the drag's reload.
        activity.myDBHelper = new DataBaseHelper(activity) {
            @Override
            public Cursor rawQuery(String sql) {
                Cursor cursor = super.rawQuery(sql);
                cursors.add(cursor);
                return cursor;
            }
        };

        // Drag the eastern store to the middle of the map.
        Point from = map.getProjection().toScreenLocation(new LatLng(LAT, LNG + 0.15));
        View view = mapFragment.getView();
        touch(MotionEvent.ACTION_DOWN, from.x, from.y);
        for (int step = 1; step <= 4; step++) {
            // Four moves carry the eastern store's x to the view's centre in quarter steps. Each
            // move pans the camera by the finger's shift since the last event, so the camera ends
            // close to LNG + 0.15, within 0.002 for pixel rounding.
            touch(MotionEvent.ACTION_MOVE, from.x + (view.getWidth() / 2f - from.x) * step / 4, from.y);
        }
        touch(MotionEvent.ACTION_UP, view.getWidth() / 2f, from.y);
        // A drag ends by posting onCameraIdle, and idle() runs it, which is when the page reloads.
        idle();
        assertEquals("동쪽 복권;", titles());
        assertEquals(LNG + 0.15, map.getCameraPosition().target.longitude, 0.002);
        // The total of 4 counts stores 1, 2, 3 and 5; store 4 still has DEAL645 0.
        assertEquals("현재 영역의 로또 판매점 수: 1개 (표시제한: 100개)\n총 로또 판매점 수: 4개  (" + date(1700000000L) + ")",
                text(R.id.textViewBoundaryLottoStoreCount));
        // The reload ran two queries, and both cursors were closed.
        assertEquals(2, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }

        // A camera move made in code, reported as REASON_DEVELOPER_ANIMATION, is expected not to
        // reload, so the eastern marker stays although its area is off screen.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 11));
        idle();
        assertEquals("동쪽 복권;", titles());
    }

    @Test
    public void gpsButtonGoesToTheNetworkFixThenGpsThenDefault() {
        stores();
        launch();
        View button = ((ViewGroup) activity.findViewById(R.id.linearLayoutGPS)).getChildAt(0);
        // Both providers start disabled, and Robolectric grants no permission until told to.
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LatLng start = map.getCameraPosition().target;

        button.performClick();
        // With no location permission, nothing happens: no toast, and the camera keeps the same
        // target object.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertSame(start, map.getCameraPosition().target);

        // Coarse location alone is enough to go on; with both providers off, the page only shows a
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        button.performClick();
        assertEquals("현재 위치를 알 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertSame(start, map.getCameraPosition().target);

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        button.performClick();
        idle();
        // Providers on but no last known fix sends the camera to the default centre at zoom 15.
        assertCamera(LAT, LNG, 15);

        Location busan = new Location(LocationManager.GPS_PROVIDER);
        busan.setLatitude(35.1);
        busan.setLongitude(129.0);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, busan);
        button.performClick();
        idle();
        assertCamera(35.1, 129.0, 15);
        // The GPS fix is used, and the reload at the new place shows only the Busan store.
        assertEquals("부산 복권;", titles());

        Location seoul = new Location(LocationManager.NETWORK_PROVIDER);
        seoul.setLatitude(LAT - 0.01);
        seoul.setLongitude(LNG - 0.02);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, seoul);
        button.performClick();
        idle();
        // The network fix wins even though the GPS fix set before is still there.
        assertCamera(LAT - 0.01, LNG - 0.02, 15);
        assertEquals("이번 복권;", titles());
    }

    @Test
    public void gpsButtonTappedBeforeTheMapLoadsDoesNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Stops before visible(), so the window's first layout happens inside the listener below,
        // before the map has been handed over.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        final View decor = controller.get().getWindow().getDecorView();
        final List<View> tapped = new ArrayList<>();
        // Taps the button in the first layout that shows it, before the map has been handed over.
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup gps = decor.findViewById(R.id.linearLayoutGPS);
                // Layout runs many times; the isEmpty check keeps this to one tap. The test passes
                // if that tap throws nothing.
                if (gps != null && tapped.isEmpty()) {
                    tapped.add(gps.getChildAt(0));
                    gps.getChildAt(0).performClick();
                }
            }
        });
        controller.visible();
        idle();
        assertEquals(1, tapped.size());
    }

    @Test
    public void markerTapInDetailedModeHighlightsItAndFillsThePanel() {
        stores();
        launch();
        Marker first = map.getMarkers().get(0);
        Marker second = map.getMarkers().get(1);
        LatLng target = map.getCameraPosition().target;

        tap(first);
        // In the default detailed mode, the tapped marker turns blue and the panel below the map
        // shows the store, with its name in a StyleSpan.
        assertEquals(BitmapDescriptorFactory.HUE_BLUE, first.getIcon().hue, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutLottoStoreInfo).getVisibility());
        assertEquals("일번 복권\n전화번호: 02-1\n주소: 서울 1번지 ", text(R.id.textViewLottoStoreInfo));
        Spanned info = (Spanned) ((android.widget.TextView) activity.findViewById(R.id.textViewLottoStoreInfo)).getText();
        assertEquals(1, info.getSpans(0, "일번 복권".length(), StyleSpan.class).length);

        tap(second);
        // The earlier marker goes back to red. The camera and the info window stay as they were,
        // which GoogleMap.tap only allows when the click listener returns true.
        assertEquals(BitmapDescriptorFactory.HUE_RED, first.getIcon().hue, 0);
        assertEquals(BitmapDescriptorFactory.HUE_BLUE, second.getIcon().hue, 0);
        assertEquals("이번 복권", text(R.id.textViewLottoStoreInfo).split("\n")[0]);
        assertSame(target, map.getCameraPosition().target);
        assertEquals(0, ((ViewGroup) mapFragment.getView()).getChildCount());
    }

    @Test
    public void markerTapInConciseModeShowsTheInfoWindowAndCentres() {
        // prefShowInfoType 1 selects the concise mode.
        prefs().edit().putInt("prefShowInfoType", 1).commit();
        stores();
        launch();
        Marker first = map.getMarkers().get(0);

        tap(first);
        // The page's listener now lets the map handle the click, so the info window shows the
        // title and the snippet with its <br/> as a line break, and the camera centres on the
        // marker.
        assertEquals("[일번 복권, 전화번호: 02-1\n주소: 서울 1번지 ]", texts(mapFragment.getView()).toString());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutLottoStoreInfo).getVisibility());
        assertSame(first.getPosition(), map.getCameraPosition().target);
        assertEquals(2, map.getMarkers().size());
    }
}
