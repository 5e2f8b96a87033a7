/*
 * Stand-in for the Baidu map SDK's map controller (one per MapView). It keeps the markers, the shown info
 * window (added live to the MapView, so its views can be found and clicked), the map status (centre and zoom,
 * starting on the first city of CityTable at zoom 12) and the listeners, and calls them:
 * every setMapStatus/animateMapStatus (a pan or zoom, from the app's buttons, the MapView's zoom
 * controls or a test) calls the status-change listener's start, change and finish at once; a touch on the map
 * background (the MapView's onTouchEvent) calls the touch listener.
 * Test-facing entry points: performLongClick(LatLng), performMarkerClick(Marker),
 * getMarkers(), getMapStatus().
 */
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.CityTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private MapStatus status = new MapStatus(new LatLng(Double.parseDouble(CityTable.CITIES[0][2]),
			Double.parseDouble(CityTable.CITIES[0][3])), 12f);
	private InfoWindow infoWindow;
	private OnMapLongClickListener longClickListener;
	private OnMapStatusChangeListener statusChangeListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapTouchListener touchListener;

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener l) {
		longClickListener = l;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		statusChangeListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	public void setOnMapTouchListener(OnMapTouchListener l) {
		touchListener = l;
	}

	/** The stand-in draws no "my location" dot. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
	}

	public void addOverlay(OverlayOptions options) {
		markers.add(options.create());
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.apply(status);
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(status);
			statusChangeListener.onMapStatusChange(status);
			statusChangeListener.onMapStatusChangeFinish(status);
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		mapView.showInfoView(window.view);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.hideInfoView(infoWindow.view);
			infoWindow = null;
		}
	}

	void touched(MotionEvent event) {
		if (touchListener != null) {
			touchListener.onTouch(event);
		}
	}

	/** Test-facing: a long press on the map at a point. */
	public void performLongClick(LatLng point) {
		if (longClickListener != null) {
			longClickListener.onMapLongClick(point);
		}
	}

	/** Test-facing: a tap on a marker; returns the listener's answer (false without one). */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** Test-facing: the markers on the map, oldest first. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	/** Test-facing: the map's centre and zoom. */
	public MapStatus getMapStatus() {
		return status;
	}
}
