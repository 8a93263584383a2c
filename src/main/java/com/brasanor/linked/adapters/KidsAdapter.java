/*
 * Supplies one row per Kid, showing the first and last name and a lock icon chosen from
 * InAppStatus; rows reuse a ViewHolder kept as the row view's tag.
 */
package com.brasanor.linked.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanor.linked.ObjectClasses.Kid;
import com.brasanor.linked.app.R;

import java.util.List;

public class KidsAdapter extends BaseAdapter {
	private Context mContext;
	private final List<Kid> localList;

	public KidsAdapter(Context c, List<Kid> evenList) {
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

	class ViewHolder {
		TextView txtKidName;
	    ImageView ivArrow;
	    ImageView ivLock;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder mHolder = null;
		
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.kidssingleitem, null);

			mHolder = new ViewHolder();

			mHolder.txtKidName = (TextView) convertView.findViewById(R.id.txtKidName);
			mHolder.ivArrow = (ImageView)convertView.findViewById(R.id.ivArrow);
			mHolder.ivLock = (ImageView)convertView.findViewById(R.id.ivLock);

		} else {
			mHolder = (ViewHolder) convertView.getTag();
		
		}

		// Tagging after the branch stores the holder for fresh rows and stores it again for
		// recycled ones.
		convertView.setTag(mHolder);
		
		Kid kidObj = localList.get(position);
		
		// Joins the names with one space, e.g. FirstName "A" and LastName "B" give "A B".
		mHolder.txtKidName.setText(kidObj.FirstName+" "+kidObj.LastName);
			
		// The lock shows only for No, Pending and Expired, and any other value such as Yes hides
		// it; both branches set visibility so a recycled row is reset, and INVISIBLE keeps the
		// icon's space.
		if(kidObj.InAppStatus.equals("No")||kidObj.InAppStatus.equals("Pending")||kidObj.InAppStatus.equals("Expired")){
			mHolder.ivLock.setVisibility(View.VISIBLE);
		}else{
			mHolder.ivLock.setVisibility(View.INVISIBLE);			
		}
		return convertView;
	}

	
}
