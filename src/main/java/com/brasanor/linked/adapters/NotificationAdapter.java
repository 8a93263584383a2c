/*
 * Supplies one row per Notification: a two-colour sentence built as HTML from SenderName, the
 * time, and a lock icon whose visibility depends on InAppStatus; the ViewHolder is tagged onto the
 * row at the end of getView.
 */
package com.brasanor.linked.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanor.linked.ObjectClasses.Notification;
import com.brasanor.linked.app.R;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {
	private Context mContext;
	private final List<Notification> localList;

	public NotificationAdapter(Context c, List<Notification> evenList) {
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
		TextView txtNotification;
		TextView txtTime;
		ImageView imgLock;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder mHolder = null;
		
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.notificationsingletiem, null);

			mHolder = new ViewHolder();
			mHolder.txtNotification = (TextView) convertView.findViewById(R.id.txtNotification);
			mHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			mHolder.imgLock = (ImageView) convertView.findViewById(R.id.imgLock);

		} else {
			mHolder = (ViewHolder) convertView.getTag();
		
		}

		// Only "No" and "Expired" show the lock, and every other status, including "Pending",
		// hides it; both branches run so that recycled rows are reset.
		if(localList.get(position).InAppStatus.equals("No") || localList.get(position).InAppStatus.equals("Expired")){
			mHolder.imgLock.setVisibility(View.VISIBLE);
		}else{
			mHolder.imgLock.setVisibility(View.INVISIBLE);
		}
		
		Notification obj = localList.get(position);
		
		// Puts the sender name in one colour and the fixed phrase in another, e.g. SenderName X
		// gives "X sent you a message." once the tags are parsed.
		String text = "<font color='#0e3984'>"+obj.SenderName+"</font>"+"<font color='#8f8f8f'>"+" sent you a message."+"</font>";
		
		// fromHtml turns the font tags into colour spans, which SPANNABLE keeps in the text; size
		// 17 is in scaled pixels.
		mHolder.txtNotification.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
		mHolder.txtNotification.setTextSize(17);
		
		mHolder.txtTime.setText(""+obj.Time);
		
		
		convertView.setTag(mHolder);
		
		return convertView;
	}

	
}
