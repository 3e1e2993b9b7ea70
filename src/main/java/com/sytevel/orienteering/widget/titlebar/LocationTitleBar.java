/*
 * A RelativeLayout title bar that shows a location string inside a clickable container and hands
 * taps on that container to a registered listener. setCurrentLocation updates both the stored
 * string and the on-screen text. The click handler reads the stored string back.
 */
package com.sytevel.orienteering.widget.titlebar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytevel.orienteering.R;

/**
 * @Description 标题栏view
 */
public class LocationTitleBar extends RelativeLayout implements View.OnClickListener {
    private TextView tvCity;
    /**
     * Holds the last value given to setCurrentLocation, null included; the click handler passes
     * this on, not the displayed text.
     */
    private String mCurrentLocation;
    private boolean initialized = false;
    private ActionListener mActionListener;

    public interface ActionListener {
        void onLocClicked(String curLoc);
    }

    public LocationTitleBar(Context context) {
        super(context);
        init(context);
    }

    public LocationTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LocationTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LocationTitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor calls this once after its super call; the flag makes any later call return
     * without adding a second copy of the layout.
     */
    private void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        // Passing this as root with attachToRoot false gives the inflated root RelativeLayout
        // params from its XML; addView then attaches it as the child.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_location_title_bar, this, false);
        this.addView(layout);

        ViewGroup llLocation = (ViewGroup) layout.findViewById(R.id.ll_location);
        llLocation.setOnClickListener(this);
        // tv_city is searched for only under ll_location, so it must sit inside that container in
        // the layout.
        this.tvCity = (TextView) llLocation.findViewById(R.id.tv_city);
    }

    public void setActionListener(ActionListener actionListener) {
        this.mActionListener = actionListener;
    }

    public void setCurrentLocation(String curLoc) {
        this.mCurrentLocation = curLoc;
        // A null value is stored but leaves the old text showing, so the screen and the value sent
        // on a tap can differ.
        if (curLoc != null) {
            tvCity.setText(curLoc);
        }
    }

    public String getCurrentLocation() {
        return mCurrentLocation;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_location) {
            if (mActionListener != null) {
                mActionListener.onLocClicked(mCurrentLocation);
            }
        }
    }
}
