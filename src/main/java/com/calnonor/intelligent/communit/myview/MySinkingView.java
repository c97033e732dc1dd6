package com.calnonor.intelligent.communit.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * 水位视图：在子视图（水箱图片）上从底部画出水位，高度为 percent（0~1）。
 */
public class MySinkingView extends FrameLayout {

    private float percent;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MySinkingView(Context context) {
        super(context);
        paint.setColor(Color.argb(0x80, 0x1e, 0x90, 0xff));
    }

    /**
     * 设置水位，0~1
     */
    public void setPercent(float percent) {
        this.percent = Math.max(0, Math.min(1, percent));
        invalidate();
    }

    /**
     * 清空水位
     */
    public void clear() {
        percent = 0;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float top = getHeight() * (1 - percent);
        canvas.drawRect(0, top, getWidth(), getHeight(), paint);
    }
}
