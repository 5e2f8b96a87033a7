/*
 * Lets the user pick a place on a map and hands it back to the calling activity as an address, a
 * city and a latitude/longitude pair. A location client reports a fix every second. The first fix
 * centres the map and fills the city label, the address box and the coordinates. After that, a
 * long press, a finished pan or zoom, a typed address search or a city picked in the dialog each
 * start their own geocoder request, and their callbacks update those same fields. The confirm
 * button reads the shared city, lat, lng and address text, returns them with setResult and
 * finishes.
 */
package com.calrafen.fastinfo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.Bean.CityBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.dialog.AddressDialogFor;
import com.calrafen.fastinfo.util.CityNameUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseAddressActivity extends BaseActivity implements
        View.OnClickListener, BaiduMap.OnMapLongClickListener,
        DialogInterface.OnDismissListener, BaiduMap.OnMapStatusChangeListener,
        OnEditorActionListener {

    /**
     * Text views for the title bar and the city label. The city label text is also the city used
     * to scope a typed address search.
     */
    private TextView tvtitleleft, tvtitlename, tvcity;
    private ImageView ivtitleleft, ivtitleright, ivzoomin, ivzoomout,
            ivbacktomylocation;
    private BaiduMap map;
    private MapView mv;
    private LinearLayout lltitleleft, llsearchcity, llsearchlocation;
    private EditText etaddress;
    /**
     * Static, so it is shared by every instance of this activity. It is written by the first
     * location fix and by each reverse geocode after a pan. It is read when the city dialog closes
     * and when the result is returned.
     */
    public static String city;
    private PoiSearch mypoiSearch;
    private GeoCoder myGeoCoder;
    private AddressDialogFor addressDialog;
    /**
     * Rebuilt from the stored JSON city list on every onCreate, so it reflects the last created
     * instance.
     */
    public static List<CityBean> cityBeans;
    private LocationClient lc;
    private LocationClientOption lco;
    /**
     * Position of the first location fix. Until that fix arrives it stays null, and the two
     * recentre buttons do nothing.
     */
    private LatLng lln;
    private boolean isfirstlocate = true;
    private boolean isGetcitylistok = false;
    /**
     * Chosen coordinates kept as decimal strings. A failed typed search sets them to null, and the
     * confirm button then refuses until another position is chosen.
     */
    private String lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The map SDK is initialised before the layout containing the MapView is inflated.
        SDKInitializer.initialize(getApplicationContext());
        this.setContentView(R.layout.activity_chooseaddress);
        this.lat = "";
        this.lng = "";
        // Order matters: initView, initLocate and the lifecycle methods use the views and the map
        // that findViewById assigns.
        this.findViewById();
        this.initView();
        this.initLocate();
        this.initCityBeans();
        System.out.println("chooseaddressactivity的oncreat方法执行饿了");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // myGeoCoder stays null until a search, a dialog dismissal or a finished map move has
        // created one.
        if (myGeoCoder != null) {
            myGeoCoder.destroy();
        }
        // mv is nulled after destroy, so no later lifecycle call may touch it.
        mv.onDestroy();
        mv = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view is forwarded each lifecycle step (resume, pause, destroy) as the SDK
        // expects.
        mv.onResume();
        // 回到本页时重新打开定位图层并继续定位
        map.setMyLocationEnabled(true);
        lc.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mv.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 关闭定位图层
        map.setMyLocationEnabled(false);
        // Locating starts again in onResume.
        lc.stop();
    }

    private void findViewById() {
        tvtitleleft = (TextView) this.findViewById(R.id.tv_title_left);
        tvtitlename = (TextView) this.findViewById(R.id.tv_title_name);
        ivtitleleft = (ImageView) this.findViewById(R.id.iv_title_left);
        lltitleleft = (LinearLayout) this.findViewById(R.id.ll_title_left);
        llsearchcity = (LinearLayout) this.findViewById(R.id.ll_search_city);
        llsearchlocation = (LinearLayout) this
                .findViewById(R.id.ll_search_location);
        mv = (MapView) this.findViewById(R.id.mv);
        map = mv.getMap();
        tvcity = (TextView) this.findViewById(R.id.tv_search_city);
        etaddress = (EditText) this.findViewById(R.id.et_search_address);
        ivzoomin = (ImageView) this.findViewById(R.id.iv_zoomin);
        ivzoomout = (ImageView) this.findViewById(R.id.iv_zoomout);
        ivbacktomylocation = (ImageView) this
                .findViewById(R.id.iv_backtomylocation);
        ivtitleright = (ImageView) this.findViewById(R.id.iv_title_right);
    }

    private void initView() {
        tvtitleleft.setText("返回");
        tvtitlename.setText("长按选取位置");
        lltitleleft.setOnClickListener(this);
        this.map.setOnMapLongClickListener(this);
        this.map.setOnMapStatusChangeListener(this);
        ivtitleleft.setImageResource(R.drawable.arrow_left);
        this.llsearchcity.setOnClickListener(this);
        this.llsearchlocation.setOnClickListener(this);
        // The dialog is built once and reused. Its dismiss listener is this activity, so closing
        // it always triggers onDismiss.
        addressDialog = new AddressDialogFor(ChooseAddressActivity.this,
                R.style.dialog);
        addressDialog.setOnDismissListener(this);
        mv.removeViewAt(2);// 移除地图自带的一个子控件
        mv.showZoomControls(false);
        this.ivzoomin.setOnClickListener(this);
        this.ivzoomout.setOnClickListener(this);
        this.ivbacktomylocation.setOnClickListener(this);
        this.ivtitleright.setImageResource(R.drawable.titleconfirm);
        // The right title icon acts as the confirm button handled in onClick.
        this.ivtitleright.setOnClickListener(this);

        this.etaddress.setOnEditorActionListener(this);
    }

    /**
     * 初始化定位
     */
    private void initLocate() {
        lc = new LocationClient(this);
        lco = new LocationClientOption();
        Mybdlocationlistener mbdl = new Mybdlocationlistener();
        // bd09ll asks for fixes in the map's own coordinate system, so they can be drawn without
        // conversion. The address option makes getCity and getAddrStr available. A 1000 ms scan
        // span asks for a fix every second.
        lco.setCoorType("bd09ll");
        lco.setIsNeedAddress(true);
        lco.setOpenGps(true);
        lco.setScanSpan(1000);
        lc.setLocOption(lco);
        lc.registerLocationListener(mbdl);

        // The location layer must be enabled for setMyLocationData to be drawn.
        map.setMyLocationEnabled(true);
        lc.start();
    }

    /**
     * 编辑框输入搜索
     *
     * @param city
     * @param keyword
     */
    private void initSearch(String city, final String keyword) {
        // A new GeoCoder is created for each typed search and stored in myGeoCoder, replacing
        // whichever one was there before. The callback arrives asynchronously.
        myGeoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener myGeoCoderResultListener = new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {

            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result != null && result.error == ERRORNO.NO_ERROR) {
                    // Clearing first keeps exactly one marker on the map, the newest result.
                    map.clear();
                    map.addOverlay(new MarkerOptions().position(
                            result.getLocation()).icon(
                            BitmapDescriptorFactory
                                    .fromResource(R.drawable.icon_gcoding)));
                    map.setMapStatus(MapStatusUpdateFactory.newLatLng(result
                            .getLocation()));
                    // Coordinates are taken from the geocoded address, not from the typed text.
                    lat = result.getLocation().latitude + "";
                    lng = result.getLocation().longitude + "";
                } else {
                    ToastUtil
                            .longToast(ChooseAddressActivity.this, "未找到,请您确认输入地址正确，并尽量详细");
                    // Setting these to null makes the confirm button show its error toast until a
                    // position is chosen again.
                    lat = null;
                    lng = null;
                }
            }
        };
        myGeoCoder.setOnGetGeoCodeResultListener(myGeoCoderResultListener);
        myGeoCoder.geocode(new GeoCodeOption().city(city).address(keyword));

    }

    /**
     * Expects a JSON array of objects, each with "id" and "value" strings. Any entry whose trimmed
     * id is "0" is skipped; for example [{"id":"0",...},{"id":"12",...}] yields one bean with id
     * 12. Any exception, such as a malformed stored string, stops the loop and leaves only the
     * beans added so far.
     */
    private void initCityBeans() {

        cityBeans = new ArrayList<CityBean>();
        try {
            JSONArray cityArray = new JSONArray(
                    SharedPreferencesUtil.getCityList(ChooseAddressActivity.this));
            for (int i = 0; i < cityArray.length(); i++) {
                JSONObject cityObject = cityArray.getJSONObject(i);
                if (!cityObject.getString("id").trim().equals("0")) {
                    CityBean cb = new CityBean();
                    cb.setId(cityObject.getString("id"));
                    cb.setValue(cityObject.getString("value"));
                    cityBeans.add(cb);
                }
            }
        } catch (Exception e) {
            System.out.println("初始化城市列表数据异常了=！！！！！！");
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_zoomout:
                map.setMapStatus(MapStatusUpdateFactory.zoomOut());
                break;
            case R.id.iv_zoomin:
                map.setMapStatus(MapStatusUpdateFactory.zoomIn());
                break;
            // Both this button and the search-location row recentre on the first fix, without
            // changing the chosen coordinates.
            case R.id.iv_backtomylocation:
                if (lln != null)
                    map.setMapStatus(MapStatusUpdateFactory.newLatLng(lln));
                break;
            case R.id.ll_title_left:
                ChooseAddressActivity.this.finish();
                break;
            case R.id.ll_search_city:
                this.showdialog();
                break;
            case R.id.ll_search_location:
                if (lln != null)
                    map.setMapStatus(MapStatusUpdateFactory.newLatLng(lln));
                break;
            case R.id.iv_title_right:
                // Confirm needs non-null coordinates and a non-blank address. The returned address
                // is the edit box text, which the user may have changed after picking the point.
                if (lat != null && lng != null
                        && !this.etaddress.getText().toString().trim().equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("address", this.etaddress.getText()
                            .toString().trim());
                    intent.putExtra("city", city);
                    intent.putExtra("lat", lat);
                    intent.putExtra("lng", lng);
                    // The result code is 1, not RESULT_OK, so the caller must compare against 1.
                    this.setResult(1, intent);
                    this.finish();
                } else {
                    ToastUtil.shortToast(ChooseAddressActivity.this, "位置不可用");
                }
                break;
        }
    }

    /**
     * 说明：show出城市dialog，并按屏幕比例设置dialog的宽高.
     */
    public void showdialog() {

        // Shows the city dialog and then sizes it from the screen. For example, a 1080 x 1920
        // display gives 918 x 1728 pixels (85% by 90%). The size is written into the window
        // attributes after show() and applied with setAttributes.
        addressDialog.getWindow().setGravity(Gravity.CENTER);
        addressDialog.setCanceledOnTouchOutside(false);
        addressDialog.show();
        @SuppressWarnings("deprecation")
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        LayoutParams lp = addressDialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.85); // 设置宽度
        lp.height = (int) (display.getHeight() * 0.9); // 设置高度
        addressDialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Runs on every dismissal, even when the city did not change. It geocodes the city name
        // itself as the address and only moves the map: it adds no marker and leaves lat and lng
        // unchanged.
        tvcity.setText(city);
        myGeoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener myGeoCoderResultListener = new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {

            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result != null && result.error == ERRORNO.NO_ERROR) {
                    map.clear();
                    map.setMapStatus(MapStatusUpdateFactory.newLatLng(result
                            .getLocation()));
                } else {
                    ToastUtil
                            .longToast(ChooseAddressActivity.this, "未找到,请您确认输入地址正确，并尽量详细");
                }
            }
        };
        myGeoCoder.setOnGetGeoCodeResultListener(myGeoCoderResultListener);
        // Passing the city as both the scope and the address centres the map on that city.
        myGeoCoder.geocode(new GeoCodeOption().city(city).address(city));
    }

    @Override
    public void onMapLongClick(LatLng point) {
        // A long press reverse-geocodes the pressed point. On success it fills the address box,
        // sets lat and lng, and replaces any marker with one at the returned location.
        final GeoCoder gc = GeoCoder.newInstance();
        gc.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A failed search or an empty address counts as a failure, and lat/lng keep their
                // previous values.
                if (result == null || result.error != ERRORNO.NO_ERROR || "".equals(result.getAddress()))
                    ToastUtil.shortToast(ChooseAddressActivity.this, "获取地址失败");
                else {
                    etaddress.setText(result.getAddress());
                    lat = result.getLocation().latitude + "";
                    lng = result.getLocation().longitude + "";
                    map.clear();
                    OverlayOptions options = new MarkerOptions()
                            .position(result.getLocation())
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.icon_gcoding));
                    map.addOverlay(options);
                }
                // Destroyed on both success and failure, since this callback is the only place
                // that still holds gc.
                gc.destroy();// 每次长按新建的GeoCoder用完即释放
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult arg0) {
            }
        });

        // The coordinates later stored come from result.getLocation(), not directly from this
        // point.
        gc.reverseGeoCode(new ReverseGeoCodeOption().location(point));

    }

    @Override
    public void onMapStatusChange(MapStatus status) {
        System.out.println("地图========================change");
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        System.out.println("地图========================finish");
        System.out.println("经度====================" + status.target.longitude);
        System.out.println("纬度====================" + status.target.latitude);
        // Each finished pan or zoom reverse-geocodes the new map centre, updating only the city
        // label and the static city. The address box, the marker and lat/lng are left alone. A new
        // GeoCoder replaces myGeoCoder every time.
        myGeoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener myGeoCoderResultListener = new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null && result.error == ERRORNO.NO_ERROR) {
                    if (!result.getAddress().trim().equals("")
                            && result.getAddress() != null) {
                        System.out.println(result.getAddress());
                        System.out.println(CityNameUtil.getCityName(result
                                .getAddress()));
                        // Updating the label keeps a following typed search scoped to the city now
                        // under the map centre.
                        tvcity.setText(CityNameUtil.getCityName(result
                                .getAddress()));
                        city = CityNameUtil.getCityName(result.getAddress());
                    }
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult arg0) {

            }
        };
        myGeoCoder.setOnGetGeoCodeResultListener(myGeoCoderResultListener);
        myGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                .location(new LatLng(status.target.latitude,
                        status.target.longitude)));

    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
        System.out.println("地图========================start");
    }

    private class myPoioverlay extends PoiOverlay {

        public myPoioverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            return true;
        }
    }

    /**
     * 定位结果监听
     */
    private class Mybdlocationlistener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // Every fix updates the blue location dot, including the fixes that arrive after the
            // first one.
            MyLocationData mydata = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            map.setMyLocationData(mydata);
            // Only the first fix moves the map and fills in city, address and coordinates, so later
            // fixes every second never overwrite a position the user picked.
            if (isfirstlocate) {
                tvcity.setText(location.getCity());
                city = location.getCity();
                String address = location.getAddrStr();
                // An address that starts with the city name loses it: city "ABC" with address
                // "ABCRoad 5" gives "Road 5". Any other address, or a fix without a city, is shown
                // whole.
                etaddress.setText(address != null && city != null && address.startsWith(city) ? address
                        .substring(city.length(), address.length()) : address);
                lln = new LatLng(location.getLatitude(), location
                        .getLongitude());
                lat = location.getLatitude() + "";
                lng = location.getLongitude() + "";
                // Animating to the fix triggers onMapStatusChangeFinish, which reverse-geocodes
                // this centre as well.
                MapStatusUpdate mysu = MapStatusUpdateFactory.newLatLng(lln);
                map.animateMapStatus(mysu);
                isfirstlocate = false;
            }

        }
    }

    /**
     * 实现按下搜索地址
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a search. The city comes from the label text,
        // so the search follows the last city set by a fix, a pan or the dialog.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String address = etaddress.getText().toString().trim();
            if (address != null && !"".equals(address)) {
                initSearch(tvcity.getText().toString().trim(), address);
            } else
                ToastUtil.shortToast(ChooseAddressActivity.this, "请输入地址");
        }
        // Returning false leaves the editor's default handling of the action in place.
        return false;
    }
}
