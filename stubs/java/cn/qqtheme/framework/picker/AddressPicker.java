// Stand-in for WheelPicker's AddressPicker (cn.qqtheme.framework.picker; not served here): only
// its listener types are used; the app's own AddressPickerCustom is the picker.
package cn.qqtheme.framework.picker;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

/**
 * Holder of the address picker's listener interfaces.
 */
public class AddressPicker {

    private AddressPicker() {
    }

    /**
     * Receives the picked areas when the user confirms. county is null when the county column is
     * hidden.
     */
    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    /**
     * Receives each wheel's new selection as soon as the wheel stops.
     */
    public interface OnWheelListener {
        void onProvinceWheeled(int index, Province province);

        void onCityWheeled(int index, City city);

        void onCountyWheeled(int index, County county);
    }
}
