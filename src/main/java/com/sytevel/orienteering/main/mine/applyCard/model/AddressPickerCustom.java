/*
 * Three-column linked wheel picker for province, city and county, built on LinkagePicker. The
 * constructor flattens the province tree into parallel lists held by a nested provider.
 * makeCenterView builds the three wheels from those lists, and each wheel's listener updates the
 * inherited selected indices and items, then refills the wheels to its right. The getters and
 * onSubmit read the selection back from the original province list using those same indices. The
 * hide flags must be set before the view is made, because they only take effect in makeCenterView.
 */
package com.sytevel.orienteering.main.mine.applyCard.model;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.picker.LinkagePicker;
import cn.qqtheme.framework.util.LogUtils;
import cn.qqtheme.framework.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class AddressPickerCustom extends LinkagePicker<Province, City, County> {
    /**
     * Both hide flags are read only in makeCenterView, and hideCounty also in onSubmit.
     */
    private boolean hideProvince = false;
    private boolean hideCounty = false;
    /**
     * The getters index this list with the wheel positions, so it must keep the same order as the
     * list given to the provider.
     */
    private ArrayList<Province> provinces = new ArrayList<>();
    private AddressPicker.OnAddressPickListener onAddressPickListener;
    private AddressPicker.OnWheelListener onWheelListener;

    /**
     * The same list goes to the provider, which flattens it and stamps parent ids onto its cities
     * and counties, and is kept here for the getters.
     */
    public AddressPickerCustom(Activity activity, ArrayList<Province> provinces) {
        super(activity, new AddressProvider(provinces));
        this.provinces = provinces;
    }

    @Override
    public void setSelectedItem(Province province, City city, County county) {

        super.setSelectedItem(province, city, county);
    }

    /**
     * The names are wrapped in new entity objects before being handed to the superclass.
     */
    public void setSelectedItem(String province, String city, String county) {
        setSelectedItem(new Province(province), new City(city), new County(county));
    }

    /**
     * @return 解析后省份数据
     */
    public Province getSelectedProvince() {
        // The inherited selectedFirstIndex is used directly, so an empty province list makes this
        // throw.
        return provinces.get(selectedFirstIndex);
    }

    /**
     * @return 解析后城市数据
     */
    public City getSelectedCity() {
        // A province with no cities yields null instead of indexing an empty list, and
        // getSelectedCounty passes that null on.
        List<City> cities = getSelectedProvince().getCities();
        if (cities.size() == 0) {
            return null;
        } else {
            return cities.get(selectedSecondIndex);
        }
    }

    /**
     * @return 解析后区县数据
     */
    public County getSelectedCounty() {
        City city = getSelectedCity();
        if (city == null) {
            return null;
        }
        List<County> counties = city.getCounties();
        if (counties.size() == 0) {
            return null;
        } else {
            return counties.get(selectedThirdIndex);
        }
    }

    /**
     * 是否隐藏省级，默认false
     *
     * @param hide
     */
    public void setHideProvince(boolean hide) {
        this.hideProvince = hide;
    }

    /**
     * 是否隐藏县级，默认false
     *
     * @param hide
     */
    public void setHideCounty(boolean hide) {
        this.hideCounty = hide;
    }

    public void setOnWheelListener(AddressPicker.OnWheelListener onWheelListener) {
        this.onWheelListener = onWheelListener;
    }

    public void setOnAddressPickListener(AddressPicker.OnAddressPickListener listener) {
        this.onAddressPickListener = listener;
    }

    /**
     * replace by {@link #setOnAddressPickListener(AddressPicker.OnAddressPickListener)}
     */
    @Deprecated
    @Override
    public final void setOnLinkageListener(LinkagePicker.OnLinkageListener listener) {
        // Always throws, so onAddressPickListener is the only way to receive the picked address.
        throw new UnsupportedOperationException("Please use setOnAddressPickListener instead.");
    }

    @Override
    protected View makeCenterView() {
        if (provider == null) {
            throw new IllegalArgumentException("please set address provider before make view");
        }
        float provinceWeight = firstColumnWeight;
        float cityWeight = secondColumnWeight;
        float countyWeight = thirdColumnWeight;
        // If the county is hidden, the province is forced visible, so at most one of the two
        // columns is ever hidden.
        if (hideCounty) {
            hideProvince = false;
        }
        // The hidden province column gets weight 0 and the other two take the first two weights.
        // For example, with weights 1, 2, 3 the columns become 0, 1, 2.
        if (hideProvince) {
            provinceWeight = 0.0F;
            cityWeight = firstColumnWeight;
            countyWeight = secondColumnWeight;
        }
        dividerConfig.setRatio(0);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        final WheelView firstWheelView = createWheelView();
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, provinceWeight);
        firstWheelView.setLayoutParams(params1);
        layout.addView(firstWheelView);
        if (hideProvince) {
            firstWheelView.setVisibility(View.GONE);
        }
        View divider = new View(getContext());
        // A fixed 10 by 1 spacer sits between the first and second wheels only.
        divider.setLayoutParams(new LinearLayout.LayoutParams(10, 1));
        layout.addView(divider);
        final WheelView secondWheelView = createWheelView();
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, cityWeight);
        secondWheelView.setLayoutParams(params2);
        layout.addView(secondWheelView);
        final WheelView thirdWheelView = createWheelView();
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, countyWeight);
        thirdWheelView.setLayoutParams(params3);
        layout.addView(thirdWheelView);
        if (hideCounty) {
            thirdWheelView.setVisibility(View.GONE);
        }
        // The first wheel starts at selectedFirstIndex, which may already have been set through
        // setSelectedItem.
        firstWheelView.setItems(provider.initFirstData(), selectedFirstIndex);
        firstWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedFirstIndex = index;
                selectedFirstItem = getSelectedProvince();
                if (onWheelListener != null) {
                    onWheelListener.onProvinceWheeled(selectedFirstIndex, selectedFirstItem);
                }
                LogUtils.verbose(this, "change cities after province wheeled: index=" + index);
                // Changing the province resets both lower selections to their first entries before
                // the lower wheels are refilled.
                selectedSecondIndex = 0;
                selectedThirdIndex = 0;
                List<City> seconds = provider.linkageSecondData(selectedFirstIndex);
                if (seconds.size() > 0) {
                    selectedSecondItem = seconds.get(selectedSecondIndex);
                    secondWheelView.setItems(seconds, selectedSecondIndex);
                } else {
                    selectedSecondItem = null;
                    secondWheelView.setItems(new ArrayList<City>());
                }
                // County data is looked up only when the province has cities, because
                // linkageThirdData would index position 0 of an empty city list.
                List<County> thirds = seconds.size() > 0
                        ? provider.linkageThirdData(selectedFirstIndex, selectedSecondIndex)
                        : new ArrayList<County>();
                if (thirds.size() > 0) {
                    selectedThirdItem = thirds.get(selectedThirdIndex);
                    thirdWheelView.setItems(thirds, selectedThirdIndex);
                } else {
                    selectedThirdItem = null;
                    thirdWheelView.setItems(new ArrayList<County>());
                }
            }
        });
        // The initial lower wheels use the current indices, so all three columns open consistent
        // with each other.
        secondWheelView.setItems(provider.linkageSecondData(selectedFirstIndex), selectedSecondIndex);
        secondWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedSecondIndex = index;
                selectedSecondItem = getSelectedCity();
                if (onWheelListener != null) {
                    onWheelListener.onCityWheeled(selectedSecondIndex, selectedSecondItem);
                }
                LogUtils.verbose(this, "change counties after city wheeled: index=" + index);
                // Changing the city resets only the county selection, and the province is left as
                // it is.
                selectedThirdIndex = 0;
                List<County> thirds = provider.linkageThirdData(selectedFirstIndex, selectedSecondIndex);
                if (thirds.size() > 0) {
                    selectedThirdItem = thirds.get(selectedThirdIndex);
                    thirdWheelView.setItems(thirds, selectedThirdIndex);
                } else {
                    selectedThirdItem = null;
                    thirdWheelView.setItems(new ArrayList<County>());
                }
            }
        });
        thirdWheelView.setItems(provider.linkageThirdData(selectedFirstIndex, selectedSecondIndex), selectedThirdIndex);
        thirdWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedThirdIndex = index;
                // getSelectedCounty rebuilds the county from the province list, using the index
                // that was just stored.
                selectedThirdItem = getSelectedCounty();
                if (onWheelListener != null) {
                    onWheelListener.onCountyWheeled(selectedThirdIndex, selectedThirdItem);
                }
            }
        });
        return layout;
    }

    @Override
    public void onSubmit() {
        // Nothing is computed when no listener is set.
        if (onAddressPickListener != null) {
            Province province = getSelectedProvince();
            City city = getSelectedCity();
            // When the county column is hidden, the listener receives null for the county even if
            // the city has counties.
            County county = hideCounty ? null : getSelectedCounty();
            onAddressPickListener.onAddressPicked(province, city, county);
        }
    }

    /**
     * Keeps three parallel lists: firstList[i] is a province, secondList[i] holds its cities, and
     * thirdList[i][j] holds the counties of city j. For example, two provinces where the first has
     * 3 cities give sizes 2, then 3 for secondList[0], and 3 inner lists for thirdList[0].
     */
    private static class AddressProvider implements LinkagePicker.Provider<Province, City, County> {
        private List<Province> firstList = new ArrayList<>();
        private List<List<City>> secondList = new ArrayList<>();
        private List<List<List<County>>> thirdList = new ArrayList<>();

        public AddressProvider(List<Province> data) {
            parseData(data);
        }

        @Override
        public boolean isOnlyTwo() {
            // thirdList gets one entry per province, so this is true only when the province data
            // is empty.
            return thirdList.size() == 0;
        }

        @Override
        public List<Province> initFirstData() {
            return firstList;
        }

        @Override
        public List<City> linkageSecondData(int firstIndex) {
            // No bounds check is done, so an index outside the province range throws.
            return secondList.get(firstIndex);
        }

        @Override
        public List<County> linkageThirdData(int firstIndex, int secondIndex) {
            return thirdList.get(firstIndex).get(secondIndex);
        }

        /**
         * Mutates the given entities: each city gets its province's area id and each county gets
         * its city's area id. The lists it builds are new, but the elements are the same objects.
         */
        private void parseData(List<Province> data) {//解析数据
            for (int i = 0, size = data.size(); i < size; i++) {// 遍历省份
                Province province1 = data.get(i);
                // 添加一级列表的对象
                firstList.add(province1);
                List<City> cities = province1.getCities();
                // 该省份的所有城市列表
                List<City> cityList = new ArrayList<>();
                // 该省份的所有地区列表
                List<List<County>> countyList2 = new ArrayList<>();
                for (int j = 0, size1 = cities.size(); j < size1; j++) {// 遍历该省份的所有城市
                    City city = cities.get(j);
                    city.setProvinceId(province1.getAreaId());
                    cityList.add(city);// 添加城市
                    List<County> counties = city.getCounties();
                    List<County> countyList1 = new ArrayList<>();
                    for (int k = 0, size2 = counties.size(); k < size2; k++) {// 遍历该城市的所有地区
                        County county = counties.get(k);
                        county.setCityId(city.getAreaId());
                        countyList1.add(county);// 添加该城市的所有地区
                    }
                    // 添加该省所有地区数据
                    countyList2.add(countyList1);
                }
                // 添加城市数据
                secondList.add(cityList);
                // 添加地区数据
                thirdList.add(countyList2);
            }
        }
    }

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    public interface OnWheelListener {
        void onProvinceWheeled(int index, Province province);

        void onCityWheeled(int index, City city);

        void onCountyWheeled(int index, County county);
    }

}
