/*
 * Caches child views found by id in a SparseArray stored as the row view's tag, so recycled rows
 * skip repeated findViewById calls. The row's tag must be unset or already hold such a cache.
 */
package com.sytevel.orienteering.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    @SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {  
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {  
        	viewHolder = new SparseArray<View>();  
            view.setTag(viewHolder);  
        }  
        View childView = viewHolder.get(id);  
        if (childView == null) {
            childView = view.findViewById(id);
        	viewHolder.put(id, childView);  
        }  
        return (T) childView;  
    } 
}
