// Plain stand-in for the host app's UI library loading spinner.
package uilib.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import tcs.DensityUtil;

/**
 * A three-quarter ring that turns while the rotation animation runs; type 1 is the small
 * spinner (24 dp), any other type the large one (40 dp).
 */
public class QLoadingView extends View {
    private final int mSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public QLoadingView(Context context, int type) {
        super(context);
        mSize = DensityUtil.dip2px(context, type == 1 ? 24f : 40f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mSize / 8f);
        mPaint.setColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mSize, mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth() / 2;
        mOval.set(inset, inset, mSize - inset, mSize - inset);
        canvas.drawArc(mOval, 0, 270, false, mPaint);
    }

    public void startRotationAnimation() {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    public void stopRotationAnimation() {
        clearAnimation();
    }
}
