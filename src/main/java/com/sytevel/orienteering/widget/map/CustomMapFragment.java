/*
 * Wraps an AMap support map fragment to draw an orienteering session: a dimming mask over the
 * globe, an optional URL tile overlay, the recorded track as speed-coloured gradient polylines,
 * checkpoint and kilometre markers, and the user's position. init must run first, and many methods
 * return early while aMap is still null. Track points arrive one at a time through addMovePoint or
 * in bulk through addMultiPos. Both add to shared segment lists guarded by nodesLock, then call
 * drawLine to bring the polylines in line with those lists. Bulk and marker work is mapped on
 * RxJava background schedulers, applied on the main thread, and tracked in a composite
 * subscription that onDestroy cancels.
 */
package com.sytevel.orienteering.widget.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.liblocation.ILibLocationContract;
import com.sytevel.orienteering.liblocation.entity.Location;
import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.motion.entities.MotionData;
import com.sytevel.orienteering.widget.text.FontTextView;
import com.sytevel.orienteering.widget.utils.UiUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CustomMapFragment extends SupportMapFragment implements MapContract {
    /**
     * Stored even before init, but the overlay is only built when aMap exists and init does not
     * read this flag, so enableTileOverlay must be called again after init for tiles to appear.
     */
    private boolean tileOverlayEnabled = false;
    private boolean kmPointsShowing = false;
    /**
     * Volatile; read inside nodesLock blocks and written outside them by showMyPos and hideMyPos.
     * When true, each new track point also moves the myPos marker.
     */
    private volatile boolean showMyPos = false;
    /**
     * Read on every tile request, so a later setTileProviderUrl applies to tiles fetched
     * afterwards; while null, no tile URL is produced.
     */
    private String tileProviderUrl = null;

    /**
     * sizeOf is not overridden, so the limit counts descriptors (1024 * 1024 entries), not bytes.
     * Keys are prefixed by marker kind, such as "KMPoint_3", "CheckPoint_GO", "CheckPoint3" or
     * "MapCenter".
     */
    private LruCache<String, BitmapDescriptor> mLruCache = new LruCache<>(1024 * 1024);

    /**
     * One polyline per segment, index-aligned with lineNodesList; drawLine compares the two sizes
     * to decide whether to add, update or rebuild.
     */
    private List<Polyline> myLines = new ArrayList<>();
    /**
     * Track segments, with a new one started after each point whose type is 1. lineColorsList
     * holds one colour per point at the same positions, so both lists must grow together under
     * nodesLock.
     */
    private List<List<LatLng>> lineNodesList = new ArrayList<>();
    private List<List<Integer>> lineColorsList = new ArrayList<>();
    /**
     * Guards the two segment lists and myLines across single-point appends, bulk merges and the
     * start-marker lookup.
     */
    private final Object nodesLock = new Object();

    private List<Marker> kmPoints = new ArrayList<>();
    private List<Marker> checkPoints = new ArrayList<>();

    private TileOverlay mTileOverlay;
    private Marker centerMarker;
    private Marker myPos;
    private Marker startMarker;

    private AMap aMap;

    private CompositeSubscription mSubscriptions;
    private Polyline lineOfMyPosToMarker;
    private static final int Z_INDEX_MAP_COVER = 1;
    private static final int Z_INDEX_POLY_LINE = 2;
    private static final int Z_INDEX_CHECK_POINT = 3;
    private static final int Z_INDEX_MY_POS = 4;

    @Override
    public void init(Context context) {
        // Makes init idempotent: the map is fetched and set up once, and later calls do nothing.
        if (aMap == null) {
            aMap = getMap();
            setupMap();
        }
    }

    private void setupMap() {
        if (aMap == null) return;

        addMapCoverOverlay();

        aMap.getUiSettings().setScaleControlsEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Starts at zoom 18 within the allowed range 14 to 19; getZoomLevel falls back to 14, the
        // same minimum.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        aMap.setMaxZoomLevel(19);
        aMap.setMinZoomLevel(14);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending background work so its main-thread callbacks don't draw on a destroyed
        // map.
        unsubscribe();
    }

    /**
     * The composite is created on first use. In RxJava, once a CompositeSubscription is
     * unsubscribed, anything added to it later is unsubscribed at once, so work started after
     * onDestroy never delivers.
     */
    private void subscribe(Subscription subscription) {
        if (mSubscriptions == null) {
            mSubscriptions = new CompositeSubscription();
        }
        mSubscriptions.add(subscription);
    }

    private void unsubscribe() {
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
        }
    }

    /**
     * 添加地图遮罩
     */
    private void addMapCoverOverlay() {
        // A rectangle spanning every latitude and nearly all longitudes, filled black at alpha 77
        // of 255 (about 30%), dims the whole base map at z-index 1.
        PolygonOptions options = new PolygonOptions().add(
                new LatLng(90, -180),
                new LatLng(-90, -180),
                new LatLng(-90, 179.99),
                new LatLng(90, 179.99)
        ).fillColor(Color.argb(77, 0, 0, 0))
                .zIndex(Z_INDEX_MAP_COVER)
                .strokeWidth(1)
                .visible(true);
        aMap.addPolygon(options);
    }

    /**
     * Hides the accuracy circle by making its stroke and fill transparent, and swaps in the app's
     * GPS dot icon.
     */
    private void setupLocationStyle() {
        if (aMap == null) return;

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle
                .myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.strokeWidth(0);

        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    @Override
    public void setMaxZoomLevel(float maxZoomLevel) {
        if (aMap == null) return;
        aMap.setMaxZoomLevel(maxZoomLevel);
    }

    @Override
    public void setMinZoomLevel(float minZoomLevel) {
        if (aMap == null) return;
        aMap.setMinZoomLevel(minZoomLevel);
    }

    @Override
    public void zoomTo(float zoom) {
        if (aMap == null) return;
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    @Override
    public void enableTileOverlay(boolean enable) {
        tileOverlayEnabled = enable;
        if (aMap == null) return;

        if (tileOverlayEnabled) {
            if (mTileOverlay == null) {
                TileOverlayOptions options = new TileOverlayOptions()
                        .tileProvider(new UrlTileProvider(256, 256) {
                            @Override
                            public URL getTileUrl(int i, int i1, int i2) {
                                if (tileProviderUrl == null) return null;
                                try {
                                    String urlString = tileProviderUrl.replaceAll("\\{x\\}", i + "")
                                            .replaceAll("\\{y\\}", i1 + "")
                                            .replaceAll("\\{z\\}", i2 + "");
                                    return new URL(urlString);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }).diskCacheEnabled(true)
                        .diskCacheDir(Environment.getExternalStorageDirectory() + "/Orienteering/")
                        .diskCacheSize(100 * 1024 * 1024)
                        .memoryCacheEnabled(true)
                        .memCacheSize(10 * 1024 * 1024)
                        .visible(true);
                mTileOverlay = aMap.addTileOverlay(options);
            } else {
                mTileOverlay.setVisible(true);
            }
        } else {
            if (mTileOverlay == null) return;
            mTileOverlay.setVisible(false);
        }
    }

    @Override
    public void setTileProviderUrl(String tileProviderUrl) {
        this.tileProviderUrl = tileProviderUrl;
    }

    @Override
    public void addMovePoint(MotionData.Pos pos) {
        if (aMap == null || pos == null) return;

        synchronized (nodesLock) {
            if (lineNodesList.isEmpty()) {
                lineNodesList.add(new ArrayList<LatLng>());
                lineColorsList.add(new ArrayList<Integer>());
            }

            LatLng latLng = new LatLng(pos.latitude, pos.longitude);
            Lg.d("添加轨迹点: " + latLng.toString());
            if (showMyPos) {
                // showMyPos is set true only in showMyPos(), which also creates this marker.
                myPos.setPosition(latLng);
            }
            lineNodesList.get(lineNodesList.size() - 1).add(latLng);
            // The colour goes at the same index as the point, in the parallel colour list.
            lineColorsList.get(lineColorsList.size() - 1).add(getColorBySpeed(pos.speed));

            // 恢复点
            if (pos.type == 1) {
                // A type-1 point closes the current segment: the segment is drawn with this point
                // included, then an empty segment opens so the next point starts a separate
                // polyline with no connecting stroke.
                Lg.d("恢复点，添加新路线");
                drawLine();
                lineNodesList.add(new ArrayList<LatLng>());
                lineColorsList.add(new ArrayList<Integer>());
            }

            // After a type-1 point, myLines is one short, so this adds a polyline for the new
            // empty segment and later points take the update branch; otherwise it updates the last
            // polyline.
            drawLine();
        }
    }

    /**
     * Keeps myLines matched to lineNodesList. Example: 3 segments and 2 polylines adds one
     * polyline for the last segment; 3 and 3 replaces the last polyline's points and colours; 3
     * and 0, as after addMultiPos clears the lines, builds all 3. Any other mismatch draws
     * nothing. Callers must ensure aMap is set.
     */
    private void drawLine() {
        synchronized (nodesLock) {
            int size = lineNodesList.size();
            if (myLines.size() == size - 1) {   // 多出一段，绘制新的
                PolylineOptions optionsOfMyLine = new PolylineOptions().addAll(lineNodesList.get(size - 1))
                        .colorValues(lineColorsList.get(size - 1))
                        .useGradient(true)
                        .zIndex(Z_INDEX_POLY_LINE);
                Polyline newLine = aMap.addPolyline(optionsOfMyLine);
                myLines.add(newLine);
            } else if (myLines.size() == size) {
                Polyline lastLine = myLines.get(size - 1);
                // Reuses the existing options so the gradient and z-index set at creation carry
                // over; only points and colours are replaced.
                PolylineOptions options = lastLine.getOptions();
                options.colorValues(lineColorsList.get(size - 1));
                options.setPoints(lineNodesList.get(size - 1));
                lastLine.setOptions(options);
            } else if (myLines.isEmpty()) {
                for (int i = 0; i < lineNodesList.size(); i++) {
                    List<LatLng> lineNodes = lineNodesList.get(i);
                    List<Integer> colors = lineColorsList.get(i);
                    PolylineOptions optionsOfMyLine = new PolylineOptions().addAll(lineNodes)
                            .colorValues(colors)
                            .useGradient(true)
                            .zIndex(Z_INDEX_POLY_LINE);
                    Polyline newLine = aMap.addPolyline(optionsOfMyLine);
                    myLines.add(newLine);
                }
            }
        }
    }

    @Override
    public void addMultiPos(final List<MotionData.Pos> pointList, final boolean finish) {
        if (aMap == null) return;

        subscribe(Observable.just(pointList).map(new Func1<List<MotionData.Pos>, List<PosHolder>>() {
            @Override
            public List<PosHolder> call(List<MotionData.Pos> positions) {
                Lg.d("开始转换坐标和颜色");
                List<PosHolder> holders = new ArrayList<>();
                // The first holder always exists, so an empty or all-null list still yields one
                // empty segment.
                PosHolder posHolder = new PosHolder();
                holders.add(posHolder);
                for (MotionData.Pos pos : pointList) {
                    if (pos == null) continue;
                    LatLng latLng = new LatLng(pos.latitude, pos.longitude);
                    posHolder.latLngs.add(latLng);
                    posHolder.colors.add(getColorBySpeed(pos.speed));
                    // 恢复点
                    if (pos.type == 1) {
                        // The type-1 point stays in the old holder, and the new holder starts the
                        // next segment; that segment stays empty if this was the last point.
                        posHolder = new PosHolder();
                        holders.add(posHolder);
                    }
                }
                return holders;
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<PosHolder>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Lg.e("添加多个轨迹点出错", e);
            }

            @Override
            public void onNext(List<PosHolder> holders) {
                synchronized (nodesLock) {
                    // 合并轨迹点信息
                    if (lineNodesList.isEmpty()) {
                        // With no existing segments, the loaded ones become the whole track and
                        // drawLine draws them fresh.
                        for (PosHolder holder : holders) {
                            lineNodesList.add(holder.latLngs);
                            lineColorsList.add(holder.colors);
                        }
                    } else {
                        List<List<LatLng>> nodesList = new ArrayList<>();
                        List<List<Integer>> colorsList = new ArrayList<>();
                        for (PosHolder holder : holders) {
                            nodesList.add(holder.latLngs);
                            colorsList.add(holder.colors);
                        }

                        if (!nodesList.isEmpty()) {
                            // Loaded segments are inserted before those already recorded, and
                            // every polyline is removed so that drawLine's empty-list branch
                            // redraws all segments in the new order.
                            lineNodesList.addAll(0, nodesList);
                            lineColorsList.addAll(0, colorsList);
                            for (Polyline line : myLines) {
                                line.remove();
                            }
                            myLines.clear();
                        }
                    }


                    // 将地图中心点移动到最新的一个位置上
                    if (!lineNodesList.isEmpty()) {
                        List<LatLng> lastNodes = lineNodesList.get(lineNodesList.size() - 1);
                        // When the track ends with an empty segment left by a type-1 point, the
                        // previous segment supplies the latest position.
                        if (lastNodes != null && lastNodes.isEmpty()) {
                            if (lineNodesList.size() > 1) {
                                lastNodes = lineNodesList.get(lineNodesList.size() - 2);
                            }
                        }

                        if (lastNodes != null && !lastNodes.isEmpty()) {
                            LatLng lastLatLng = lastNodes.get(lastNodes.size() - 1);
                            if (!finish) {
                                setMapCenterTo(lastLatLng.latitude, lastLatLng.longitude, false);
                            }
                            if (showMyPos) {
                                myPos.setPosition(lastLatLng);
                            }
                        }
                    }

                    if (!finish) {
                        // The start marker is placed once, at the first point of the first
                        // segment.
                        drawStartPointMarker();
                    }
                    drawLine();
                    if (finish) {
                        // GO and END use the first and last entries of the given list rather than
                        // the merged segment lists.
                        MotionData.Pos goPos = pointList.get(0);
                        MotionData.Pos endPos = pointList.get(pointList.size() - 1);
                        MarkerOptions goOptions = new MarkerOptions().icon(getKMPointBitmapDes("GO"))
                                .setFlat(true)
                                .draggable(true)
                                .anchor(0.5f, 0.5f)
                                .position(new LatLng(goPos.latitude, goPos.longitude))
                                .belowMaskLayer(true);
                        MarkerOptions endOptions = new MarkerOptions().icon(getKMPointBitmapDes("END"))
                                .setFlat(true)
                                .draggable(true)
                                .anchor(0.5f, 0.5f)
                                .position(new LatLng(endPos.latitude, endPos.longitude))
                                .belowMaskLayer(true);
                        aMap.addMarker(goOptions);
                        aMap.addMarker(endOptions);
                        // Fit-to-bounds runs asynchronously and is tracked so that onDestroy
                        // cancels it.
                        subscribe(setMapBounds(pointList));
                    }
                    Lg.d("添加多个轨迹点完成");
                }
            }
        }));
    }

    /**
     * Maps speed onto a red–yellow–green scale: pure green at or above the top threshold and pure
     * red below the lowest. Example: speed 4.0 gives red = 255 - (int)(0.527778 / 0.0090571) = 255
     * - 58 = 197, so rgb(197, 255, 0); speed 2.0 gives green = (int)(0.61112 / 0.0090571) = 67, so
     * rgb(255, 67, 0). Each middle band spans about 230 steps, so green tops out near 230 and red
     * falls to about 25 before the top band begins.
     */
    private Integer getColorBySpeed(float speed) {
        int color = Color.RED;
        if (speed >= 5.55555f) {
            color = Color.rgb(0, 255, 0);
        } else if (speed >= 3.472222f) {
            int green = 255;
            int red = 255 - (int) ((speed - 3.472222f) / 0.0090571f);
            color = Color.rgb(red, green, 0);
        } else if (speed >= 1.38888f) {
            int red = 255;
            int green = (int) ((speed - 1.38888f) / 0.0090571f);
            color = Color.rgb(red, green, 0);
        } else {
            color = Color.rgb(255, 0, 0);
        }
        return color;
    }

    @Override
    public void addCheckPoints(MapInfoResponse.CheckPoint[] checkPoints, final boolean needLine, boolean canChangeLine) {
        if (aMap == null || checkPoints == null) return;

        subscribe(Observable.just(checkPoints).map(new Func1<MapInfoResponse.CheckPoint[], ArrayList<MarkerOptions>>() {
            @Override
            public ArrayList<MarkerOptions> call(MapInfoResponse.CheckPoint[] checkPoints) {
                ArrayList<MarkerOptions> markerOptionsList = new ArrayList<MarkerOptions>();

                // Maps each checkpoint id to every array index where it occurs, joined by "/". For
                // example, ids A, B, A give A → "0/2" and B → "1", so a repeated control shows all
                // its visit numbers when needLine is set.
                HashMap<String, String> indexMap = new HashMap<>();
                for (int i = 0; i < checkPoints.length; i++) {
                    MapInfoResponse.CheckPoint checkPoint = checkPoints[i];
                    if (indexMap.containsKey(checkPoint.id)) {
                        indexMap.put(checkPoint.id, indexMap.get(checkPoint.id) + "/" + i);
                    } else {
                        indexMap.put(checkPoint.id, i + "");
                    }
                }
                int index = 0;
                for (MapInfoResponse.CheckPoint checkPoint : checkPoints) {
                    // Points without a location are skipped and do not advance index, so index
                    // counts placed markers, not array positions.
                    if (checkPoint.location == null) continue;
                    BitmapDescriptor descriptor;
                    if (index == 0) {
                        descriptor = getSpecialCheckPointBitmapDes("GO");
                    } else if (index == checkPoints.length - 1) {
                        descriptor = getSpecialCheckPointBitmapDes("END");
                    } else if (needLine) {
                        descriptor = getCheckPointBitmapDes(indexMap.get(checkPoint.id));
                    } else {
                        descriptor = getCheckPointBitmapDes(checkPoint.pointNumber);
                    }
                    MarkerOptions checkPointMarker = new MarkerOptions().icon(descriptor)
                            .anchor(0.5f, 0.71f)
                            .setFlat(true)
                            .draggable(true)
                            .position(new LatLng(Double.parseDouble(checkPoint.location.lat),
                                    Double.parseDouble(checkPoint.location.lng)
                            ))
                            .belowMaskLayer(true);
                    markerOptionsList.add(checkPointMarker);
                    index++;
                }
                // With two or more placed markers, the last one always gets the END icon whatever
                // label it had; a single marker stays GO.
                if (index > 1) {
                    markerOptionsList.get(index - 1).icon(getSpecialCheckPointBitmapDes("END"));
                }
                return markerOptionsList;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<MarkerOptions>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("添加检查点异常", e);
                    }

                    @Override
                    public void onNext(ArrayList<MarkerOptions> markerOptionsList) {
                        Lg.d("添加检查点成功");
                        aMap.addMarkers(markerOptionsList, false);
                        if (needLine) {
                            ArrayList<LatLng> latLngs = new ArrayList<>();
                            for (int i = 0; i < markerOptionsList.size(); i++) {
                                // The route line joins the markers in array order, repeats
                                // included, and is drawn above the track at z-index 3.
                                latLngs.add(markerOptionsList.get(i).getPosition());
                            }
                            aMap.addPolyline(new PolylineOptions().addAll(latLngs)
                                    .width(UiUtil.dip2px(getContext(), 4))
                                    .color(Color.parseColor("#A810F0"))
                                    .zIndex(Z_INDEX_CHECK_POINT));
                        }

                        LatLngBounds.Builder builder = LatLngBounds.builder();
                        for (MarkerOptions options : markerOptionsList) {
                            builder.include(options.getPosition());
                        }
                        // The camera fits every placed marker with 20 dp padding.
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), UiUtil.dip2px(getContext(), 20)));
                    }
                }));

    }

    /**
     * Draws the start marker at most once, since startMarker is never cleared. It reads the first
     * point under nodesLock and reuses the "MapCenter" descriptor from the cache when one is
     * present.
     */
    private void drawStartPointMarker() {
        if (startMarker != null) {
            return;
        }

        List<LatLng> latLngs;
        synchronized (nodesLock) {
            if (lineNodesList.isEmpty()) return;
            latLngs = lineNodesList.get(0);
            if (latLngs == null || latLngs.isEmpty()) return;
        }

        BitmapDescriptor bitmapDescriptor = mLruCache.get("MapCenter");
        if (bitmapDescriptor == null) {
            ViewGroup markerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.ll_center_marker, null);
            bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);
            mLruCache.put("MapCenter", bitmapDescriptor);
        }

        MarkerOptions options = new MarkerOptions().icon(bitmapDescriptor)
                .setFlat(true)
                .draggable(true)
                .position(latLngs.get(0))
                .belowMaskLayer(true);
        startMarker = aMap.addMarker(options);
    }

    @Override
    public void setMapCenterTo(double latitude, double longitude, boolean showCenterMarker) {
        // Zoom defaults to 18, the same as the initial zoom in setupMap.
        setMapCenterTo(latitude, longitude, showCenterMarker, 18f);
    }

    @Override
    public void setMapCenterTo(double latitude, double longitude, boolean showCenterMarker, float zoom) {
        if (aMap == null) return;

        // Tilt and bearing are both set to 0, so centring also resets any rotation applied with
        // setBearing.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude),
                zoom,
                0,
                0)));
        if (showCenterMarker) {
            // The centre marker is created once and then only moved; its descriptor is cached
            // under "MapCenter", which drawStartPointMarker also reads.
            if (centerMarker != null) {
                centerMarker.setPosition(new LatLng(latitude, longitude));
            } else {
                ViewGroup markerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.ll_center_marker, null);
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);
                mLruCache.put("MapCenter", bitmapDescriptor);
                MarkerOptions options = new MarkerOptions().icon(bitmapDescriptor)
                        .anchor(0.5f, 0.5f)
                        .position(new LatLng(latitude, longitude));
                centerMarker = aMap.addMarker(options);
            }
        }
    }

    @Override
    public float getZoomLevel() {
        // 14 matches the minimum zoom set in setupMap.
        if (aMap == null) return 14f;
        CameraPosition cameraPosition = aMap.getCameraPosition();
        if (cameraPosition == null) return 14f;
        return cameraPosition.zoom;
    }

    @Override
    public boolean isKmPointsShowing() {
        return kmPointsShowing;
    }

    @Override
    public void showKmPoints(List<MotionData.KilometerInfo> kilometerInfos) {
        // A non-empty list replaces all kilometre markers asynchronously; null or empty removes
        // them at once.
        if (kilometerInfos != null && !kilometerInfos.isEmpty()) {
            // 转换为可绘制的marker信息
            subscribe(Observable.just(kilometerInfos).map(new Func1<List<MotionData.KilometerInfo>, ArrayList<MarkerOptions>>() {
                @Override
                public ArrayList<MarkerOptions> call(List<MotionData.KilometerInfo> kilometerInfos) {
                    ArrayList<MarkerOptions> list = new ArrayList<>();
                    for (MotionData.KilometerInfo kilometerPoint : kilometerInfos) {
                        MarkerOptions options = new MarkerOptions()
                                .icon(getKMPointBitmapDes(kilometerPoint.kilometerNum + ""))
                                .setFlat(true)
                                .draggable(true)
                                .anchor(0.5f, 0.5f)
                                .position(new LatLng(kilometerPoint.position.latitude, kilometerPoint.position.longitude));
                        list.add(options);
                    }
                    return list;
                }
            }).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ArrayList<MarkerOptions>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Lg.e("添加公里点异常", e);
                        }

                        @Override
                        public void onNext(ArrayList<MarkerOptions> options) {
                            Lg.d("展示公里点");
                            // Old markers are removed before new ones are added, so repeated calls
                            // never stack kilometre markers. kmPointsShowing becomes true only
                            // here, once the markers are on the map.
                            for (Marker kmPoint : kmPoints) {
                                kmPoint.remove();
                            }
                            kmPoints = aMap.addMarkers(options, false);
                            kmPointsShowing = true;
                        }
                    }));

        } else {
            Lg.d("取消展示公里点");
            for (Marker kmPoint : kmPoints) {
                kmPoint.remove();
            }
            kmPoints.clear();
            kmPointsShowing = false;
        }
    }

    @Override
    public void showMyPos() {
        Location location = ILibLocationContract.Factory.getInstance().getCurrentLocation();
        // Without a current fix nothing changes, not even the showMyPos flag.
        if (location == null) return;

        Lg.d("current location: " + location.getLatitude() + " " + location.getLongitude());

        showMyPos = true;
        // The marker is created once at z-index 4, above polylines and checkpoints; later calls
        // move it and show it again.
        if (myPos == null) {
            MarkerOptions myPosOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(com.sytevel.orienteering.R.drawable.start_pos))
                    .setFlat(true)
                    .draggable(true)
                    .anchor(0.5f, 0.5f)
                    .zIndex(Z_INDEX_MY_POS)
                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .visible(true);
            myPos = aMap.addMarker(myPosOptions);
        } else {
            myPos.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            myPos.setVisible(true);
        }
    }

    @Override
    public void showMyPosWithLineToMarker(double latitude, double longitude) {
        Location location = ILibLocationContract.Factory.getInstance().getCurrentLocation();
        if (location == null) return;

        showMyPos();

        ArrayList<LatLng> latLngs = new ArrayList<>();
        latLngs.add(new LatLng(latitude, longitude));
        latLngs.add(new LatLng(location.getLatitude(), location.getLongitude()));
        for (LatLng latLng : latLngs) {
            Lg.d("latlngs: " + latLng);
        }
        // The polyline is created once and later only given new points, so repeated calls keep a
        // single line.
        if (lineOfMyPosToMarker == null) {
            PolylineOptions options = new PolylineOptions().addAll(latLngs)
                    .width(UiUtil.dip2px(getContext(), 4))
                    .color(Color.parseColor("#FF0000"))
                    .zIndex(Z_INDEX_POLY_LINE);
            lineOfMyPosToMarker = aMap.addPolyline(options);
        } else {
            lineOfMyPosToMarker.setPoints(latLngs);
        }
    }

    @Override
    public void hideMyPos() {
        // Clearing the flag stops the track paths from moving the hidden marker.
        showMyPos = false;
        if (myPos != null) {
            myPos.setVisible(false);
        }
    }

    @Override
    public void setShowScale(boolean show) {
        if (aMap != null) {
            aMap.getUiSettings().setScaleControlsEnabled(show);
        }
    }

    @Override
    public int getMapType() {
        return aMap.getMapType();
    }

    @Override
    public void showSatelliteMap(boolean show) {
        if (show) {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public boolean isSatelliteMapShow() {
        return aMap.getMapType() == AMap.MAP_TYPE_SATELLITE;
    }

    @Override
    public float getBearing() {
        if (aMap != null) {
            return aMap.getCameraPosition().bearing;
        }
        return 0;
    }

    @Override
    public void setBearing(float bearing) {
        if (aMap != null) {
            // Keeps the current target, zoom and tilt and changes only the bearing, with
            // animation.
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder(aMap.getCameraPosition())
                    .bearing(bearing)
                    .build()));
        }
    }

    @Override
    public Subscription setMapBounds(final List<MotionData.Pos> positions) {
        return Observable.create(new Observable.OnSubscribe<LatLngBounds.Builder>() {
            @Override
            public void call(Subscriber<? super LatLngBounds.Builder> subscriber) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (MotionData.Pos pos : positions) {
                    builder.include(new LatLng(pos.latitude, pos.longitude));
                }

                // Skips delivery if the subscription was cancelled while the bounds were being
                // built.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(builder);
                }
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LatLngBounds.Builder>() {
                    @Override
                    public void call(LatLngBounds.Builder builder) {
                        Lg.d("设置地图边界");
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), UiUtil.dip2px(getContext(), 20)));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Lg.e("设置地图边界异常", throwable);
                    }
                });
    }

    /**
     * Builds the GO or END checkpoint icon from a layout with an icon-font glyph; any other text
     * keeps the layout's own glyph. It is cached under "CheckPoint_" plus the text, a key space
     * apart from numbered checkpoints.
     */
    private BitmapDescriptor getSpecialCheckPointBitmapDes(String text) {
        BitmapDescriptor bitmapDescriptor = mLruCache.get("CheckPoint_" + text);
        if (bitmapDescriptor != null) return bitmapDescriptor;

        ViewGroup markerView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.ll_special_check_point, null);
        FontTextView tvIcon = (FontTextView) markerView.findViewById(R.id.tv_icon);
        if ("GO".equals(text)) {
            tvIcon.setCharSafely('\ue9ed');
        } else if ("END".equals(text)) {
            tvIcon.setCharSafely('\ue9eb');
        }
        bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);
        mLruCache.put("CheckPoint_" + text, bitmapDescriptor);
        return bitmapDescriptor;
    }

    /**
     * Numbered checkpoint icon. index may be a single number or a "/" list from addCheckPoints,
     * and each distinct label is cached separately.
     */
    private BitmapDescriptor getCheckPointBitmapDes(String index) {
        BitmapDescriptor bitmapDescriptor = mLruCache.get("CheckPoint" + index);
        if (bitmapDescriptor != null) return bitmapDescriptor;

        ViewGroup markerView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.ll_check_point, null);
        TextView tvNumber = (TextView) markerView.findViewById(R.id.tv_index);
        tvNumber.setText(String.valueOf(index));

        bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);
        mLruCache.put("CheckPoint" + index, bitmapDescriptor);
        return bitmapDescriptor;
    }

    /**
     * Round kilometre badge showing the text. GO gets a green background and END a red one, while
     * other labels keep the layout default. addMultiPos also uses it for the start and end of the
     * points it loads.
     */
    private BitmapDescriptor getKMPointBitmapDes(String text) {
        BitmapDescriptor bitmapDescriptor = mLruCache.get("KMPoint_" + text);
        if (bitmapDescriptor != null) return bitmapDescriptor;

        ViewGroup markerView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.rl_km_point, null);
        TextView tvFront = (TextView) markerView.findViewById(R.id.tv_front);
        tvFront.setText(text);
        if ("GO".equals(text)) {
            tvFront.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_green));
        } else if ("END".equals(text)) {
            tvFront.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_bg_red));
        }
        bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);
        mLruCache.put("KMPoint_" + text, bitmapDescriptor);
        return bitmapDescriptor;
    }

    /**
     * Holds one segment's points and their colours at matching indices, built off the main thread
     * before merging.
     */
    private class PosHolder {
        List<LatLng> latLngs = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
    }
}
