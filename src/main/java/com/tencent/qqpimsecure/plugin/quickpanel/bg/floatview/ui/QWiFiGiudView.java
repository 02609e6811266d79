/*
 * Draws a pulsing ring animation: two identical sets of four concentric stroked circles, at a
 * quarter and three quarters of the width, that grow and fade frame by frame. A Handler on the
 * host's main looper turns message 0 into invalidate. While animating is set, each onDraw draws a
 * frame, advances radius and alphaOffset, and posts the next message after frameInterval, so the
 * loop ends once animating is cleared. onMeasure fills the base radii from the width, so it must
 * run before the first frame. The start, stop, pause and restart methods only set the flags and
 * post a first message.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;

public class QWiFiGiudView extends View
{
  public static final float[][] COLOR_MATRIX={{0.5f,0.5f,0.5f,0.5f,250,
      0,0.75f,0,0,0,
      0,0,0.75f,0,0,
      0,0,0,1,0},
      {0.2f,0.3f,0.25f,0,150,
      0.2f,0.25f,0.15f,0,180,
      0,0,0.2f,0,0,
      0,0,0,1,0},
      {1f,1f,0f,0.1f,0,
      0.25f,0.25f,0.15f,0.1f,176,
      0,0.3f,0.75f,0.35f,80,
      0,0,0,1,0}
  };;
  public static final int ANIMESTATE_BREATH = 0;
  private final int defaultState = ANIMESTATE_BREATH;
  /**
   * Delay in milliseconds between frames, 20 by default, so about 50 frames a second.
   */
  long frameInterval = 20l;
  long duration = 2000l;
  
  DecelerateInterpolator interpolator = new DecelerateInterpolator(0.5f);
  long startTime = 0;
  float scale = 1f;
  boolean animating = false;
  int radius = 0;
  /**
   * Added to the alpha of rings 0 and 1 and subtracted from rings 2 and 3, so inner rings brighten
   * as outer rings fade.
   */
  int alphaOffset = 255;
  int animeState = -1;
  boolean visible = true;
  Path path = new Path();
  int color = 0xff2871D5;
  PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
  

  private static final String TAG = QWiFiGiudView.class.getSimpleName();
  Context mContext;
  Paint mPaint;
  private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
   private RectF bounds = null;
   private RectF tempRect=null;
  
  /**
   * Bound to the host's main looper so invalidate always runs on the UI thread, even when a
   * message is posted from another thread.
   */
  private Handler mHandler = new Handler(PiQuickPanelUD.getInstance().getHostContext().getMainLooper()) {

      @Override
      public void handleMessage(final Message msg) {
          switch (msg.what) {
          case 0:
              invalidate();
              break;
          }
      }
  };

  private boolean paused = false;

public QWiFiGiudView(Context context, AttributeSet attrs) {
      super(context, attrs);
      mContext = context;

      mPaint= new Paint();
  }

/**
 * Moving away from the breath state resets duration to 2000 ms, and any change of state requests a
 * new layout.
 */
