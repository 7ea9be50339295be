// Stand-in for the Google Maps SDK, whose map needs the Google Play services app on a device.
// It keeps the camera, map type, markers and listeners; its view draws the markers as dots on a
// plain ground and takes touch as a map does: a drag pans, a tap on a marker clicks it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final FrameLayout view;
    private final float density;
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private final List<Marker> markers = new ArrayList<>();
    private Marker infoWindowMarker;
    private View infoWindow;
    private OnMarkerClickListener markerClickListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(Context context) {
        view = new MapView(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    // Every move here ends at once, so none is ever cancelled.
    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        startMove(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        setCamera(update.target, update.zoom);
        idleLater();
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(view, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    // What the map shows, for a reader of the screen.
    public List<Marker> getMarkers() {
        // The Google Maps SDK's GoogleMap has no way to list its markers; this method is added
        // here for tests to read what is shown.
        return Collections.unmodifiableList(markers);
    }

    public void clear() {
        markers.clear();
        hideInfoWindow();
        view.invalidate();
    }

    private void startMove(int reason) {
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(reason);
        }
    }

    private void setCamera(LatLng target, float zoom) {
        camera = new CameraPosition(target, zoom);
        if (moveListener != null) {
            moveListener.onCameraMove();
        }
        view.requestLayout();
        view.invalidate();
    }

    private void idleLater() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (idleListener != null) {
                    idleListener.onCameraIdle();
                }
            }
        });
    }

    private void tap(float x, float y) {
        Projection projection = getProjection();
        Marker hit = null;
        double nearest = 24 * density;
        for (Marker marker : markers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(point.x - x, point.y - y);
            if (distance <= nearest) {
                nearest = distance;
                hit = marker;
            }
        }
        if (hit == null) {
            hideInfoWindow();
        } else if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
            showInfoWindow(hit);
            startMove(OnCameraMoveStartedListener.REASON_API_ANIMATION);
            setCamera(hit.getPosition(), camera.zoom);
            idleLater();
        }
    }

    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        if (infoWindowAdapter == null) {
            return;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            View contents = infoWindowAdapter.getInfoContents(marker);
            if (contents == null) {
                return;
            }
            FrameLayout frame = new FrameLayout(view.getContext());
            frame.setBackgroundColor(Color.WHITE);
            int padding = Math.round(8 * density);
            frame.setPadding(padding, padding, padding, padding);
            frame.addView(contents);
            window = frame;
        }
        infoWindow = window;
        infoWindowMarker = marker;
        // The view is added as a live child of the map view. The Google Maps SDK instead draws the
        // returned view once as an image, so later changes to it do not show there.
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
            infoWindow = null;
            infoWindowMarker = null;
        }
    }

    private class MapView extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        private float lastX;
        private float lastY;
        private boolean dragging;

        MapView(Context context) {
            super(context);
            setWillNotDraw(false);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF3B4A2F : 0xFFF2EFE9);
            Projection projection = getProjection();
            for (Marker marker : markers) {
                Point point = projection.toScreenLocation(marker.getPosition());
                paint.setColor(Color.HSVToColor(new float[]{marker.getIcon().hue, 1, 1}));
                canvas.drawCircle(point.x, point.y, 8 * density, paint);
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (infoWindow != null) {
                // The window stands above its marker.
                Point point = getProjection().toScreenLocation(infoWindowMarker.getPosition());
                int width = infoWindow.getMeasuredWidth();
                int bottomEdge = point.y - Math.round(8 * density);
                infoWindow.layout(point.x - width / 2, bottomEdge - infoWindow.getMeasuredHeight(), point.x - width / 2 + width, bottomEdge);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only one-finger pans and taps are handled. The Google Maps SDK also zooms on a pinch
            // or double tap, and none of that reaches the listeners here.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = lastX - event.getX();
                    float dy = lastY - event.getY();
                    if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                        break;
                    }
                    if (!dragging) {
                        dragging = true;
                        startMove(OnCameraMoveStartedListener.REASON_GESTURE);
                    }
                    Point centre = new Point(Math.round(getWidth() / 2f + dx), Math.round(getHeight() / 2f + dy));
                    setCamera(getProjection().fromScreenLocation(centre), camera.zoom);
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        idleLater();
                    } else {
                        tap(event.getX(), event.getY());
                    }
                    break;
            }
            return true;
        }
    }
}
