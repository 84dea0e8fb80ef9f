/*
 * A tab bar button that can carry a BadgeView badge in one of four styles: a plain dot, the words
 * HOT or NEW, or a number. The badge is created on first use by setRedPointEffect or
 * setRedPointCustomerText, and the width recorded in onMeasure picks the left margin: before the
 * first measure the default left margin is used, afterwards the left-or-right margin. The margin
 * setters only store values that apply the next time a badge is laid out. On Lollipop and later
 * the state list animator is cleared, so the button has no press elevation animation.
 */
package com.wellebex.gmubase.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class TabBarButton extends AppCompatButton {

    /**
     * 红点样式，热，新，数字等
     */
    public static final int RED_POINT_STYLE_DEFAULT = 0;
    public static final int RED_POINT_STYLE_HOT     = 1;
    public static final int RED_POINT_STYLE_NEW     = 2;
    public static final int RED_POINT_STYLE_NUMBER  = 3;


    /**
     * Created on first use and reused afterwards; initRedPointCustomerEffect replaces it with a
     * new instance.
     */
    private BadgeView mRedEffectView = null;
    /**
     * Width from the last measure spec; zero until the first onMeasure, and while zero the badge
     * methods use the default left margin.
     */
    private int       mWidth         = 0;
    /**
     * These margins and text sizes are passed to BadgeView as given; only the left-or-right and
     * top values can be changed, through the setters below.
     */
    private int     REDPOINTMARGIN_LEFT_DEFAULT	             = 10;
    private int     REDPOINTMARGIN_TOP	 	                 = 3;
    private int     REDPOINTMARGIN_LEFTORRIGHT	 	         = 4;
    private int     REDPOINT_TEXTSIZE                     = 9;
    private int     REDPOINT_NUMBERTEXTSIZE               = 9;
    private int     REDPOINTMARGIN_DIAMETER               = 11;
    /**
     * Holds the style last passed to setRedPointEffect; setRedPointNumberData updates the text
     * only while this is the number style.
     */
    private int     mRedPointStyle                        = 0;

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    public TabBarButton(Context context) {
        super(context);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setStateListAnimator(null);
        }
    }

    public TabBarButton(Context context, AttributeSet attrs){
        super(context, attrs);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setStateListAnimator(null);
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the size from the spec rather than the measured width, so under an AT_MOST spec it
        // is the parent's limit.
        this.mWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    /**
     * Sets up and shows the badge for one style constant; an unknown style still shows the badge
     * with its earlier text and margins. The dot style is an 11 by 11 badge with no text set here,
     * HOT and NEW go through setRedPointCustomerText, and the number style starts at 0.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setRedPointEffect(int style){
        if( mRedEffectView == null ){
            mRedEffectView = new BadgeView(this.getContext(), this);
        }
        mRedPointStyle = style;
        float density = getResources().getDisplayMetrics().density;
        if( style == RED_POINT_STYLE_DEFAULT ){
            if( this.mWidth == 0){
                mRedEffectView
                        .setBadgeMargin(REDPOINTMARGIN_LEFT_DEFAULT, 	     REDPOINTMARGIN_TOP);
            }else{
                mRedEffectView
                        .setBadgeMargin(REDPOINTMARGIN_LEFTORRIGHT, 	     REDPOINTMARGIN_TOP);
            }
            mRedEffectView.setWidth(REDPOINTMARGIN_DIAMETER);
            mRedEffectView.setHeight(REDPOINTMARGIN_DIAMETER);
        }else if( style == RED_POINT_STYLE_HOT) {
            setRedPointCustomerText("HOT",REDPOINT_TEXTSIZE,Color.RED);
        }else if( style == RED_POINT_STYLE_NEW) {
            setRedPointCustomerText("NEW",REDPOINT_TEXTSIZE,Color.RED);
        }else if( style == RED_POINT_STYLE_NUMBER){
            setRedPointCustomerNumber(0,REDPOINT_NUMBERTEXTSIZE,Color.WHITE,Color.RED);
        }
        mRedEffectView.show();
    }

    public BadgeView getRedPointEffect(){
        return mRedEffectView;
    }
    public void closeRedPointEffect(){
        closeRedPointEffect(mRedEffectView);
    }
    public void closeRedPointEffect(BadgeView redpoint){
        if( redpoint != null ){
            redpoint.hide();
        }
    }
    public void setRedPointNumberData(int n){
        if( mRedEffectView != null && mRedPointStyle == RED_POINT_STYLE_NUMBER){
            mRedEffectView.setText(String.valueOf(n));
            mRedEffectView.invalidate();
        }
    }
    public void initRedPointCustomerEffect(){
        mRedEffectView = new BadgeView(this.getContext(), this);
    }
    public void setRedPointCustomerText(String text, int textsize, int color ){
        if( mRedEffectView == null ){
            mRedEffectView = new BadgeView(this.getContext(), this);
        }
        float density = getResources().getDisplayMetrics().density;
        Paint paint = new Paint();
        paint.setTextSize(textsize * density);

        if( this.mWidth == 0){
            // Before measuring, the text width is subtracted from the default left margin: with
            // density 2 and size 9 the paint size is 18 pixels, and a text 30 pixels wide gives 10
            // - 30 = -20.
            mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFT_DEFAULT - (int)paint.measureText(text), 	     REDPOINTMARGIN_TOP);
        }else{
            // After measuring, three times the text size stands in for the measured width: with
            // margin 4 and size 9 this gives 4 - 27 = -23.
            mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFTORRIGHT - textsize*3, 	     REDPOINTMARGIN_TOP);
        }
        // Text badges get a transparent background, so only the coloured text shows.
        mRedEffectView.setBadgeBackgroundColor(Color.TRANSPARENT);
        mRedEffectView.setText(text);
        mRedEffectView.setTextSize(textsize);
        mRedEffectView.setTextColor(color);
    }
    /**
     * Needs the badge to exist already, as setRedPointEffect ensures before calling this. Before
     * measuring, the top margin is a fixed 3 that ignores setRedPointMarginTop; afterwards the
     * left margin shrinks by the text size, 4 - 9 = -5 with the defaults.
     */
    public void setRedPointCustomerNumber(int number ,int textsize , int textcolor ,int bgcolor){
        float density = getResources().getDisplayMetrics().density;
        if( this.mWidth == 0){
            mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFT_DEFAULT, 	     3);
        }else{
            mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFTORRIGHT - textsize, 	     REDPOINTMARGIN_TOP);
        }
        mRedEffectView.setBadgeBackgroundColor(bgcolor);
        mRedEffectView.setTextSize(textsize);
        mRedEffectView.setTextColor(textcolor);
        mRedEffectView.setText(String.valueOf(number));
    }
    public void setRedPointCustomerGravity(int gravity){
        if( mRedEffectView != null ){
            mRedEffectView.setBadgePosition(gravity);
        }
    }
    /**
     * Only stored; it takes effect the next time a badge is laid out, as in redPointShowCustomer.
     */
    public void setRedPointMarginLeftorright(int redpointmarginleftorright){
        REDPOINTMARGIN_LEFTORRIGHT = redpointmarginleftorright;
    }
    public void setRedPointMarginTop(int redpointmarginTop){
        REDPOINTMARGIN_TOP = redpointmarginTop;
    }
    public void setRedPointBackgroundColor(int color){
        if( mRedEffectView!= null )mRedEffectView.setBadgeBackgroundColor(color);
    }
    public void redPointShowCustomer(){
        // Acts only on an existing hidden badge, resetting it to the current margins before
        // showing it; a visible badge keeps its margins.
        if( mRedEffectView!= null && !mRedEffectView.isShown() ){
            mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFTORRIGHT, 	     REDPOINTMARGIN_TOP);
            mRedEffectView.show();
        }
    }
}
