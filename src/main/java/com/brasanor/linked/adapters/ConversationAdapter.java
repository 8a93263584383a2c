/*
 * Supplies one row per ConversationMessage, showing the sender name, the message text and the
 * time; each row is inflated once and reused through a ViewHolder tag, and getView reads the
 * caller's list at the given position.
 */
package com.brasanor.linked.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanor.linked.ObjectClasses.ConversationMessage;
import com.brasanor.linked.app.R;

import java.util.List;

public class ConversationAdapter extends BaseAdapter {
	private Context mContext;
	private final List<ConversationMessage> localList;

	public ConversationAdapter(Context c, List<ConversationMessage> evenList) {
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
	 * Holds the three TextViews that are found once, when the row layout is inflated.
	 */
	class ViewHolder {
		TextView txtName;
		TextView txtMessage;
		TextView txtTime;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder mHolder = null;
		
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.conversationsingleitem, null);

			mHolder = new ViewHolder();

			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			mHolder.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
			mHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);

			// Storing the holder lets the else branch recover it when the row is recycled.
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		
		}
		
		ConversationMessage conObj = localList.get(position);
		
		// All three fields are set on every call, so a recycled row shows nothing from its
		// previous message.
		mHolder.txtName.setText(conObj.UserName);
		mHolder.txtMessage.setText(conObj.Message);
		mHolder.txtTime.setText(conObj.Time);
				
		return convertView;
	}

	
}
