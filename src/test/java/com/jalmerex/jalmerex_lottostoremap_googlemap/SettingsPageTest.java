/*
 * Checks the settings page: each choice is saved at once, shown again on the next launch and used
 * by the map page on its next load. It also checks the marker limit's steps and floor, the store
 * count this page shows, the privacy link and the version label.
 */
package com.jalmerex.jalmerex_lottostoremap_googlemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;

public class SettingsPageTest extends AppTest {
    @Test
    public void mapTypeIsSavedShownAndApplied() {
        launch();
        activity.findViewById(R.id.radioButtonMapType1).performClick();
        assertEquals(1, prefs().getInt("prefMapType", 0));
        // The new type reaches the map only when the map page loads again, which the test triggers
        // here.
        fragment(PlaceholderFragment1.class).myMoveFinished();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // A fresh activity reads the saved value back into the radio buttons.
        launch();
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonMapType1)).isChecked());
        activity.findViewById(R.id.radioButtonMapType0).performClick();
        assertEquals(0, prefs().getInt("prefMapType", 1));
    }

    @Test
    public void showInfoTypeIsSavedAndShown() {
        launch();
        activity.findViewById(R.id.radioButtonShowInfoType1).performClick();
        assertEquals(1, prefs().getInt("prefShowInfoType", 0));
        launch();
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonShowInfoType1)).isChecked());
        activity.findViewById(R.id.radioButtonShowInfoType0).performClick();
        assertEquals(0, prefs().getInt("prefShowInfoType", 1));
    }

    @Test
    public void markerLimitButtonsStepByTenAndTheMapUsesIt() {
        launch();
        assertEquals("100개", text(R.id.textViewMarkerLimit));
        activity.findViewById(R.id.buttonMarkerLimitPlus).performClick();
        // The plus button adds 10 to the default of 100 and saves 110 at once.
        assertEquals("110개", text(R.id.textViewMarkerLimit));
        assertEquals(110, prefs().getInt("prefMarkerLimit", 0));
        fragment(PlaceholderFragment1.class).myMoveFinished();
        assertTrue(text(R.id.textViewBoundaryLottoStoreCount).contains("(표시제한: 110개)"));
    }

    @Test
    public void markerLimitSnapsToTensAndNeverGoesUnderTen() {
        launch();
        SeekBar seekBar = activity.findViewById(R.id.seekBarMarkerLimit);
        // Progress is snapped down to a multiple of ten, so 57 becomes 50.
        seekBar.setProgress(57);
        assertEquals(50, seekBar.getProgress());
        assertEquals(50, prefs().getInt("prefMarkerLimit", 0));
        seekBar.setProgress(3);
        // 3 would snap to 0, but the limit never goes below 10, and the minus button at 10 stays
        // at 10.
        assertEquals("10개", text(R.id.textViewMarkerLimit));
        activity.findViewById(R.id.buttonMarkerLimitMinus).performClick();
        assertEquals(10, seekBar.getProgress());
        assertEquals(10, prefs().getInt("prefMarkerLimit", 0));
    }

    @Test
    public void storeCountIsOfDeal645OneWithTheNewestDate() {
        stores();
        launch();
        // This page counts only DEAL645 1: stores 1 and 3. Store 3's 1650000000 is the newest of
        // those, while store 2 with DEAL645 2 is left out.
        assertEquals("총 로또 판매점 수: 2개  (" + date(1650000000L) + ")", text(R.id.textViewLottoSotreCount));
    }

    @Test
    public void privacyLinkOpensThePrivacyPage() {
        launch();
        TextView privacy = activity.findViewById(R.id.textViewPrivacy);
        assertTrue(privacy.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class);
        assertEquals(1, links.length);
        // URLSpan.onClick starts an ACTION_VIEW intent for the span's URL.
        links[0].onClick(privacy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.mapservice.example/privacy/privacy2017.html", intent.getDataString());
    }

    @Test
    public void versionLabelShowsNameVersionAndBuildDate() {
        launch();
        assertEquals("로또 판매점 지도 v1.0 (2021.09.13)", text(R.id.textViewVersion));
    }
}
