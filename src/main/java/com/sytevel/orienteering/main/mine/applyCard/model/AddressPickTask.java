/*
 * Runs in two steps on AsyncTask's threads: doInBackground reads the preselection and parses the
 * asset into a list, then onPostExecute, on the main thread, either reports failure or builds and
 * shows the picker from that list. The preselected names pass from the first step to the second
 * through selectedProvince and selectedCity. hideCounty and the callback have to be set before
 * execute(), and the callback is called without a null check.
 */
package com.sytevel.orienteering.main.mine.applyCard.model;

import android.app.Activity;
import android.os.AsyncTask;

import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sytevel.orienteering.commlib.log.Lg;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the province/city data from the asset city.json in the background, then shows the
 * address picker preselected on execute(province, city). A pick goes to the callback; data that
 * cannot be loaded calls onAddressInitFailed() instead.
 */
public class AddressPickTask extends AsyncTask<String, Void, ArrayList<Province>> {

    private static final String ADDRESS_ASSET = "city.json";

    private Activity activity;
    private Callback callback;
    private boolean hideCounty = false;
    private String selectedProvince = "";
    private String selectedCity = "";

    public AddressPickTask(Activity activity) {
        this.activity = activity;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * @param params the province and the city to preselect, e.g. "广东省", "广州市"
     */
    @Override
    protected ArrayList<Province> doInBackground(String... params) {
        // Missing arguments keep the "" defaults, so execute("广东省") preselects only the province.
        if (params.length > 0) {
            selectedProvince = params[0];
        }
        if (params.length > 1) {
            selectedCity = params[1];
        }
        ArrayList<Province> data = new ArrayList<>();
        // The charset is given so decoding does not depend on the platform default;
        // try-with-resources closes the asset stream even when parsing throws.
        try (Reader reader = new InputStreamReader(activity.getAssets().open(ADDRESS_ASSET), "UTF-8")) {
            // The TypeToken subclass carries the List<Province> element type, which Gson could not
            // learn from the plain List class.
            List<Province> provinces = new Gson().fromJson(reader, new TypeToken<List<Province>>() {
            }.getType());
            if (provinces != null) {
                data.addAll(provinces);
            }
        } catch (IOException | JsonParseException e) {
            Lg.e("省市数据加载失败", e);
        }
        return data;
    }

    @Override
    protected void onPostExecute(ArrayList<Province> result) {
        // An empty list comes from a read or parse error, a JSON null or an empty array; each of
        // these goes to onAddressInitFailed() and no picker is shown.
        if (result.isEmpty()) {
            callback.onAddressInitFailed();
            return;
        }
        AddressPickerCustom picker = new AddressPickerCustom(activity, result);
        picker.setHideCounty(hideCounty);
        picker.setSelectedItem(selectedProvince, selectedCity, "");
        picker.setOnAddressPickListener(callback);
        picker.show();
    }

    public interface Callback extends AddressPicker.OnAddressPickListener {
        void onAddressInitFailed();
    }
}
