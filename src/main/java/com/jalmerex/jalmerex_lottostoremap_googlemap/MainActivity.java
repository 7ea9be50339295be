/*
 * Hosts the app's two swipeable pages and the database helper they share. onCreate makes
 * myDBHelper and then gives the ViewPager an adapter. The adapter returns the map page,
 * PlaceholderFragment1 with section 1, at position 0, and the settings page, PlaceholderFragment2
 * with section 2, at every other position. onCreate then asks for fine and coarse location. Both
 * pages pass a Uri to onFragmentInteraction, which opens it with an ACTION_VIEW intent.
 */
package com.jalmerex.jalmerex_lottostoremap_googlemap;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class MainActivity extends FragmentActivity implements
        PlaceholderFragment1.OnFragmentInteractionListener,
        PlaceholderFragment2.OnFragmentInteractionListener {

    static final int REQUEST_LOCATION = 1;
    /**
     * Public and not final, so a test can swap in another helper after launch. MapTouchTest does
     * this and expects the map page's later queries to use the replacement.
     */
    public DataBaseHelper myDBHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragments read the database from their onCreateView, so it is made before the pages.
        myDBHelper = new DataBaseHelper(this);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed; the
        // neighbouring page is created but held at STARTED.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return PlaceholderFragment1.newInstance(1);     // 지도
                }
                return PlaceholderFragment2.newInstance(2);         // 설정
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.title_section1 : R.string.title_section2);
            }
        });

        // 위치 권한 요청 (GPS 버튼이 확인함)
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
