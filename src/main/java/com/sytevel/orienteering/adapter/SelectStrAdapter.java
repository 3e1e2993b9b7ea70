/*
 * Lists strings and marks the one equal to the chosen string with a selected icon, and the rest
 * with an unselected icon. setStr changes the choice and redraws the list.
 */
package com.sytevel.orienteering.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.utils.TextViewUtil;

public class SelectStrAdapter extends ArrayListAdapter<String> {

    private String str = "";

    public void setStr(String str) {
        this.str = str;
        notifyDataSetChanged();
    }

    public SelectStrAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_select_str, null);
        }
        TextView text = ViewHolder.get(convertView, R.id.text);
        final String item = mList.get(position);
        text.setText(item);
        // Compared with equals, so every row whose text equals str is marked; the default empty
        // str marks only empty rows.
        if(item.equals(str)) {
            TextViewUtil.setTextViewRightDrawable(mContext, R.drawable.ic_select, text);
        } else {
            TextViewUtil.setTextViewRightDrawable(mContext, R.drawable.ic_unselect, text);
        }

        return convertView;
    }

}