public void setAnimeState(int animeState)
{
  if (this.animeState != animeState)
  {
    if (this.animeState == ANIMESTATE_BREATH) {
      this.duration = 2000L;
    }
    this.animeState = animeState;
    requestLayout();
  }
}

  public long getDuration()
  {
    return this.duration;
  }
  
  /**
   * Zero and negative intervals are ignored, so the previous interval stays in use.
   */
  public void setFrameInterval(long frameInterval)
  {
    if (frameInterval > 0l) {
      this.frameInterval = frameInterval;
    }
  }
  public long getFrameInterval()
  {
    return this.frameInterval;
  }
  public DecelerateInterpolator getInterpolator()
  {
    return this.interpolator;
  }
  public void setInterpolator(DecelerateInterpolator interpolator)
  {
    this.interpolator = interpolator;
  }
  
  /**
   * Posting message 0 makes the first invalidate; from then on onDraw posts each following frame
   * itself.
   */
  public void startTranslateAnimation()
  {
    this.animating = true;
    this.startTime = 0L;
    this.mHandler.sendEmptyMessage(0);
  }
  
  /**
   * Only acts while animating, so after pauseTranslateAnimation this does nothing and paused stays
   * true; restartTranslateAnimation resumes from that state.
   */
  public void stopTranslateAnimation()
  {
    if (this.animating)
    {
      this.animating = false;
      this.mHandler.sendEmptyMessage(0);
      this.paused = false;
    }
  }
  
    public QWiFiGiudView(Context context) {
        super(context);
        mContext = context;
        mPaint = new Paint();
    }
    int[]circleRadii=new int[4];
    int[]circleAlphas=new int[4];
    int width;
    int height;
    /**
     * Base radii step by a sixteenth of the width: for a width of 320 they are 0, 20, 40 and 60,
     * paired with alphas 1, 127, 255 and 127.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      this.width = getMeasuredWidth();
      this.height = getMeasuredHeight();

      circleRadii[0] =(0);
      circleRadii[1] =(width/16);
      circleRadii[2] =(width/16*2);
      circleRadii[3] =(width/16*3);
      
      circleAlphas[0] =1;
      circleAlphas[1] =127;
      circleAlphas[2] =255;
      circleAlphas[3] =127;
      
    }
    @Override
    public void onDraw(Canvas canvas) {
        if (this.animating)
        {
           
          // An offscreen layer is needed so that the DST_OUT rectangle below erases only the
          // circles drawn in this frame and not what lies beneath the view.
          int count=canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        
        canvas.setDensity(Bitmap.DENSITY_NONE);
        int center1X=width/4;
        int center2X=width-width/4;
        int centerY=height/2;
        
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5.0f);
        mPaint.setColor(0xff2871D5);
        mPaint.setAlpha(this.circleAlphas[0]+this.alphaOffset);
        canvas.drawCircle(center1X, centerY, this.circleRadii[0]+this.radius,mPaint);    
        canvas.drawCircle(center2X, centerY, this.circleRadii[0]+this.radius,mPaint);   
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5.0f);
        mPaint.setColor(0xff2871D5);
        mPaint.setAlpha(this.circleAlphas[1]+this.alphaOffset);
        canvas.drawCircle(center1X, centerY, this.circleRadii[1]+this.radius,mPaint);    
        canvas.drawCircle(center2X, centerY, this.circleRadii[1]+this.radius,mPaint);       
        
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5.0f);
        mPaint.setColor(0xff2871D5);
        mPaint.setAlpha(this.circleAlphas[2]-this.alphaOffset);
        canvas.drawCircle(center1X, centerY, this.circleRadii[2]+this.radius,mPaint);    
        canvas.drawCircle(center2X, centerY, this.circleRadii[2]+this.radius,mPaint);     
        
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5.0f);
        mPaint.setColor(0xff2871D5);
        mPaint.setAlpha(this.circleAlphas[3]-this.alphaOffset);
        canvas.drawCircle(center1X, centerY, this.circleRadii[3]+this.radius,mPaint);    
        canvas.drawCircle(center2X, centerY, this.circleRadii[3]+this.radius,mPaint);
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        mPaint.setColor(Color.BLACK);
        mPaint.setXfermode(this.xfermode);
        // Erases everything from a sixteenth of the width left of the first centre to the same
        // distance right of the second, leaving only the outer arcs of each ring set.
        canvas.drawRect(new RectF(center1X-width/16,0,center2X+width/16,height),mPaint);
        
        // Radius grows 2 pixels a frame until it passes width/16; with a width of 320 it runs 0,
        // 2, …, 20, then 22 wraps to 0, an 11-frame cycle.
        this.radius =( this.radius+2);
        if (this.radius > width/16)
        {
          this.radius = 0;
          this.alphaOffset = 255;
        }
        // The 255 set on a radius wrap is pushed to 258 here and reset to 0, so from the second
        // frame on the offset runs 0, 3, …, 126 and then wraps.
        this.alphaOffset =( this.alphaOffset+3);
        if (this.alphaOffset > 127) {
          this.alphaOffset = 0;
        }
        // Scheduling the next frame from inside onDraw keeps the frame loop running only while
        // animating is true.
        this.mHandler.sendEmptyMessageDelayed(0, this.frameInterval);
        canvas.restoreToCount(count);

        }
        else if (!this.paused)
        {
           super.onDraw(canvas);
        }    
    }

    public void onDestroy() {

    }

  /**
   * Clears animating without posting a message, so no further frame is scheduled; radius and
   * alphaOffset keep their values.
   */
  public void pauseTranslateAnimation()
  {
    this.paused = true;
    this.animating = false;
  }
  
  /**
   * Does not reset radius or alphaOffset, so the pulse continues from where it was paused.
   */
  public void restartTranslateAnimation()
  {
    this.paused = false;
    this.animating = true;
    this.mHandler.sendEmptyMessage(0);
  }
}
