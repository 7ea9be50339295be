/*
 * Runs the map page against the GoogleMap class under stubs. It checks the camera and map type
 * restored from preferences, which stores get markers and how they are counted, the strict edge of
 * the visible bounds, the marker cap, an empty table, and the page's index-picking helpers.
 */
package com.jalmerex.jalmerex_lottostoremap_googlemap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.util.Arrays;

public class MapPageTest extends AppTest {
    @Test
    public void mapRestoresTheSavedCameraAndType() {
        // Saved map types start at 0 while the GoogleMap constants start at 1, so saved 1 is
        // expected to show MAP_TYPE_SATELLITE (2).
        prefs().edit().putFloat("geoLatitude", 35.1f).putFloat("geoLongitude", 129.0f)
                .putFloat("zoomLevel", 13).putInt("prefMapType", 1).commit();
        launch();
        assertEquals(35.1f, map.getCameraPosition().target.latitude, 0);
        assertEquals(129.0f, map.getCameraPosition().target.longitude, 0);
        assertEquals(13, map.getCameraPosition().zoom, 0);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void storesInViewGetMarkersAndCounts() {
        stores();
        launch();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        // Only stores 1 and 2 qualify: store 3 is outside the view and store 4 has DEAL645 0.
        assertEquals(2, map.getMarkers().size());
        Marker first = map.getMarkers().get(0);
        assertEquals("일번 복권", first.getTitle());
        assertEquals("전화번호: 02-1<br/>주소: 서울 1번지 ", first.getSnippet());
        assertEquals("이번 복권", map.getMarkers().get(1).getTitle());
        // The area count is 2 against the default limit of 100. The total of 3 counts stores 1 to
        // 3, and the date is the newest of those, store 2's 1700000000.
        assertEquals("현재 영역의 로또 판매점 수: 2개 (표시제한: 100개)\n총 로또 판매점 수: 3개  (" + date(1700000000L) + ")",
                text(R.id.textViewBoundaryLottoStoreCount));
        // The page saves the camera after loading; latitude is stored as a float, hence the cast,
        // and the default zoom is 11.
        assertEquals((float) LAT, prefs().getFloat("geoLatitude", 0), 0);
        assertEquals(11, prefs().getFloat("zoomLevel", 0), 0);
    }

    @Test
    public void storesOnTheEdgeOfTheViewAreLeftOut() {
        launch();
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        // These rows are added after launch, so myMoveFinished reloads. A store exactly on the
        // southwest latitude is left out while one 1e-6 degrees inside is kept, so the bounds test
        // is strict.
        store(1, "1", "가장자리", bounds.southwest.latitude, LNG, 1600000000L);
        store(2, "1", "안쪽", bounds.southwest.latitude + 1e-6, LNG, 1600000000L);
        fragment(PlaceholderFragment1.class).myMoveFinished();
        assertEquals(1, map.getMarkers().size());
        assertEquals("안쪽", map.getMarkers().get(0).getTitle());
    }

    @Test
    public void markerLimitCapsTheMarkersNotTheCount() {
        // Twelve stores 0.001 degrees apart, at most 0.012 north, all fall in view; only 10
        // markers are drawn, but the count text still says 12.
        prefs().edit().putInt("prefMarkerLimit", 10).commit();
        for (int no = 1; no <= 12; no++) {
            store(no, "1", "복권 " + no, LAT + no * 0.001, LNG, 1600000000L);
        }
        launch();
        assertEquals(10, map.getMarkers().size());
        assertTrue(text(R.id.textViewBoundaryLottoStoreCount).startsWith("현재 영역의 로또 판매점 수: 12개 (표시제한: 10개)"));
    }

    @Test
    public void emptyTableShowsZeroCounts() {
        launch();
        assertEquals(0, map.getMarkers().size());
        // With no rows, the total has no date suffix; the settings page's text keeps one trailing
        // space.
        assertEquals("현재 영역의 로또 판매점 수: 0개 (표시제한: 100개)\n총 로또 판매점 수: 0개", text(R.id.textViewBoundaryLottoStoreCount));
        assertEquals("총 로또 판매점 수: 0개 ", text(R.id.textViewLottoSotreCount));
    }

    @Test
    public void shufflePicksSortedDistinctIndexes() {
        PlaceholderFragment1 fragment = new PlaceholderFragment1();
        for (int i = 0; i < 100; i++) {
            // Repeated 100 times because the picks are random: each call must give 4 distinct
            // indexes below 10 in rising order.
            int[] picks = fragment.shuffleArrayCustom(10, 4);
            assertEquals(4, picks.length);
            for (int j = 0; j < picks.length; j++) {
                assertTrue(picks[j] >= 0 && picks[j] < 10 && (j == 0 || picks[j] > picks[j - 1]));
            }
        }
        // Asking for more picks than there are indexes gives every index in order; a size or count
        // of 0 gives null.
        assertArrayEquals(new int[]{0, 1, 2}, fragment.shuffleArrayCustom(3, 100));
        assertNull(fragment.shuffleArrayCustom(0, 5));
        assertNull(fragment.shuffleArrayCustom(5, 0));

        int[] values = {5, 3, 9, 1, 7};
        // shuffleArray reorders in place; sorting afterwards must give back the same five values,
        // so none is lost or doubled.
        fragment.shuffleArray(values);
        Arrays.sort(values);
        assertArrayEquals(new int[]{1, 3, 5, 7, 9}, values);
    }
}
