/*
 * Sport entry screen that shows the current weather and routes the user to an outdoor run or to
 * the orienteering list. On create it reads the current location and fetches weather for those
 * coordinates. Picking a city in the title bar instead geocodes the city name to coordinates and
 * fetches weather for them. Both paths run their requests on the io scheduler, deliver on the main
 * thread, and share mWeatherSubscription so that a new load cancels the previous one. Results fill
 * the weather panel, and any failure swaps it for an error view whose tap retries the
 * location-based load.
 */
package com.sytevel.orienteering.main.run;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.liblocation.ILibLocationContract;
import com.sytevel.orienteering.liblocation.entity.Location;
import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.main.mine.applyCard.model.AddressPickTask;
import com.sytevel.orienteering.main.run.model.WeatherRequest;
import com.sytevel.orienteering.main.run.model.WeatherResponse;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.titlebar.LocationTitleBar;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SportActivity extends BaseRxFragmentActivity implements View.OnClickListener , LocationTitleBar.ActionListener {

    private LocationTitleBar titleBar = null;
    private ViewGroup weatherArea;
    private ImageView ivWeather;
    private TextView tvWeather;
    private TextView tvTemperature;
    private TextView tvAltitude;
    private TextView tvPm25;
    private TextView tvMoisture;
    private TextView tvUltraRay;
    private TextView tvWind;
    private ViewGroup llOutdoorRun;
    private ViewGroup llOrienteering;
    /**
     * The picker that is currently open, if any; a new location tap cancels it before creating
     * another.
     */
    private AddressPickTask mAddressPickTask;
    /**
     * Province name followed directly by city name from the last pick; onLocClicked splits it back
     * into its two parts to preselect the picker.
     */
    private String mProvinceAndCity;
    private ImageView ivClose;
    private ViewGroup llError;
    /**
     * Weather text to drawable id, built lazily on the first icon lookup.
     */
    private HashMap<String, Integer> mWeatherMap;
    /**
     * Latest weather load, kept so that the next load can unsubscribe it before starting; it is
     * also passed to the base class's subscribe().
     */
    private Subscription mWeatherSubscription;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_sport );

        initView();

        initData();
    }

    private void initData() {
        loadWeatherInfo();
    }

    private void loadWeatherInfo() {
        final Location location = ILibLocationContract.Factory.getInstance().getCurrentLocation();
        // If the location service has no current fix, nothing is requested and the error view is
        // not shown either.
        if(location != null){
            titleBar.setCurrentLocation(location.getCity());
            // Cancels any in-flight load so that only the newest response updates the panel.
            cancelWeatherLoad();
            subscribe(mWeatherSubscription = getWeatherResponseObservable(location.getLatitude(), location.getLongitude())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WeatherResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request, including one whose status is not successful, ends
                        // here and replaces the panel with the error view.
                        Lg.e("加载天气数据异常", e);
                        showErrorView();
                    }

                    @Override
                    public void onNext(WeatherResponse weatherResponse) {
                        Lg.d("加载天气数据成功");
                        // Altitude comes from the location fix, not from the weather response.
                        showWeather(weatherResponse, location.getAltitude());
                    }
                }));
        }
    }

    private void cancelWeatherLoad() {
        if(mWeatherSubscription != null){
            mWeatherSubscription.unsubscribe();
        }
    }

    private void showErrorView() {
        weatherArea.setVisibility(View.INVISIBLE);
        llError.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the callback-style WeatherRequest in an Observable, so each subscription builds and
     * executes a fresh request. A successful status emits the one response and then completes; any
     * other status forwards the status's throwable as an error. If the subscriber has already
     * unsubscribed when the callback fires, the result is dropped.
     */
    private Observable<WeatherResponse> getWeatherResponseObservable(final double lat, final double lng) {
        return Observable.create(new Observable.OnSubscribe<WeatherResponse>() {
            @Override
            public void call(final Subscriber<? super WeatherResponse> subscriber) {
                        WeatherRequest request = new WeatherRequest(new IRequestCallBack<WeatherResponse>() {
                            @Override
                            public void onResponse(BaseStatus status, WeatherResponse response) {
                                if(!subscriber.isUnsubscribed()){
                                    if(status.isSuccessful()){
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    }else{
                                        subscriber.onError(status.getThrowable());
                                    }
                                }
                            }
                        });
                        // The coordinates are turned into decimal strings by concatenation, so
                        // 30.25 becomes "30.25".
                        request.lat = lat + "";
                        request.lng = lng + "";
                        request.exec();
            }
        });
    }

    private void showWeather(WeatherResponse response, Double altitude) {
        // A null response or null data counts as a failure and shows the error view.
        if(response == null || response.data == null){
            showErrorView();
            return;
        }
        ivWeather.setImageResource(getWeatherImageByText(response.data.weather));
        tvWeather.setText(response.data.weather);
        tvTemperature.setText(response.data.temperature);
        // Altitude is null on the city-pick path and shows the unknown string; otherwise it is
        // formatted to one decimal, so 12.345 shows as 12.3.
        if(altitude != null) {
            tvAltitude.setText(String.format("%.1f", altitude));
        }else{
            tvAltitude.setText(getResources().getString(R.string.unknow));
        }
        tvMoisture.setText(response.data.humidity);
        // Wind direction and wind power are joined with a single space.
        tvWind.setText(String.format("%s %s", response.data.winddirection, response.data.windpower));
        // Hiding the error view and showing the panel here lets a successful retry recover from an
        // earlier failure.
        llError.setVisibility(View.GONE);
        weatherArea.setVisibility(View.VISIBLE);
    }

    // Maps the weather text to an icon; unknown texts fall back to the cloudy icon
    private int getWeatherImageByText(String weather) {
        // Built once per activity instance and reused by every later lookup; rain, snow and sunny
        // texts get their own icons, and the remaining listed texts map to cloudy.
        if(mWeatherMap == null){
            mWeatherMap = new HashMap<>();
            mWeatherMap.put("晴", R.drawable.weather_sunny);
            mWeatherMap.put("多云", R.drawable.weather_cloudy);
            mWeatherMap.put("阴", R.drawable.weather_cloudy);
            mWeatherMap.put("浮尘", R.drawable.weather_cloudy);
            mWeatherMap.put("扬沙", R.drawable.weather_cloudy);
            mWeatherMap.put("强沙尘暴", R.drawable.weather_cloudy);
            mWeatherMap.put("雾", R.drawable.weather_cloudy);
            mWeatherMap.put("飑", R.drawable.weather_cloudy);
            mWeatherMap.put("龙卷风", R.drawable.weather_cloudy);
            mWeatherMap.put("弱高吹雪", R.drawable.weather_cloudy);
            mWeatherMap.put("轻雾", R.drawable.weather_cloudy);
            mWeatherMap.put("沙尘暴", R.drawable.weather_cloudy);
            mWeatherMap.put("霾", R.drawable.weather_cloudy);
            mWeatherMap.put("阵雨", R.drawable.weather_rain);
            mWeatherMap.put("雷阵雨", R.drawable.weather_rain);
            mWeatherMap.put("雷阵雨并伴有冰雹", R.drawable.weather_rain);
            mWeatherMap.put("雨夹雪", R.drawable.weather_rain);
            mWeatherMap.put("小雨", R.drawable.weather_rain);
            mWeatherMap.put("中雨", R.drawable.weather_rain);
            mWeatherMap.put("大雨", R.drawable.weather_rain);
            mWeatherMap.put("暴雨", R.drawable.weather_rain);
            mWeatherMap.put("大暴雨", R.drawable.weather_rain);
            mWeatherMap.put("特大暴雨", R.drawable.weather_rain);
            mWeatherMap.put("冻雨", R.drawable.weather_rain);
            mWeatherMap.put("小雨-中雨", R.drawable.weather_rain);
            mWeatherMap.put("中雨-大雨", R.drawable.weather_rain);
            mWeatherMap.put("大雨-暴雨", R.drawable.weather_rain);
            mWeatherMap.put("暴雨-大暴雨", R.drawable.weather_rain);
            mWeatherMap.put("大暴雨-特大暴雨", R.drawable.weather_rain);
            mWeatherMap.put("阵雪", R.drawable.weather_snow);
            mWeatherMap.put("小雪", R.drawable.weather_snow);
            mWeatherMap.put("中雪", R.drawable.weather_snow);
            mWeatherMap.put("大雪", R.drawable.weather_snow);
            mWeatherMap.put("暴雪", R.drawable.weather_snow);
            mWeatherMap.put("小雪-中雪", R.drawable.weather_snow);
            mWeatherMap.put("中雪-大雪", R.drawable.weather_snow);
            mWeatherMap.put("大雪-暴雪", R.drawable.weather_snow);
        }
        // The containsKey check keeps get() from returning null for an unlisted or null text,
        // which would fail when unboxed to int.
        if(mWeatherMap.containsKey(weather)){
            return mWeatherMap.get(weather);
        }
        return R.drawable.weather_cloudy;
    }

    /**
     * Binds the views and wires the clicks: the close icon, the error view and both mode entries
     * go through onClick, and the title bar reports location taps to onLocClicked.
     */
    private void initView() {
        titleBar = (LocationTitleBar)findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.setActionListener(this);
        weatherArea = (ViewGroup)findViewById(R.id.rl_weather_area);
        ivWeather = (ImageView)findViewById(R.id.iv_weather);
        tvWeather = (TextView)findViewById(R.id.tv_weather);
        tvTemperature = (TextView)findViewById(R.id.tv_temperature);
        tvAltitude = (TextView)findViewById(R.id.tv_altitude);
        tvPm25 = (TextView)findViewById(R.id.tv_pm25);
        tvMoisture = (TextView)findViewById(R.id.tv_moisture);
        tvUltraRay = (TextView)findViewById(R.id.tv_ultra_ray);
        tvWind = (TextView)findViewById(R.id.tv_wind);
        llOutdoorRun = (ViewGroup)findViewById(R.id.ll_outdoor_run);
        llOutdoorRun.setOnClickListener(this);
        llOrienteering = (ViewGroup)findViewById(R.id.ll_orienteering);
        llOrienteering.setOnClickListener(this);
        ivClose = (ImageView)findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        llError = (ViewGroup)findViewById(R.id.ll_error);
        llError.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        // Close only finishes; tapping the error view retries the location-based load; each mode
        // entry opens its page and then finishes this screen, so it does not stay behind that
        // page.
        switch (v.getId()){
            case R.id.iv_close:
                finish();
                break;
            case R.id.ll_error:
                loadWeatherInfo();
                break;
            case R.id.ll_outdoor_run:
                IPageJumper.Factory.newInstance().gotoRun(this);
                finish();
                break;
            case R.id.ll_orienteering:
                IPageJumper.Factory.newInstance().gotoOtList(this);
                finish();
                break;
        }
    }

    @Override
    public void onLocClicked(String currentLocation) {
        // Cancels the previous picker task before starting another, so that only one of them can
        // deliver a pick.
        if(mAddressPickTask != null){
            mAddressPickTask.cancel(true);
            mAddressPickTask = null;
        }

        mAddressPickTask = new AddressPickTask(SportActivity.this);
        mAddressPickTask.setHideCounty(true);
        mAddressPickTask.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressPicked(Province province, City city, County county) {
                // Stores the names concatenated for the next preselection, so province 浙江省 with
                // city 杭州市 is stored as 浙江省杭州市.
                mProvinceAndCity = province.getAreaName() + city.getAreaName();
                titleBar.setCurrentLocation(city.getAreaName());
                // Each pick starts another subscription; an earlier weather load is cancelled first.
                cancelWeatherLoad();
                subscribe(mWeatherSubscription = getWeatherByCity(city.getAreaName()));
            }

            @Override
            public void onAddressInitFailed() {
            }
        });
        // Preselect the last picked province and city, otherwise Beijing
        if(!TextUtils.isEmpty(mProvinceAndCity)){
            // Splits the stored string at the end of the first province-level suffix, checking 省
            // first, then 自治区, then 市. For example, 浙江省杭州市 splits into 浙江省 and 杭州市, and 北京市北京市
            // splits at index 3 into 北京市 and 北京市.
            if(mProvinceAndCity.contains("省")){
                int pos = mProvinceAndCity.indexOf("省")+1;
                mAddressPickTask.execute(mProvinceAndCity.substring(0, pos), mProvinceAndCity.substring(pos));
            }else if(mProvinceAndCity.contains("自治区")){
                // The suffix is three characters long, so the split point moves past all of them:
                // 广西壮族自治区南宁市 splits into 广西壮族自治区 and 南宁市.
                int pos = mProvinceAndCity.indexOf("自治区")+"自治区".length();
                mAddressPickTask.execute(mProvinceAndCity.substring(0, pos), mProvinceAndCity.substring(pos));
            }else if(mProvinceAndCity.contains("市")){
                int pos = mProvinceAndCity.indexOf("市")+1;
                mAddressPickTask.execute(mProvinceAndCity.substring(0, pos), mProvinceAndCity.substring(pos));
            }else{
                // A stored string that has none of the three suffixes falls back to the default
                // pair.
                mAddressPickTask.execute("北京市", "北京市");
            }
        }else{
            mAddressPickTask.execute("北京市", "北京市");
        }

    }

    /**
     * Geocodes the city name, takes the coordinates of the first match, then fetches weather for
     * them. Failures are logged and show the error view.
     */
    private Subscription getWeatherByCity(final String areaName) {
        return Observable.create(new Observable.OnSubscribe<LatLng>() {
            @Override
            public void call(Subscriber<? super LatLng> subscriber) {
                // The geocode lookup returns its result directly and blocks while it runs, which
                // is why the chain below subscribes on the io scheduler.
                GeocodeSearch geocodeSearch = new GeocodeSearch(SportActivity.this);
                GeocodeQuery query = new GeocodeQuery(areaName, "");
                List<GeocodeAddress> result = null;
                try{
                    // An AMapException is only printed; result then stays null and is turned into
                    // an error below.
                    result = geocodeSearch.getFromLocationName(query);
                }catch (AMapException e){
                    e.printStackTrace();
                }
                // Nothing is emitted after an unsubscribe, as when a newer pick has cancelled this
                // load.
                if(!subscriber.isUnsubscribed()){
                    if(result == null || result.isEmpty()){
                        subscriber.onError(new Exception("exception when get coordinates"));
                        return;
                    }

                    GeocodeAddress geocodeAddress = result.get(0);
                    if(geocodeAddress != null){
                        subscriber.onNext(new LatLng(geocodeAddress.getLatLonPoint().getLatitude(),
                            geocodeAddress.getLatLonPoint().getLongitude()));
                    }else{
                        subscriber.onError(new Exception("exception when get coordinates"));
                    }
                }
            }
        }).flatMap(new Func1<LatLng, Observable<WeatherResponse>>() {
            @Override
            public Observable<WeatherResponse> call(LatLng latLng) {
                // The coordinates feed the same weather observable as the location path, so the
                // weather response is handled the same way on both paths.
                return getWeatherResponseObservable(latLng.latitude, latLng.longitude);
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<WeatherResponse>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    Lg.e("加载天气信息异常", e);
                    showErrorView();
                }

                @Override
                public void onNext(WeatherResponse weatherResponse) {
                    Lg.d("加载天气信息成功");
                    // A picked city has no altitude, so null is passed and the panel shows the
                    // unknown string.
                    showWeather(weatherResponse, null);
                }
            });
    }
}
