/*
 * Supplies one row per Class to an Android list widget, showing its ClassName; rows are recycled
 * through convertView, with a ViewHolder stored as the row's tag so the lookup runs once per
 * inflated view.
 */
package com.brasanor.linked.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanor.linked.ObjectClasses.Class;
import com.brasanor.linked.app.R;

import java.util.List;

public class ClassesAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept by reference, so later changes to the caller's list change getCount and the rows.
	 */
	private final List<Class> localList;

	public ClassesAdapter(Context c, List<Class> evenList) {
		this.mContext = c;
		this.localList = evenList;
	}

	public int getCount() {
		return localList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the row's TextView so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView txtClass;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder mHolder = null;
		
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.classessingleitem, null);

			mHolder = new ViewHolder();

			mHolder.txtClass = (TextView) convertView.findViewById(R.id.txtClass);

			convertView.setTag(mHolder);
		} else {
			// Recycled rows were inflated by this method, so their tag is always a ViewHolder.
			mHolder = (ViewHolder) convertView.getTag();
		
		}
		
		Class clsObj = localList.get(position);
		
		mHolder.txtClass.setText(clsObj.ClassName);
				
		return convertView;
	}

	
	

}
