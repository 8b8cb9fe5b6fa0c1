// Stand-in for the support library's DrawerLayout, which the app uses under its obfuscated member
// names: a(int, int) sets the shadow, e(int) opens the drawer at that gravity, i(View) closes it.
// A working replacement: the child with a start or end layout_gravity is the drawer, hidden until
// opened, drawn over the content with the shadow beside it.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private Drawable shadow;
    private int shadowGravity;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (drawerGravity(getChildAt(i)) != 0) getChildAt(i).setVisibility(View.GONE);
        }
    }

    private int drawerGravity(View child) {
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) return 0;
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    /** Sets the shadow drawn beside the open drawer of that gravity. */
    public void a(int drawableRes, int gravity) {
        shadow = getContext().getDrawable(drawableRes);
        shadowGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
        invalidate();
    }

    /** Opens the drawer at that gravity. */
    public void e(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerGravity(child) == wanted) {
                child.setVisibility(View.VISIBLE);
                child.bringToFront();
            }
        }
    }

    /** Closes that drawer. */
    public void i(View drawer) {
        drawer.setVisibility(View.GONE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && drawerGravity(child) == (shadowGravity & Gravity.HORIZONTAL_GRAVITY_MASK)) {
                int width = shadow.getIntrinsicWidth();
                int left = drawerGravity(child) == Gravity.LEFT ? child.getRight() : child.getLeft() - width;
                shadow.setBounds(left, child.getTop(), left + width, child.getBottom());
                shadow.draw(canvas);
            }
        }
    }
}
