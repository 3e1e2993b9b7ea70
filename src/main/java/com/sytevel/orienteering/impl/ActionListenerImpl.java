/*
 * Empty TitleBarView.ActionListener in which all three click handlers do nothing, so a subclass
 * may override just those it uses.
 */
package com.sytevel.orienteering.impl;

import com.sytevel.orienteering.widget.titlebar.TitleBarView;

public class ActionListenerImpl implements TitleBarView.ActionListener {


    @Override
    public void onIvLeftClicked() {

    }

    @Override
    public void onIvRightLeftClicked() {

    }

    @Override
    public void onIvRightClicked() {

    }
}
