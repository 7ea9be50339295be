/*
 * Builds a settings screen that saves the user's choices to SharedPreferences under the keys
 * prefMapType, prefShowInfoType and prefMarkerLimit, and restores them each time the view is
 * created. Radio buttons, a seek bar and plus/minus buttons all write through one shared editor,
 * which must exist before any listener fires. The screen also queries the host activity's database
 * for the number of stores with DEAL645 = '1' and the latest update date, and shows a privacy link
 * and the app name, version and a fixed build date. The host must be MainActivity and must
 * implement OnFragmentInteractionListener.
 */
package com.jalmerex.jalmerex_lottostoremap_googlemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PlaceholderFragment2 extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Section number read from the arguments in onCreate; it stays 0 when no arguments were
     * supplied.
     */
    private int mNum;

    RadioButton radioButtonMapType0;
    RadioButton radioButtonMapType1;
    RadioButton radioButtonShowInfoType0;
    RadioButton radioButtonShowInfoType1;
    TextView textViewMarkerLimit;
    SeekBar seekBarMarkerLimit;
    Button buttonMarkerLimitMinus;
    Button buttonMarkerLimitPlus;
    TextView textViewPrivacy;
    TextView textViewVersion;

    /**
     * Step used by the plus and minus buttons, and the grid that the seek bar's progress snaps to.
     */
    int incrementValue = 10;

    // 공유변수 시작
    SharedPreferences prefs;
    /**
     * One editor, created from prefs in onCreateView, is shared by every listener below. It is
     * null until then, so no listener may run before that assignment.
     */
    SharedPreferences.Editor ed;

    TextView textViewLottoSotreCount;

    public PlaceholderFragment2() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PlaceholderFragment2 newInstance(int sectionNumber) {
        // Passing the section number through arguments lets it be read back in onCreate, even when
        // the system re-creates the fragment with the no-argument constructor.
        PlaceholderFragment2 fragment = new PlaceholderFragment2();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mNum = getArguments().getInt(ARG_SECTION_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_placeholder_fragment2, container, false);

        // 구글맵 유형 라디오 버튼 리스너
        View.OnClickListener mapTypeButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both map-type buttons share this listener, so a click on either one stores the
                // current state: 1 if the second button is checked, otherwise 0. commit writes the
                // value synchronously.
                int mapType = 0;

                if (radioButtonMapType1.isChecked()) {
                    mapType = 1;
                }

                ed.putInt("prefMapType", mapType);
                ed.commit();
            }
        };

        // 구글맵 유형 라디오 버튼
        radioButtonMapType0 = rootView.findViewById(R.id.radioButtonMapType0);
        radioButtonMapType1 = rootView.findViewById(R.id.radioButtonMapType1);

        radioButtonMapType0.setOnClickListener(mapTypeButtonClickListener);
        radioButtonMapType1.setOnClickListener(mapTypeButtonClickListener);

        // This is only the starting state; the saved value restored below replaces it.
        radioButtonMapType0.setChecked(true);

        // 매장정보 표시 유형  라디오 버튼 리스너
        View.OnClickListener showInfoTypeButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int showInfoType = 0;

                if (radioButtonShowInfoType1.isChecked()) {
                    showInfoType = 1;
                }

                ed.putInt("prefShowInfoType", showInfoType);
                ed.commit();
            }
        };

        // 매장정보 표시 유형 라디오 버튼
        radioButtonShowInfoType0 = rootView.findViewById(R.id.radioButtonShowInfoType0);
        radioButtonShowInfoType1 = rootView.findViewById(R.id.radioButtonShowInfoType1);

        radioButtonShowInfoType0.setOnClickListener(showInfoTypeButtonClickListener);
        radioButtonShowInfoType1.setOnClickListener(showInfoTypeButtonClickListener);

        radioButtonShowInfoType0.setChecked(true);

        // 마커개수 제한 seekbar
        textViewMarkerLimit = rootView.findViewById(R.id.textViewMarkerLimit);
        // preparing seek bar
        seekBarMarkerLimit = rootView.findViewById(R.id.seekBarMarkerLimit);
        seekBarMarkerLimit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division snaps this down to a multiple of incrementValue,
                // e.g. 57 becomes 50; anything below 10, including 0, is raised to 10.
                progress = (progress / incrementValue) * incrementValue;
                if (progress < 10) {
                    progress = 10;
                }
                // Writing the snapped value back moves the thumb onto the grid. The value is saved
                // on every change, including programmatic ones such as the restore below and the
                // button presses.
                seekBarMarkerLimit.setProgress(progress);
                textViewMarkerLimit.setText(""+progress + "개");

                ed.putInt("prefMarkerLimit", progress);
                ed.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // 버튼 - , + 리스너
        buttonMarkerLimitMinus = rootView.findViewById(R.id.buttonMarkerLimitMinus);
        buttonMarkerLimitMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = seekBarMarkerLimit.getProgress();
                // At 10, this sets 0, and the listener then raises it back to 10, so the minus
                // button can't go below 10.
                seekBarMarkerLimit.setProgress(progress - incrementValue);
            }
        });

        buttonMarkerLimitPlus = rootView.findViewById(R.id.buttonMarkerLimitPlus);
        buttonMarkerLimitPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = seekBarMarkerLimit.getProgress();
                // SeekBar clamps values above its max, so the plus button stops at the max set in
                // the layout.
                seekBarMarkerLimit.setProgress(progress + incrementValue);
            }
        });

        // This must come before the setProgress restore below, because that call runs
        // onProgressChanged, which uses ed.
        prefs = getActivity().getApplicationContext().getSharedPreferences(MyData.ProjectName, Context.MODE_PRIVATE);
        ed = prefs.edit();

        // 마커개수 제한 seekbar 값 복원
        int prefMarkerLimit = prefs.getInt("prefMarkerLimit", 100);
        // This fires onProgressChanged, so the stored value is snapped, shown and saved again.
        // When the key is missing, 100 is used and stays 100.
        seekBarMarkerLimit.setProgress(prefMarkerLimit);

        // 구글맵 유형
        int prefMapType = prefs.getInt("prefMapType", 0);

        // setChecked does not trigger the click listeners, so restoring the radio buttons does not
        // write to the preferences.
        if (prefMapType == 1) {
            radioButtonMapType1.setChecked(true);
        } else {
            radioButtonMapType0.setChecked(true);
        }

        // 매장정보 표시 유형
        int prefShowInfoType = prefs.getInt("prefShowInfoType", 0);

        if (prefShowInfoType == 1) {
            radioButtonShowInfoType1.setChecked(true);
        } else {
            radioButtonShowInfoType0.setChecked(true);
        }

        // 판매점 수
        textViewLottoSotreCount = rootView.findViewById(R.id.textViewLottoSotreCount);

        Cursor cursor;
        // The cast assumes the host activity is MainActivity with its myDBHelper ready.
        cursor = ((MainActivity) getActivity()).myDBHelper.
                rawQuery("select * from store_new where DEAL645='1' order by datetime desc");

        int count = 0;
        int lastUpdateTime = 0;
        if (cursor.getCount() > 0) {
            count = cursor.getCount();

            String txt = String.format("총 로또 판매점 수: %d개 ", count);
            // Because the rows are ordered by datetime descending, the first row holds the newest
            // value. The stored value is in seconds and is scaled to milliseconds for Date; for
            // example, 1000 becomes 1,000,000.
            if (cursor.moveToNext()) {
                lastUpdateTime = cursor.getInt(cursor.getColumnIndex("datetime"));
                String dateStr = DateFormat.format("yyyy.MM.dd", new Date(((long) lastUpdateTime) * 1000L)).toString();

                txt += " (" + dateStr + ")";
            }
            textViewLottoSotreCount.setText(txt);
        } else {
            // With no matching rows, no date is shown.
            textViewLottoSotreCount.setText("총 로또 판매점 수: 0개 ");
        }
        cursor.close();

        // 개인정보처리방침 textView
        textViewPrivacy = rootView.findViewById(R.id.textViewPrivacy);
        textViewPrivacy.setText(Html.fromHtml("<a href=\"http://www.mapservice.example/privacy/privacy2017.html\">개인정보처리방침</a>"));
        textViewPrivacy.setClickable(true);
        // 링크를 사용할 수 있도록 해줌
        textViewPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        // 앱이름 & 버전
        // 앱이름
        PackageManager pm = getActivity().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo( getActivity().getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ai = null;
        }
        // If the package lookup fails, ai is null and "(unknown)" is shown as the name.
        final String appName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

        // 버전명
        String versionName;
        try {
            versionName = getActivity().getPackageManager().getPackageInfo( getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On failure, the label reads the app name followed by " v" with no version after it.
            versionName = "";
        }

        // 고정된 빌드 날짜
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy.MM.dd");
        // A constant millisecond timestamp is used, so the date shown does not follow the current
        // time or the install time.
        String dateStr = dtFormat.format(1631514962175L);

        // 버전
        textViewVersion = rootView.findViewById(R.id.textViewVersion);
        textViewVersion.setText(appName + " v" + versionName + " (" + dateStr + ")");

        return rootView;
    }

    /**
     * Forwards the URI to the host. It does nothing while the fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails immediately instead of
        // failing later at the first callback.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops onButtonPressed from calling an activity that is no longer
        // attached.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the URI that onButtonPressed passes to the host activity.
         */
        void onFragmentInteraction(Uri uri);
    }

    private OnFragmentInteractionListener mListener;
}
