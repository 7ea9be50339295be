/*
 * Base for the Robolectric tests. Static helpers write store rows straight into store_new through
 * a short-lived DataBaseHelper and open the same preferences file the app uses. launch() builds
 * MainActivity up to resumed, drains the main looper and keeps the map page's SupportMapFragment
 * and GoogleMap, and the finders then read views and fragments. Rows and preferences written
 * before launch() are what the first load sees. A test that changes them later calls the map
 * fragment's myMoveFinished to load again.
 */
package com.jalmerex.jalmerex_lottostoremap_googlemap;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Puts store rows into the app's database, starts MainActivity as a user does and reads its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The map page's default centre; the sample stores are placed at offsets from it.
     */
    static final double LAT = PlaceholderFragment1.defaultLatitude;
    static final double LNG = PlaceholderFragment1.defaultLongitude;
    MainActivity activity;
    SupportMapFragment mapFragment;
    GoogleMap map;

    /**
     * Fills the unused columns from no so that expected text is predictable: no 1 gives phone 02-1
     * and address 1번지, and BPLCLOCPLC3 and 4 stay null. A repeated no breaks the primary key, and
     * SQLiteDatabase.insert then returns -1 instead of throwing.
     */
    static void store(int no, String deal, String name, double latitude, double longitude, long datetime) {
        ContentValues row = new ContentValues();
        row.put("no", no);
        row.put("DEAL645", deal);
        row.put("FIRMNM", name);
        row.put("RTLRSTRTELNO", "02-" + no);
        row.put("BPLCLOCPLC1", "서울");
        row.put("BPLCLOCPLC2", "");
        row.put("BPLCLOCPLCDTLADRES", no + "번지");
        row.put("LATITUDE", latitude);
        row.put("LONGITUDE", longitude);
        row.put("datetime", datetime);
        try (DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication())) {
            helper.getWritableDatabase().insert("store_new", null, row);
        }
    }

    /** Two lotto stores in the default view, one far outside it, and a shop that sells no lotto. */
    static void stores() {
        // Offsets of 0.01 and 0.02 degrees keep stores 1 and 2 in the default view, and 35.1,
        // 129.0 is far away. Store 4 has the newest datetime, but its DEAL645 of 0 keeps it out of
        // every count. Store 2's DEAL645 of 2 counts on the map page but not on the settings page.
        store(1, "1", "일번 복권", LAT + 0.01, LNG + 0.01, 1600000000L);
        store(2, "2", "이번 복권", LAT - 0.01, LNG - 0.02, 1700000000L);
        store(3, "1", "부산 복권", 35.1, 129.0, 1650000000L);
        store(4, "0", "편의점", LAT, LNG, 1710000000L);
    }

    static String date(long seconds) {
        // datetime holds seconds, so it is multiplied by 1000 before formatting in the default
        // time zone; 1700000000 becomes 1700000000000 ms.
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(seconds * 1000));
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MyData.ProjectName, Context.MODE_PRIVATE);
    }

    static void idle() {
        // Runs every task queued on the main looper. This includes the onCameraIdle callback that
        // GoogleMap posts after each move, so assertions made after idle() see the page's
        // reaction.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void launch() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so
        // both pages have built their views.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_view);
        // map stays null until this callback has run; the idle() that follows lets it run if it
        // was posted.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Fails when no attached fragment has the type, for example before the pager has created
        // that page.
        throw new AssertionError(type + " is not shown");
    }

    /** The texts that a person sees in a view, in screen order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view drops out together with everything under it. A layout holding a visible
        // TextView "a" and a GONE TextView "b" gives [a]. Buttons count as TextViews.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
