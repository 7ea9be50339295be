/*
 * Shows a Google map of rows from the host activity's database, and keeps the camera position and
 * display settings in SharedPreferences. onCreateView adds a SupportMapFragment and a GPS button.
 * Once the map arrives in onMapReady, the saved camera is restored and myMoveFinished loads
 * markers. After that, a camera that goes idle reloads markers only when userDrag was set, either
 * by a gesture in onCameraMoveStarted or by the GPS button. Each reload clears the map, queries
 * the rows inside the visible bounds, and adds at most a preference-set number of them, picked at
 * random by shuffleArrayCustom.
 */
package com.jalmerex.jalmerex_lottostoremap_googlemap;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Serves as its own map callback and as the listener for camera and marker events, so the map
 * handlers share state through these fields; mMap stays null until onMapReady.
 */
public class PlaceholderFragment1 extends Fragment implements
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener,
        OnMapReadyCallback {

    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed forwards to it only
     * while it is attached.
     */
    private OnFragmentInteractionListener mListener;
    private static final String ARG_SECTION_NUMBER = "section_number";  // The fragment argument representing the section number for a fragment.
    private int mNum;
    static final double defaultLatitude = 37.559757;   // 초기값 위도 (Default is 서울)
    static final double defaultLongitude = 126.966881;  // 초기값 경도 (Default is 서울)
    private GoogleMap mMap;
    /**
     * Holds the marker that is highlighted blue; myMoveFinished resets it to null because clearing
     * the map removes that marker.
     */
    private Marker prevMarker = null;	// 직전 표시 마커
    /**
     * Reread from prefs on each myMoveFinished, defaulting to 100; it caps how many markers one
     * reload adds.
     */
    int prefMarkerLimit;
    /**
     * Also refreshed by myMoveFinished; with value 1 a marker tap falls through to the map's
     * default info window, and any other value shows the custom panel instead.
     */
    int prefShowInfoType;
    SharedPreferences prefs;
    SharedPreferences.Editor ed;
    /**
     * Decides whether onCameraIdle reloads markers; it starts true, myMoveFinished sets it false,
     * and gesture moves or the GPS button set it true again.
     */
    public boolean userDrag=true;
    Bitmap gpsbutton_green;
    Bitmap gpsbutton_grey;

    ImageButton imageButtonGPS;
    LinearLayout linearLayoutLottoStoreInfo;
    LinearLayout linearLayoutBoundaryLottoStoreCount;
    TextView textViewLottoStoreInfo;
    TextView textViewBoundaryLottoStoreCount;
    LinearLayout linearLayoutGPS;

    // 초기값 줌 레벨 (Default: 11)
    static final float defaultZoomLevel = 11;
    /**
     * Zoom used when the GPS button jumps to the current location, closer than the default level
     * used when no camera has been saved.
     */
    static final float defaultZoomLevel2 = 15;
    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static PlaceholderFragment1 newInstance(int sectionNumber) {
        // Stores the section number in the argument Bundle so it survives recreation; onCreate
        // reads it back into mNum.
        PlaceholderFragment1 fragment = new PlaceholderFragment1();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNum = getArguments().getInt(ARG_SECTION_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_placeholder_fragment1, container, false);

        // The map is created in code and placed into the map_view container through the activity's
        // fragment manager; getMapAsync later calls onMapReady on this fragment, which is where
        // mMap first becomes non-null.
        SupportMapFragment mapFragment = new SupportMapFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.map_view, mapFragment);
        fragmentTransaction.commit();
        mapFragment.getMapAsync(this);

        // The prefs and editor are shared by onMapReady and myMoveFinished for the map type, the
        // marker limit and the saved camera.
        prefs = getActivity().getApplicationContext().getSharedPreferences(MyData.ProjectName, Context.MODE_PRIVATE);
        ed = prefs.edit();

        linearLayoutBoundaryLottoStoreCount = rootView.findViewById(R.id.linearLayoutBoundaryLottoStoreCount);
        textViewBoundaryLottoStoreCount = rootView.findViewById(R.id.textViewBoundaryLottoStoreCount);
        linearLayoutLottoStoreInfo = rootView.findViewById(R.id.linearLayoutLottoStoreInfo);
        textViewLottoStoreInfo = rootView.findViewById(R.id.textViewLottoStoreInfo);
        linearLayoutGPS = rootView.findViewById(R.id.linearLayoutGPS);

        // imageButtonGPS 설정
        imageButtonGPS = new ImageButton(getActivity());
        gpsbutton_green = BitmapFactory.decodeResource(getResources(), R.drawable.gpsbutton_green01);
        gpsbutton_grey = BitmapFactory.decodeResource(getResources(), R.drawable.gpsbutton_grey01);
        imageButtonGPS.setBackgroundColor(Color.TRANSPARENT);
        imageButtonGPS.setImageBitmap(gpsbutton_green);
        linearLayoutGPS.addView(imageButtonGPS);
        imageButtonGPS.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With neither location permission granted, the tap does nothing; no
                        // permission request is made here.
                        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        LocationManager locationManager = (LocationManager) (getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE));
                        if (locationManager != null) {
                            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                            if (!isGPSEnabled && !isNetworkEnabled) {
                                Toast.makeText(getActivity(), "현재 위치를 알 수 없습니다.", Toast.LENGTH_SHORT).show();
                            } else {
                                // Starts from the default coordinates so that, if both last-known
                                // lookups return null, the camera still moves somewhere.
                                double latitude = defaultLatitude;
                                double longitude = defaultLongitude;
                                Location location = null;
                                // The network provider's last fix is tried first, and GPS is asked
                                // only when the network gave none; for example, with network
                                // disabled and GPS enabled the code goes straight to the GPS
                                // lookup.
                                if (isNetworkEnabled) {
                                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                    if (location != null) {
                                        latitude = location.getLatitude();
                                        longitude = location.getLongitude();
                                    }
                                }
                                if (isGPSEnabled && location == null) {
                                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                    if (location != null) {
                                        latitude = location.getLatitude();
                                        longitude = location.getLongitude();
                                    }
                                }
                                // Before onMapReady there is no map to move yet.
                                if (mMap == null) return;
                                // Set before moving so that the resulting onCameraIdle runs
                                // myMoveFinished for the new area; moveCamera is not a gesture, so
                                // onCameraMoveStarted would not set this flag.
                                userDrag=true;
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), defaultZoomLevel2));
                                if (location!=null) {
                                    Log.d(MyData.TAG, String.format("imageButtonGPS::onClick() -- " + location.toString()));
                                }
                            }
                        }
                    }
                });

        return rootView;
    }// onCreateView 끝

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // The host must implement the listener interface; otherwise attaching fails at once.
            throw new RuntimeException(context.toString()
                + " must implement OnFragmentInteractionListener");
       }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCameraIdle() {
        // Idles that follow non-gesture moves, such as the map centering on a tapped marker, leave
        // userDrag false, so the markers and the highlight survive.
        if (userDrag) {                     // 유저의 의한 이동이 감지되면
            myMoveFinished();               // 지도화면 이동 완료
        }
    }

    @Override
    public void onCameraMoveCanceled() {
    }

    @Override
    public void onCameraMove() {
    }


    @Override
    public void onCameraMoveStarted(int reason) {
        // Only gesture starts count; moves started by API calls or map animations leave the flag
        // as it is.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {    // 제스처에 의해서 이동이 감지되면
            userDrag = true;        // 사용자 드래깅 값을 true 로 변경
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // The previous highlight always goes back to red. Tapping the highlighted marker again
        // leaves it red, which toggles the highlight off; the next tap highlights it again.
        if (prevMarker != null) {
            prevMarker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));    // 기존 마커를 다시 빨강색으로
        }
        if (!marker.equals(prevMarker)) {
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
            prevMarker = marker;
        } else {
            prevMarker = null;
        }
        // Returning false lets the map do its default tap handling, which opens the info window
        // built in onMapReady; returning true below suppresses that and uses the panel instead.
        if (prefShowInfoType == 1) {
            // 간결한 모드
            return false;
        }
        linearLayoutLottoStoreInfo.setVisibility(View.VISIBLE);
        // The title is shown in bold, and the snippet's <br/> tags from myMoveFinished are
        // rendered as line breaks.
        textViewLottoStoreInfo.setText(Html.fromHtml("<b>"+marker.getTitle() + "</b><br/>" + marker.getSnippet()));
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnCameraMoveListener(this);
        mMap.setOnCameraMoveCanceledListener(this);
        mMap.setOnMarkerClickListener(this);
        // getInfoWindow returns null, so the map keeps its default frame and fills it with the
        // view from getInfoContents, which is built fresh for each marker: a bold centered title
        // over a grey snippet parsed as HTML.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                LinearLayout linearLayout = new LinearLayout(getActivity().getApplicationContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                TextView textViewTitle = new TextView(getActivity().getApplicationContext());
                textViewTitle.setTextColor(Color.BLACK);
                textViewTitle.setGravity(Gravity.CENTER);
                textViewTitle.setTypeface(null, Typeface.BOLD);
                textViewTitle.setText(marker.getTitle());
                TextView textViewSnippet = new TextView(getActivity().getApplicationContext());
                textViewSnippet.setTextColor(Color.GRAY);
                textViewSnippet.setText(Html.fromHtml(marker.getSnippet()));
                linearLayout.addView(textViewTitle);
                linearLayout.addView(textViewSnippet);
                return linearLayout;
            }
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });

        // 0 selects normal and 1 selects satellite; any other stored value leaves the map's
        // current type.
        int prefMapTypeID = prefs.getInt("prefMapType", 0);
        if (prefMapTypeID == 0) {   // 일단 맵 타입 Normal 로 설정
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (prefMapTypeID == 1) {         // 일단 맵 타입 Satellite 로 설정
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }

        // The camera saved as floats by the last myMoveFinished; the defaults apply when nothing
        // has been saved yet.
        float geoLatitude = prefs.getFloat("geoLatitude", (float)defaultLatitude);
        float geoLongitude = prefs.getFloat("geoLongitude", (float)defaultLongitude);
        float zoomLevel = prefs.getFloat("zoomLevel", defaultZoomLevel);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoLatitude, geoLongitude), zoomLevel));
        myMoveFinished();           //수동 이동이 끝난 것과 같은 효과
    }

    /**
     * Reloads the map for the current camera: it refreshes the settings from prefs, saves the
     * camera, clears every marker, adds a random subset of the rows inside the visible bounds, and
     * writes the counts to the status panel. Expects mMap to be set.
     */
    public void myMoveFinished() {
        // Cleared first so that idles caused by later non-gesture moves do not trigger another
        // reload.
        userDrag = false;
        prevMarker = null;

        prefMarkerLimit = prefs.getInt("prefMarkerLimit", 100);
        prefShowInfoType = prefs.getInt("prefShowInfoType", 0);
        int prefMapTypeID = prefs.getInt("prefMapType", 0);
        if (prefMapTypeID == 0 && mMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {   // 일단 맵 타입 Normal 로 설정
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (prefMapTypeID == 1 && mMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {         // 일단 맵 타입 Satellite 로 설정
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }

        String msg = "";
        CameraPosition mCP = mMap.getCameraPosition();
        Log.d(MyData.TAG, "myMoveFinished::mCP:" + mCP.toString());
        LatLng geoLatLng = mMap.getCameraPosition().target;
        float zoomLevel = mMap.getCameraPosition().zoom;
        // Saved so that onMapReady can restore this view next time; commit writes synchronously.
        ed.putFloat("geoLatitude", (float) geoLatLng.latitude);
        ed.putFloat("geoLongitude", (float) geoLatLng.longitude);
        ed.putFloat("zoomLevel", zoomLevel);
        ed.commit();
        // The panel may describe a marker that is about to be removed, so it is hidden.
        linearLayoutLottoStoreInfo.setVisibility(View.GONE);

        mMap.clear();                   // 현 화면의 마커를 모두 제거함
        // Bounds are read after the camera has settled; the query keeps only rows strictly inside
        // them, ordered by no so that each row index is stable during the walk below.
        LatLngBounds latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        DataBaseHelper myDBHelper = ((MainActivity)getActivity()).myDBHelper;
        Cursor cursor01 = myDBHelper.rawQuery("select * from store_new" +
                        " where (DEAL645='1' or DEAL645='2') and " +
                        "LATITUDE>" + latLngBounds.southwest.latitude + " and " +
                        "LONGITUDE>" + latLngBounds.southwest.longitude + " and " +
                        "LATITUDE<" + latLngBounds.northeast.latitude + " and " +
                        "LONGITUDE<" + latLngBounds.northeast.longitude + " order by no asc");
        if (cursor01.getCount() > 0) {
            msg += "현재 영역의 로또 판매점 수: " + cursor01.getCount() + "개";
            Log.d(MyData.TAG, "cursor01.getCount()=" + cursor01.getCount());
            // Sorted, distinct row indexes in [0, count), at most prefMarkerLimit of them; when
            // count is below the limit, every row is chosen.
            int[] numList = shuffleArrayCustom(cursor01.getCount(), prefMarkerLimit);   // 표시 제한
            Log.d(MyData.TAG, "numListArray.length=" + numList.length);
            int countBase=0;
            int countLoop=0;
            // Walks the rows in order, with countBase as the current row index and countLoop
            // pointing at the next wanted index in numList. Example: 5 rows with numList {0, 3}
            // adds row 0, skips rows 1 and 2, adds row 3, then breaks because countLoop reaches 2.
            while (cursor01.moveToNext()) {
                if (countBase==numList[countLoop]) {
                    String title = cursor01.getString(cursor01.getColumnIndex("FIRMNM"));
                    String snippet = "전화번호: " + cursor01.getString(cursor01.getColumnIndex("RTLRSTRTELNO"));
                    snippet += "<br/>";
                    snippet += "주소: ";
                    // Each address part is appended with a trailing space only when it is
                    // non-empty, so missing parts add no extra spaces.
                    if (!TextUtils.isEmpty(cursor01.getString(cursor01.getColumnIndex("BPLCLOCPLC1")))) {
                        snippet += cursor01.getString(cursor01.getColumnIndex("BPLCLOCPLC1")) + " ";
                    }
                    if (!TextUtils.isEmpty(cursor01.getString(cursor01.getColumnIndex("BPLCLOCPLC2")))) {
                        snippet += cursor01.getString(cursor01.getColumnIndex("BPLCLOCPLC2")) + " ";
                    }
                    if (!TextUtils.isEmpty(cursor01.getString(cursor01.getColumnIndex("BPLCLOCPLC3")))) {
                        snippet += cursor01.getString(cursor01.getColumnIndex("BPLCLOCPLC3")) + " ";
                    }
                    if (!TextUtils.isEmpty(cursor01.getString(cursor01.getColumnIndex("BPLCLOCPLC4")))) {
                        snippet += cursor01.getString(cursor01.getColumnIndex("BPLCLOCPLC4")) + " ";
                    }
                    if (!TextUtils.isEmpty(cursor01.getString(cursor01.getColumnIndex("BPLCLOCPLCDTLADRES")))) {
                        snippet += cursor01.getString(cursor01.getColumnIndex("BPLCLOCPLCDTLADRES")) + " ";
                    }
                    mMap.addMarker(new MarkerOptions().position(new LatLng(cursor01.getDouble(cursor01.getColumnIndex("LATITUDE")), cursor01.getDouble(cursor01.getColumnIndex("LONGITUDE")))).title(title).snippet(snippet));

                    countBase++;
                    countLoop++;
                    // Stops reading once every chosen row is placed, which also keeps
                    // numList[countLoop] in range.
                    if (countLoop == numList.length) break;
                } else {
                    countBase++;
                }
            }
        } else {
            msg += "현재 영역의 로또 판매점 수: 0개";
        }
        cursor01.close();
        msg += " (표시제한: " + prefMarkerLimit + "개)";
        // 전체 판매점 수와 최신 데이터 날짜
        Cursor cursor02 = myDBHelper.rawQuery("select * from store_new where DEAL645='1' or DEAL645='2' order by datetime desc");
        // The second query counts all matching rows regardless of bounds; its descending datetime
        // order makes the first row the newest, and that row's date is the one shown.
        if (cursor02.getCount() > 0) {
            msg += String.format("\n총 로또 판매점 수: %d개 ", cursor02.getCount());

            if (cursor02.moveToNext()) {
                // The column is read as seconds and multiplied by 1000 to give the milliseconds
                // that Date takes.
                msg += " (" + DateFormat.format("yyyy.MM.dd", new Date((long)cursor02.getInt(cursor02.getColumnIndex("datetime"))* 1000)).toString() + ")";
            }
        } else {
            msg += "\n총 로또 판매점 수: 0개";
        }
        cursor02.close();
        textViewBoundaryLottoStoreCount.setText(msg);
        linearLayoutBoundaryLottoStoreCount.setVisibility(View.VISIBLE);

    }

    // maxIndex 중 limit 까지의 randomIndex 범위를 가져온다.
    public int[] shuffleArrayCustom(int maxIndex, int limit) {
        // A partial Fisher-Yates shuffle over the virtual array 0..maxIndex-1 that never allocates
        // it: indexMap holds only positions whose value differs from their index. It picks limit
        // distinct values, sorts them ascending and returns them, or returns null if either
        // argument is zero or negative.
        int[] result;
        if (maxIndex>0 && limit>0) {
            if (maxIndex < limit) {
                limit = maxIndex;
            }
            Map<Integer, Integer> indexMap = new HashMap<>();
            result = new int[limit];
            Random rn = new Random();
            for (int j = 0; j < limit; j++) {
                final int random = j + rn.nextInt(maxIndex - j);       // j 이상 maxIndex 미만의 난수
                // Reads the virtual value at position random: the mapped value if that position
                // was swapped earlier, otherwise the index itself.
                if (indexMap.containsKey(random)) {
                    result[j] = indexMap.get(random);
                } else {
                    result[j] = random;
                }

                // Virtual swap: position random now holds what position j held. Entry j is removed
                // because later draws start above j and never read it. Example: maxIndex 5, limit
                // 2; j=0 draws 3, giving result[0]=3 and map {3:0}; j=1 draws 3 again, giving
                // result[1]=0 and map {3:1}; the sorted result is {0, 3}.
                if (indexMap.containsKey(j)) {
                    indexMap.put(random, indexMap.get(j));
                    indexMap.remove(j);
                } else {
                    indexMap.put(random, j);
                }
            }

            // Sorting lets myMoveFinished match the indexes against the cursor rows in a single
            // forward pass.
            Arrays.sort(result);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * In-place Fisher-Yates shuffle: each position i swaps with a random position from i to the
     * end, so every permutation is equally likely.
     */
    public void shuffleArray(int[] ar)
    {
        Random rnd = new Random();
        for (int i = 0; i < ar.length; i++)
        {
            int index = i + rnd.nextInt(ar.length - i);
            //Swap array
            int a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
    }

    /**
     * Host activities implement this; onAttach enforces it, and onButtonPressed calls it with a
     * Uri.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
