// Stand-in for the side menu library: an overlay over the activity's decor view, hidden until
// openMenu shows the items of one side; closeMenu hides it again.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final LinearLayout leftItems;
    private final LinearLayout rightItems;
    private OnMenuListener menuListener;
    private View content;
    private float scaleValue = 1f;
    private boolean opened;

    public ResideMenu(Context context) {
        super(context);
        leftItems = addSide(Gravity.LEFT);
        rightItems = addSide(Gravity.RIGHT);
        setVisibility(GONE);
        // A tap beside the items closes the menu, as a tap on the shrunk screen does.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
    }

    private LinearLayout addSide(int gravity) {
        LinearLayout side = new LinearLayout(getContext());
        side.setOrientation(LinearLayout.VERTICAL);
        side.setGravity(Gravity.CENTER_VERTICAL);
        addView(side, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        return side;
    }

    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof ResideMenu) {
                decor.removeViewAt(i);
            }
        }
        content = activity.findViewById(android.R.id.content);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBackground(int res) {
        setBackgroundResource(res);
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    // This stand-in has no swipe gesture, so there is nothing to disable.
    public void setSwipeDirectionDisable(int direction) {
    }

    // No views are ever ignored here, so there is nothing to clear.
    public void clearIgnoredViewList() {
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    // The boolean marks the item that shows the notification counter.
    public void addMenuItem(ResideMenuItem item, int direction, boolean showsCounter) {
        (direction == DIRECTION_RIGHT ? rightItems : leftItems).addView(item);
        if (showsCounter) {
            item.showCounter();
        }
    }

    public void openMenu(int direction) {
        leftItems.setVisibility(direction == DIRECTION_LEFT ? VISIBLE : GONE);
        rightItems.setVisibility(direction == DIRECTION_RIGHT ? VISIBLE : GONE);
        setVisibility(VISIBLE);
        bringToFront();
        if (content != null) {
            content.setScaleX(scaleValue);
            content.setScaleY(scaleValue);
        }
        if (!opened) {
            opened = true;
            if (menuListener != null) {
                menuListener.openMenu();
            }
        }
    }

    public void closeMenu() {
        setVisibility(GONE);
        if (content != null) {
            content.setScaleX(1f);
            content.setScaleY(1f);
        }
        if (opened) {
            opened = false;
            if (menuListener != null) {
                menuListener.closeMenu();
            }
        }
    }
}
