package com.sytevel.orienteering.impl;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Empty watcher, so callers can override just the callbacks they handle.
 */
public class TextWatcherImpl implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
