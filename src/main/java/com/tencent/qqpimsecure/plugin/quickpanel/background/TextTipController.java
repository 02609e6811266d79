/*
 * Swaps one panel slot between an icon and a line of text using fade animations, showing either a
 * lasting tip or a short text. showTip stores a TipInfo and shows it with an optional touch
 * handler. showText shows text that fades out through message 1 on mHandler, 2 seconds after its
 * fade-in ends. When that fade-out ends, the slot returns to the stored tip if there is one, or
 * else to the icon fading in. reset, clearTip and showTip use textView without a null check, so
 * bindViews must come first.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.background;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import uilib.components.QImageView;

public class TextTipController {

    /**
     * fadeOutAnimation fades alpha from 1.0 to 0.1 and takes text away, while fadeInAnimation
     * fades from 0.1 to 1.0 and brings text or the icon in.
     */
    Animation fadeOutAnimation = new AlphaAnimation(1.0F, 0.1F);
    Animation fadeInAnimation = new AlphaAnimation(0.1F, 1.0F);

    TipInfo tipInfo;
    Context mContext;
    QImageView iconView;
    TextView textView;

    /**
     * Set while text is being shown and cleared when showText's fade-in ends. A fade-out that ends
     * while it is set leaves the slot as it is, so newer text is not replaced.
     */
    boolean tipShowing = false;

    public TextTipController(Context context) {
        fadeOutAnimation.setDuration(500);
        fadeInAnimation.setDuration(500);

        mContext = context;
    }

    public boolean hasTip() {
        return tipInfo != null;
    }

    public void clearTip() {

        if (tipInfo != null) {
            tipInfo = null;

            textView.setText("");

            // Puts the icon back in place of the text only when both views are bound.
            if (iconView != null && textView != null) {
                textView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
            }

            if (textView != null) {
                textView.setOnClickListener(null);
            }
        }

    }

    void showCurrentTip() {
        // A tip with null or empty text changes nothing on screen, and the stored tip stays.
        if (tipInfo != null && tipInfo.text != null
            && tipInfo.text.length() > 0) {
                tipShowing = true;

                if (iconView != null) {
                    iconView.clearAnimation();
                    iconView.setVisibility(View.GONE);
                }

                textView.clearAnimation();
                textView.setText(tipInfo.text);
                textView.setVisibility(View.VISIBLE);
                // Drops an earlier tip's touch listener, so a tip without a listener is not clickable.
                textView.setOnTouchListener(null);
                if (tipInfo.clickListener != null) {
                    textView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            boolean result = true;
                            // Touches outside the text's screen bounds return false so they are
                            // not consumed. Inside, the event is consumed and the click fires on
                            // ACTION_UP.
                            if (!isTouchInside(event)) {
                                result = false;
                            } else {
                                // tipInfo is read again at touch time, so after clearTip the touch
                                // is still consumed but no click fires.
                                if (tipInfo != null && event.getAction() == MotionEvent.ACTION_UP) {
                                    tipInfo.clickListener.onClick();
                                }
                            }

                            return result;
                        }
                    });
                }

                // The fade-in animation is shared, so if showText's fade-in is still running, its
                // end now runs this empty listener and no fade-out is scheduled.
                fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
            }
    }

    public void reset() {
        if (iconView != null) {
            iconView.clearAnimation();
        }
        
        if (textView != null) {
            textView.clearAnimation();
        }
        
        // Cancels a pending fade-out so it cannot hide the slot after the reset.
        mHandler.removeMessages(1);
        
        // With no tip stored, the slot goes back to the icon without animation; otherwise the tip
        // is shown again.
        if (this.tipInfo == null) {
            textView.setText("");

            if (iconView != null) {
                textView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
            }
        } else {
            showCurrentTip();
        }
    }

    public void bindViews(QImageView iconView, TextView textView) {
        this.iconView = iconView;
        this.textView = textView;
    }

    public void showText(String text) {
        // Null or empty text, or an unbound text view, leaves the slot unchanged.
        if (textView != null && text != null && text.length() > 0) {
            tipShowing = true;

            if (iconView != null) {
                iconView.clearAnimation();
                iconView.setVisibility(View.GONE);
            }

            textView.clearAnimation();
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
            textView.setOnTouchListener(null);
            // Drops a fade-out queued by an earlier showText, so the new text gets its full 2
            // seconds after fading in.
            mHandler.removeMessages(1);

            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // For example, text passed in now fades in over 500 ms, stays 2000 ms, then
                    // fades out over 500 ms, about 3 seconds in all.
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 2000);
                    tipShowing = false;
                }
            });

            textView.startAnimation(fadeInAnimation);
        }
    }

    Handler mHandler = new Handler(PiQuickPanelUD.getApplicationContext().getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        if (TextTipController.this.textView != null) {
                            TextTipController.this.fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (!tipShowing) {
                                        if (TextTipController.this.tipInfo == null) {
                                            TextTipController.this.textView.setText("");

                                            if (TextTipController.this.iconView != null) {
                                                TextTipController.this.textView.setVisibility(View.GONE);
                                                TextTipController.this.iconView.setVisibility(View.VISIBLE);
                                                // The listener is cleared so the icon's fade-in does
                                                // not schedule another fade-out.
                                                TextTipController.this.fadeInAnimation.setAnimationListener(null);
                                                TextTipController.this.iconView.startAnimation(TextTipController.this.fadeInAnimation);
                                            }
                                        } else {
                                            showCurrentTip();
                                        }
                                    }
                                }
                            });
                            TextTipController.this.textView.startAnimation(TextTipController.this.fadeOutAnimation);
                        }
                        break;
                }
            }
        }
    };
    
    protected class TipInfo {
        public String text;
        public OnTipClickListener clickListener;
    }
    
    public interface OnTipClickListener {
        public void onClick();
    }
    
    public void showTip(String text, OnTipClickListener clickListener) {
        // Replaces any stored tip. The tip is kept even when its text is empty, so hasTip returns
        // true although nothing is shown.
        this.tipInfo = new TipInfo();
        this.tipInfo.text = text;
        this.tipInfo.clickListener = clickListener;
        showCurrentTip();
    }
    
    public boolean isTouchInside(MotionEvent ev) {
        // Raw screen coordinates are compared with the view's on-screen rectangle. For example, a
        // view at (100, 40) sized 200 by 50 accepts x from 100 to 299 and y from 40 to 89, because
        // Rect.contains excludes the right and bottom edges.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        final Rect rect = new Rect();
        int[] location = new int[2];
        this.textView.getLocationOnScreen(location);
        rect.set(
                location[0],
                location[1],
                location[0] + this.textView.getWidth(),
                location[1] + this.textView.getHeight()
                );
        
        return rect.contains(x, y);
    }
}
