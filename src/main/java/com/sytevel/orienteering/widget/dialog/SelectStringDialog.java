/*
 * Shows a titled single-choice list of strings as a dialog fragment and reports the tapped string
 * back to the hosting activity. The caller supplies a category code and the currently chosen
 * string through the arguments bundle. onCreateView maps the code to a title and a string-array
 * resource, and the adapter uses the chosen string to mark the current item. onAttach binds the
 * activity as the listener, and a tap reports the same category code back with the string before
 * the dialog closes.
 */
package com.sytevel.orienteering.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.adapter.SelectStrAdapter;
import com.sytevel.orienteering.main.constant.StrSelects;

public class SelectStringDialog extends BaseDialogFragment implements AdapterView
        .OnItemClickListener {
    /**
     * Argument key for the currently selected string, which is handed to the adapter so it can
     * mark that item.
     */
    public static final String SELECT_STR = "select_str";
    /**
     * Argument key for the category code, which is compared against the StrSelects values.
     */
    public static final String SELECT_TYPE = "select_type";
    private TextView     textView;
    private ListView     listView;
    private SelectStrAdapter adapter;
    /**
     * Category code read from the arguments. It stays 0 when no bundle was given and is sent back
     * with every selection.
     */
    private int          type;
    private SelectListener listener;

    public interface SelectListener {
        void selectStr(int type, String str);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement SelectListener, or attaching fails with a
            // ClassCastException.
            listener = (SelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IndexListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // The title feature is removed before the dialog's content is set up, which
        // requestWindowFeature requires.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.CENTER);
        }
        //点击区域外消失
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.dialog_select_string, container, false);
        initView(view);
        Bundle bundle = getArguments();
        if (null != bundle) {
            type = bundle.getInt(SELECT_TYPE);
            String selected = bundle.getString(SELECT_STR);
            String[] items = null;
            // When the code matches none of the three categories, the title keeps its layout text
            // and items stays null, and that null is passed to the adapter unchanged.
            if (type == StrSelects.SIZE.value) {
                textView.setText(R.string.str_size);
                items = getResources().getStringArray(R.array.str_sizes);
            } else if (type == StrSelects.GENDER.value) {
                textView.setText(R.string.str_user_gender);
                items = getResources().getStringArray(R.array.str_genders);
            } else if (type == StrSelects.BLOOD_TYPE.value) {
                textView.setText(R.string.str_blood_type);
                items = getResources().getStringArray(R.array.str_blood_types);
            }
            adapter.setList(items);
            adapter.setStr(selected);
        }
        return view;
    }

    private void initView(View view) {
        textView = (TextView) view.findViewById(R.id.dialog_title);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        adapter = new SelectStrAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The string is read from the adapter rather than the resource array, so it is whatever
        // the adapter holds at that position.
        String str = (String) parent.getAdapter().getItem(position);
        if (null != listener) {
            listener.selectStr(type, str);
        }
        // The marked item is updated before closing; by this point the listener has already
        // received the string.
        adapter.setStr(str);
        dismiss();
    }
}
