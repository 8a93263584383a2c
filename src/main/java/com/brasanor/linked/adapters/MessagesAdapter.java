/*
 * Supplies one row per Message with the student name, event title, time and a check image. Tapping
 * the image toggles that Message's isChecked and swaps the drawable. getView redraws the image
 * from isChecked, so the checked state follows the data rather than the recycled view.
 */
package com.brasanor.linked.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanor.linked.ObjectClasses.Message;
import com.brasanor.linked.app.R;

import java.util.List;

public class MessagesAdapter extends BaseAdapter {
	private Context mContext;
	private final List<Message> localList;

	public MessagesAdapter(Context c, List<Message> evenList) {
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

		TextView txtName;
		TextView txtEventName;
		TextView txtTime;
		ImageView btnCheck;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder mHolder = null;
		
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.messagesfragmentsingleitem, null);

			mHolder = new ViewHolder();
			mHolder.btnCheck = (ImageView)convertView.findViewById(R.id.btnCheck);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			mHolder.txtEventName = (TextView) convertView.findViewById(R.id.txtEventName);
			mHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);

		} else {
			mHolder = (ViewHolder) convertView.getTag();
		
		}
		// The row's current position is written to the button tag on every call, so the click
		// handler finds the right Message even after the view is reused for another row.
		mHolder.btnCheck.setTag(position);

		convertView.setTag(mHolder);
		
		mHolder.btnCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag holds an Integer; toString and parseInt turn it back into the index,
				// e.g. 3 becomes "3" and then 3.
				int pos = Integer.parseInt(v.getTag().toString());
				
				if(!localList.get(pos).isChecked){
					localList.get(pos).isChecked = true;
					((ImageView)v).setImageResource(R.drawable.msg_check);
				}else{
					localList.get(pos).isChecked = false;
					((ImageView)v).setImageResource(R.drawable.msg_uncheck);
				}
			}
		});
	
		Message msgObj = localList.get(position);
		
		mHolder.txtName.setText(msgObj.StudentName);
		mHolder.txtEventName.setText(msgObj.EventTitle);
		mHolder.txtTime.setText(msgObj.Time);
		// This is needed because a recycled button still shows the image of the row it last held.
		mHolder.btnCheck.setImageResource(msgObj.isChecked ? R.drawable.msg_check : R.drawable.msg_uncheck);
				
		return convertView;
	}

	
	

}
