// Stand-in for the side menu library's item: an icon, a title and, on the counter item, the
// unread count kept in MyPrefs under "notification" (hidden at 0).
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanor.linked.util.MyPrefs;

public class ResideMenuItem extends LinearLayout {

    private final TextView counter;
    private boolean showsCounter;

    public ResideMenuItem(Context context, int icon, String title, boolean showsCounter) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        addView(iconView);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(pad, 0, pad, 0);
        addView(titleView);

        counter = new TextView(context);
        counter.setTextColor(Color.WHITE);
        counter.setVisibility(GONE);
        addView(counter);

        if (showsCounter) {
            showCounter();
        }
    }

    void showCounter() {
        showsCounter = true;
        updateNotificationCounter();
    }

    public void updateNotificationCounter() {
        long count = MyPrefs.getMyPrefs(getContext()).getLong("notification", 0);
        if (showsCounter && count > 0) {
            counter.setText(String.valueOf(count));
            counter.setVisibility(VISIBLE);
        } else {
            counter.setVisibility(GONE);
        }
    }
}
