/*
 * Shows the checkpoint list of one map, using data passed in through the Intent. "extra_act_item"
 * supplies the activity name and level for a list header, and "map_info" supplies the checkpoints
 * and actType. The bottom text shows the straight-line distance between the last two checkpoints.
 * Each adapter row turns hex codes from the point's description into glyph characters. It marks a
 * point as checked by looking up MotionRecorder's recorded checkpoints, and caches that result in
 * the point's checkedPosIndex.
 */
package com.sytevel.orienteering.main.run.ot;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.motion.MotionRecorder;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.text.FontTextView;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;

import java.util.List;

public class CheckPointsInfoActivity extends BaseRxFragmentActivity implements TitleBarView.ActionListener {

    private TitleBarView titleBarView;

    private TextView tvBottom;

    private ListView list;

    private MyAdapter mAdapter;

    /**
     * Set in initData from the map info and read by the adapter. With 1, middle rows are numbered;
     * with 2, each row shows its score. It stays 0 without map info, and then neither is shown.
     */
    private int mActType;

    /**
     * Null when the Intent lacks the extra; initView then adds no list header.
     */
    private OtListResponse.ActItem mActItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_points_info);

        // The act item must be read before initView, because initView uses it to decide on the
        // header.
        Intent intent = getIntent();
        if(intent!=null) {
            mActItem = (OtListResponse.ActItem) intent.getSerializableExtra("extra_act_item");
        }

        initView();
        // initData runs after initView because it needs the list and tvBottom found there.
        initData();
    }

    private void initData() {
        // The adapter is attached even when no map info arrives, so the list is simply empty then.
        mAdapter = new MyAdapter();
        list.setAdapter(mAdapter);

        Intent intent = getIntent();
        if(intent != null) {
            MapInfoResponse response = (MapInfoResponse) intent.getSerializableExtra("map_info");
            if (response != null && response.data != null) {
                MapInfoResponse.CheckPoint[] levelCheckPointList = response.data.levelCheckPointList;
                mActType = response.data.actType;
                if (levelCheckPointList != null) {
                    // The adapter keeps this same array, and getView later writes each point's
                    // checkedPosIndex back into these objects.
                    mAdapter.setData(levelCheckPointList);
                    mAdapter.notifyDataSetChanged();

                    // Needs at least three points: with 5 points, p1 is index 3 and p2 is index 4.
                    // With two or fewer, tvBottom is left unchanged.
                    if (levelCheckPointList.length > 2) {
                        MapInfoResponse.CheckPoint p1 = levelCheckPointList[levelCheckPointList.length - 2];
                        MapInfoResponse.CheckPoint p2 = levelCheckPointList[levelCheckPointList.length - 1];
                        // Coordinates are strings parsed with Double.parseDouble. A malformed
                        // value, a null string or a missing location throws, and the error is only
                        // logged, so tvBottom stays unchanged.
                        try {
                            float distance = AMapUtils.calculateLineDistance(
                                    new LatLng(Double.parseDouble(p1.location.lat), Double.parseDouble(p1.location.lng)),
                                    new LatLng(Double.parseDouble(p2.location.lat), Double.parseDouble(p2.location.lng)));
                            // AMapUtils returns meters as a float, and the cast truncates it, so
                            // 87.9 shows as "87米".
                            tvBottom.setText((int) distance + "米");
                        } catch (Exception e) {
                            Lg.e("计算终点距离错误", e);
                        }
                    }
                }
            }
        }
    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setBackgroundColor(getResources().getColor(R.color.view_title_bar_green));
        titleBarView.showIvRightLeft(false);
        titleBarView.showIvRight(false);
        titleBarView.setCenterTitleText(getResources().getString(R.string.check_point_info));
        titleBarView.showCenterTitle(true);
        titleBarView.showTitle(false);
        titleBarView.setActionListener(this);

        tvBottom = (TextView) findViewById(R.id.tv_bottom);

        list = (ListView) findViewById(R.id.list);

        // Inflated with no parent; the header is added only when both the act item and its
        // levelInfo exist, otherwise it is discarded.
        ViewGroup listHeader = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_list_header_level_info, null);
        TextView tvName = (TextView) listHeader.findViewById(R.id.tv_name);
        TextView tvLevel = (TextView) listHeader.findViewById(R.id.tv_level);
        if(mActItem!=null && mActItem.levelInfo!=null) {
            tvName.setText(mActItem.name);
            tvLevel.setText(mActItem.levelInfo.name);
            list.addHeaderView(listHeader);
        }
    }


    @Override public void onIvLeftClicked() {
        // The left title-bar icon acts as the back button.
        onBackPressed();
    }

    /**
     * Both right-side icons are hidden in initView, and their handlers do nothing.
     */
    @Override public void onIvRightClicked() {

    }

    @Override public void onIvRightLeftClicked() {

    }

    class MyAdapter extends BaseAdapter {
        private MapInfoResponse.CheckPoint[] data;

        @Override
        public int getCount() {
            // A null array before setData counts as an empty list.
            return data==null ? 0 : data.length;
        }

        @Override
        public MapInfoResponse.CheckPoint getItem(int position) {
            // Returns null for a null array or an out-of-range position, and getView then leaves
            // the row unbound.
            return data!=null && position>=0 && position<data.length ? data[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder vh;

            // Inflates a row only when no recycled view is offered, and stores the looked-up child
            // views in the tag for reuse.
            if (view == null) {
                view = LayoutInflater.from(CheckPointsInfoActivity.this).inflate(R.layout.ll_check_point_item, null);
                vh = new ViewHolder();
                vh.ivChecked = (ImageView) view.findViewById(R.id.iv_checked);
                vh.tvDirection = (FontTextView) view.findViewById(R.id.tv_direction);
                vh.tvIndex = (FontTextView) view.findViewById(R.id.tv_index);
                vh.tvLocation = (FontTextView) view.findViewById(R.id.tv_location);
                vh.tvName = (FontTextView) view.findViewById(R.id.tv_name);
                vh.tvOtherDesc = (FontTextView) view.findViewById(R.id.tv_other_desc);
                vh.tvScore = (FontTextView) view.findViewById(R.id.tv_score);
                vh.tvTerrain0 = (FontTextView) view.findViewById(R.id.tv_terrain_0);
                vh.tvTerrain1 = (FontTextView) view.findViewById(R.id.tv_terrain_1);
                vh.tvTerrain2 = (FontTextView) view.findViewById(R.id.tv_terrain_2);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            MapInfoResponse.CheckPoint point = getItem(position);
            if(point!=null) {
                // The first and last rows get fixed glyph characters in place of a number. With 5
                // points, rows 0 and 4 get glyphs, and rows 1 to 3 show "1" to "3" only when
                // mActType is 1. A single point takes the first-row glyph.
                if(position==0) {
                    vh.tvIndex.setCharSafely('\ue9ed');
                }else if(position==getCount()-1) {
                    vh.tvIndex.setCharSafely('\ue9eb');
                }else{
                    if(mActType==1) {
                        vh.tvIndex.setText(position + "");
                    }else{
                        vh.tvIndex.setText("");
                    }
                }

                vh.tvName.setText(point.pointNumber);
                if(mActType==2) {
                    vh.tvScore.setText(point.score + "");
                }else{
                    vh.tvScore.setText("");
                }

                // All glyph fields are cleared because a recycled row may still hold the previous
                // point's glyphs. Each is refilled only when a matching code exists.
                vh.tvDirection.setText("");
                vh.tvLocation.setText("");
                vh.tvTerrain0.setText("");
                vh.tvTerrain1.setText("");
                vh.tvTerrain2.setText("");
                vh.tvOtherDesc.setText("");
                String[] arr;
                if(point.description != null) {
                    arr = point.description.direction;
                    if(arr!=null && arr.length>0) {
                        // Only the first entry is used, and only if it starts with "e9"; it is
                        // parsed as a hex number and cast to a char.
                        if(arr[0].startsWith("e9")) {
                            vh.tvDirection.setCharSafely((char) Integer.parseInt(arr[0], 16));
                        }
                    }

                    arr = point.description.location;
                    if(arr!=null && arr.length>0) {
                        if(arr[0].startsWith("e9")) {
                            vh.tvLocation.setCharSafely((char) Integer.parseInt(arr[0], 16));
                        }
                    }

                    arr = point.description.terrain;
                    // Collects up to three terrain entries starting with "e9", in order, and skips
                    // the others.
                    String[] terrainUnicode = new String[3];
                    int index = 0;
                    if(arr!=null) {
                        for (String s : arr) {
                            if (s.startsWith("e9")) {
                                terrainUnicode[index] = s;
                                index++;

                                if (index >= 3) {
                                    break;
                                }
                            }
                        }
                    }

                    // Fills as many cells as codes were found. For example, ["e9a1","ab","e9b2"]
                    // gives index 2, so tvTerrain0 and tvTerrain1 are set and tvTerrain2 stays
                    // blank from the reset above.
                    if(index>=3) {
                        vh.tvTerrain0.setCharSafely((char) Integer.parseInt(terrainUnicode[0], 16));
                        vh.tvTerrain1.setCharSafely((char) Integer.parseInt(terrainUnicode[1], 16));
                        vh.tvTerrain2.setCharSafely((char) Integer.parseInt(terrainUnicode[2], 16));
                    }else if(index==2) {
                        vh.tvTerrain0.setCharSafely((char) Integer.parseInt(terrainUnicode[0], 16));
                        vh.tvTerrain1.setCharSafely((char) Integer.parseInt(terrainUnicode[1], 16));
                    }else if(index==1) {
                        vh.tvTerrain0.setCharSafely((char) Integer.parseInt(terrainUnicode[0], 16));
                    }

                    arr = point.description.otherDesc;
                    if(arr!=null && arr.length>0) {
                        if(arr[0].startsWith("e9")) {
                            vh.tvOtherDesc.setCharSafely((char) Integer.parseInt(arr[0], 16));
                        }
                    }
                }

                // Hidden first, because a recycled row may still show the previous point's check
                // mark.
                vh.ivChecked.setVisibility(View.GONE);
                if(point.checkedPosIndex==-1) {
                    //未给对checkedPosIndex赋值，自己去查找
                    List<MapInfoResponse.CheckPoint> checkedPoints = MotionRecorder.getInstance().getMotionData().checkPoints;
                    boolean checked = false;
                    if(checkedPoints!=null) {
                        for (MapInfoResponse.CheckPoint checkedPoint : checkedPoints) {
                            if (checkedPoint!=null && checkedPoint.id!=null && checkedPoint.id.equals(point.id)) {
                                checked = true;
                                vh.ivChecked.setVisibility(View.VISIBLE);
                                // The recorded index is copied onto this point, so later binds of
                                // the row skip the search.
                                point.checkedPosIndex = checkedPoint.checkedPosIndex;
                                break;
                            }
                        }
                    }

                    if(!checked) {
                        // -2 marks "searched, not found". Later binds neither search again nor
                        // show the mark, unless something resets the value to -1.
                        point.checkedPosIndex = -2;
                    }
                }else if(point.checkedPosIndex>=0){
                    vh.ivChecked.setVisibility(View.VISIBLE);
                }
            }

            return view;
        }

        /**
         * Stores the caller's array by reference; the caller must call notifyDataSetChanged for
         * the list to refresh.
         */
        public void setData(MapInfoResponse.CheckPoint[] data) {
            this.data = data;
        }
    }

    /**
     * Holds a row's child views, looked up once per inflated row and kept in the view's tag.
     */
    class ViewHolder {
        ImageView ivChecked;
        FontTextView tvDirection;
        FontTextView tvIndex;
        FontTextView tvLocation;
        FontTextView tvName;
        FontTextView tvOtherDesc;
        FontTextView tvScore;
        FontTextView tvTerrain0;
        FontTextView tvTerrain1;
        FontTextView tvTerrain2;
    }
}
