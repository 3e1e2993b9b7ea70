/*
 * Keeps a backing list of items for a ListView and lets subclasses build the row views in getView,
 * which reads mList directly. Each mutator changes mList and then calls notifyDataSetChanged so
 * the attached list redraws. Some mutators first copy mList into a new ArrayList, while others
 * change it in place. A list handed to setList may therefore see some later edits and not others.
 */
package com.sytevel.orienteering.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter{
	protected final String TAG = getClass().getName();
	protected List<T> mList = new ArrayList<T>();

	protected Activity mContext;
	protected LayoutInflater inflater;
	protected ListView mListView;
	
	public ArrayListAdapter(Activity context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}
	
	abstract public View getView(int position, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		return mList!= null ? mList.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** sets the list for this adapter */
	public void setList(List<T> list) {
		// An ArrayList is kept by reference, so the caller and the adapter share it. Other list
		// types are copied, and null becomes an empty list, so mList is non-null after this call.
		if (list instanceof ArrayList<?>) {
			mList = list;
		} else if (list == null) {
			mList = new ArrayList<T>();
		} else {
			mList = new ArrayList<T>(list);
		}

		notifyDataSetChanged();
	}
	
	/** gets the content list */
	public List<T> getList() {
		return mList;
	}
	
	public void setList(T[] data) {
		// data must be non-null; its elements are copied in order before the List overload takes
		// them.
		ArrayList<T> list = new ArrayList<T>(data.length);

		for (T t : data) {
			list.add(t);
		}

		setList(list);
	}
	
	public ListView getListView() {
		return mListView;
	}

	public void setListView(ListView mListView) {
		this.mListView = mListView;
	}

	public void appendPositionToList(int pos, T newItem) {
		if (mList == null) {
			mList = new ArrayList<T>();
		} else {
			// Copying first keeps this insertion out of a list shared through setList. pos must
			// lie from 0 to the size, e.g. 3 on a three-item list appends at the end.
			mList = new ArrayList<T>(mList);
		}
		mList.add(pos, newItem);
		notifyDataSetChanged();

	}
	//将另一个列表添加到原列表
	public void appendPositionToList(int pos, List<T> newList) {
		if (newList == null)
			return;
		if (mList == null) {
			mList = new ArrayList<T>();
		}
		// Unlike the single-item insert, this adds into mList in place, so a list shared through
		// setList is changed too.
		mList.addAll(pos,newList);
		notifyDataSetChanged();
	}
	
	//将另一个列表添加到原列表
	public void appendToList(List<T> newList) {
		if (newList == null)
			return;
		if (mList == null) {
			mList = new ArrayList<T>();
		} else {
			mList = new ArrayList<T>(mList);
		}
		mList.addAll(newList);
		notifyDataSetChanged();
	}
	
	public void appendToEnd(List<T> newList) {
		if (newList == null)
			return;
		if (mList == null) {
			mList = new ArrayList<T>();
		}
		// Appends in place, without the copy that appendToList(List) makes.
		mList.addAll(newList);
		notifyDataSetChanged();
	}

	/** clears the content list */
	public void clearList() {
		if (mList != null) {
			mList.clear();
			notifyDataSetChanged();
		}
	}

	/** removes the element at pos */
	public T removePos(int pos) {
		T result = null;
		if (mList!=null) {
			result = mList.remove(pos);
			notifyDataSetChanged();
		}
		return result;
	}

    public void removeAll(List<T> list) {
        if(mList != null) {
            mList.removeAll(list);
			notifyDataSetChanged();
        }
    }

    //将元素添加到原列表
	public void appendToList(T newItem) {
		if (mList == null) {
			mList = new ArrayList<T>();
		}
		mList.add(newItem);
		notifyDataSetChanged();
	}

    //将元素添加到原列表
	public void appendToList(T[] array) {
		if(array == null) {
			return;
		}
		
		List<T> list = new ArrayList<T>(array.length);
		for(T item : array) {
			list.add(item);
		}
		
		appendToList(list);
	}
	
	
	
}
