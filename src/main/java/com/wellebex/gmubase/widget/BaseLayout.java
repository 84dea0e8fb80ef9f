/*
 * Builds a page root with a status-bar strip at the top and a container below it. The container
 * holds a transparent 47dp spacer, a vertical content area placed below the spacer, and the
 * nav-bar header added last so it draws over both. setHeaderAlpha fades the header background and
 * can shrink the spacer so content moves up under the header. At or below CRITICALITYVALUE it also
 * hides the titles and swaps button icons for "_alpha" asset images, and at 255 it restores them.
 * Layout, attach, scroll and touch callbacks are forwarded to an optional AssistiveTouchListener,
 * which replaces the default touch and scroll handling when set.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.frameworkgmu.AssistiveTouchListener;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.StatusBarUitl;

import java.io.IOException;
import java.io.InputStream;

public class BaseLayout extends RelativeLayout {
    /**
     * Cached status bar height in pixels. 0 means not yet looked up, or not found.
     */
    private int mStatusBarHeight = 0;
    private final ImageView statusbar;
    private final NavBarLayout header;
    private final LinearLayout linearLayoutView;
    private final RelativeLayout coreAreaContainer; // 承载页面内容区的容器
    /**
     * Transparent spacer as tall as the nav bar. It pushes the content below the overlaying
     * header, and setHeaderAlpha changes its height.
     */
    private final ImageView fillEmptyPostionView;
    /**
     * Null while the default header is in the container.
     */
    private View customheader;
    private Context context;
    /**
     * Only records the last value passed to setStausBarColor. It is 0 until then.
     */
    private int stausBarColor;
    private AssistiveTouchListener assistiveTouchListener;

    public int getStausBarColor() {
        return stausBarColor;
    }

    /**
     * Each anchor view gets its generated id before any BELOW rule refers to it: the strip before
     * the container, and the spacer before the content.
     */
    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        statusbar = new ImageView(context);
        statusbar.setId(ResUtil.generateId());
        // mStatusBarHeight is still 0 here, so this triggers the system lookup. If the dimen is
        // missing the strip gets zero height.
        mStatusBarHeight = getStatusBarHeight();
        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, mStatusBarHeight);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        statusbar.setLayoutParams(lp1);
        addView(statusbar);

        float density = this.getResources().getDisplayMetrics().density;
        // The same 47dp as the header height used in setHeaderAlpha. At density 3.0 this gives 141
        // px.
        int navbarHeight = (int) (47 * density);
        // 状态栏下方的内容容器
        coreAreaContainer = new RelativeLayout(context);
        LayoutParams coreAreaContainerLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Placed below the strip. When setImmersiveMode hides the strip with GONE, the container
        // moves to the top; INVISIBLE keeps the gap.
        coreAreaContainerLp.addRule(BELOW, statusbar.getId());
        coreAreaContainerLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        coreAreaContainer.setLayoutParams(coreAreaContainerLp);
        addView(coreAreaContainer);

        fillEmptyPostionView = new ImageView(context);
        fillEmptyPostionView.setId(ResUtil.generateId());
        fillEmptyPostionView.setAlpha(0.0f);
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, navbarHeight);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        fillEmptyPostionView.setLayoutParams(lp2);
        coreAreaContainer.addView(fillEmptyPostionView);

        linearLayoutView = new LinearLayout(context);
        LayoutParams linearLayoutViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        linearLayoutViewLp.addRule(BELOW, fillEmptyPostionView.getId());
        linearLayoutView.setLayoutParams(linearLayoutViewLp);
        linearLayoutView.setOrientation(LinearLayout.VERTICAL);
        coreAreaContainer.addView(linearLayoutView);

        // Added last, so it draws above the content. The custom-header methods also add their
        // header as the last child of the container.
        header = new NavBarLayout(context);
        coreAreaContainer.addView(header);
        // Being clickable, this layout consumes touches on empty areas in the default onTouchEvent
        // path instead of letting them fall through.
        setClickable(true);
    }

    /**
     * @return page's statusBar.
     */
    public final ImageView getStatusbarContent() {
        return statusbar;
    }

    /**
     * @return page's header.
     */
    public final NavBarLayout getHeader() {
        return header;
    }

    /**
     * @return page's content.
     */
    public final LinearLayout getContent() {
        return linearLayoutView;
    }

    /**
     * @return 透明布局view.
     */
    public final ImageView getfillEmptyPostionView() {
        return fillEmptyPostionView;
    }

    public final View getCustomHeader() {
        return this.customheader;
    }

    public final RelativeLayout getContainer() {
        return coreAreaContainer;
    }

    /**
     * @param h .set customize layout.
     */
    public final void setCustomHeader(View h) {
        setCustomHeader(h, null);
    }

    /**
     * 设置自定义header
     */
    public final void setCustomHeader(View h, LayoutParams ll) {
        this.customheader = h;
        if (ll == null) {
            if (this.header != null) {
                ViewGroup.LayoutParams lp = this.header.getLayoutParams();
                this.coreAreaContainer.removeView(this.header);
                this.coreAreaContainer.addView(h, lp);
            }
        } else if (this.header != null) {
            this.customheader.setLayoutParams(ll);
            this.coreAreaContainer.removeView(this.header);
            this.coreAreaContainer.addView(customheader);
        }
    }

    /**
     * 恢复默认标题栏
     */
    public void recoverDefaultHear() {
        if (this.header != null && this.customheader != null) {
            this.coreAreaContainer.removeView(customheader);
            this.coreAreaContainer.addView(header);
            this.customheader = null;
        }
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度（px)
     */
    public int getStatusBarHeight() {
        if (mStatusBarHeight <= 0) {
            mStatusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                mStatusBarHeight = getResources().getDimensionPixelSize(
                        resourceId);
            }
        }
        return mStatusBarHeight;
    }

    private boolean mEnableSystembarHint = true;

    /**
     * 单独设置状态栏颜色
     */
    public void setStausBarColor(int color) {
        this.stausBarColor = color;
        if (statusbar != null) {
            statusbar.setBackgroundColor(color);
            mEnableSystembarHint = false;
        }
    }

    /**
     * 单独设置状态栏内容颜色
     */
    public void setStausBarTextColor(int style, Activity activity) {
        StatusBarUitl.setStatusTextColor(style, activity);
    }

    /**
     * The header background that alpha 255 restores. It is built from the color string when one is
     * passed, otherwise captured from the header on the first call.
     */
    private ColorDrawable originalDrawable = null;
    public String buttonTextAlphaColor = null;// 为空时使用灰色，也可通过js传值设置颜色
    /**
     * A button's background from before its icon was swapped. It stays null until
     * changeButtonAlpha replaces that button's icon, and restoreButtonAlpha puts it back.
     */
    private Drawable backButtonOriginalDrawable = null;
    private Drawable leftButton1OriginalDrawable = null;
    private Drawable leftButton2OriginalDrawable = null;
    private Drawable rightButton2OriginalDrawable = null;
    private Drawable rightButton1OriginalDrawable = null;

    /**
     * Asset base names (without ".png") that override the default "<header file name>_alpha"
     * image. Null or empty means use the default.
     */
    public String backButtonReplaceDrawableFileName = null;
    public String leftButton1ReplaceDrawableFileName = null;
    public String leftButton2ReplaceDrawableFileName = null;
    public String rightButton2ReplaceDrawableFileName = null;
    public String rightButton1ReplaceDrawableFileName = null;

    /**
     * Called after a full restore, so the next fade captures the buttons' current backgrounds
     * afresh.
     */
    public void recoveryAllButtonOriginalDrawable() {
        backButtonOriginalDrawable = null;
        leftButton1OriginalDrawable = null;
        leftButton2OriginalDrawable = null;
        rightButton2OriginalDrawable = null;
        rightButton1OriginalDrawable = null;
    }

    public void recoveryAllButtonReplaceDrawableFileNames() {
        backButtonReplaceDrawableFileName = null;
        leftButton1ReplaceDrawableFileName = null;
        leftButton2ReplaceDrawableFileName = null;
        rightButton2ReplaceDrawableFileName = null;
        rightButton1ReplaceDrawableFileName = null;
    }

    /**
     * 设置标题栏透明度
     */
    public void setHeaderAlpha(int alpha, String originalDrawableColor, boolean followheight) {
        if (alpha < 0 || alpha > 255) {
            LogUtils.d("baselayout", "setHeaderAlpha,alpha参数不合法");
            alpha = 255;
        }
        float originalheight = this.getResources().getDisplayMetrics().density * 47;
        if (originalDrawableColor != null) {
            originalDrawable = new ColorDrawable(Color.parseColor(originalDrawableColor));
        } else if (originalDrawable == null) {
            // The header's background must be a ColorDrawable here; any other drawable type makes
            // this cast throw.
            originalDrawable = (ColorDrawable) this.getHeader().getBackground();
        }
        if (alpha == 255) {
            recoveryAllTitleVisibility();
            restoreButtonAlpha("backButton");
            restoreButtonAlpha("leftButton1");
            restoreButtonAlpha("leftButton2");
            restoreButtonAlpha("rightButton2");
            restoreButtonAlpha("rightButton1");
            // The remembered drawable is set back as the header background with full opacity, and
            // the spacer returns to the full 47dp header height.
            this.getHeader().setBackgroundDrawable(originalDrawable);
            this.getHeader().getBackground().setAlpha(alpha);
            LayoutParams llx = (LayoutParams) this.getfillEmptyPostionView().getLayoutParams();
            llx.height = (int) originalheight;
            this.getfillEmptyPostionView().setLayoutParams(llx);
            this.getfillEmptyPostionView().requestLayout();
            recoveryAllButtonOriginalDrawable();
        } else {
            if (alpha <= CRITICALITYVALUE) {
                setAllTitleInVisible();
                changeButtonAlpha("backButton");
                changeButtonAlpha("leftButton1");
                changeButtonAlpha("leftButton2");
                changeButtonAlpha("rightButton2");
                changeButtonAlpha("rightButton1");
            }
            // Changes the alpha of the drawable object that is the header's background, so no new
            // drawable is created per call.
            this.getHeader().getBackground().setAlpha(alpha);
            if (followheight) {
                LayoutParams ll = (LayoutParams) this.getfillEmptyPostionView().getLayoutParams();
                ll.height = (int) ((alpha * originalheight) / 255);
                if (ll.height <= 0)
                    ll.height = 0;
                this.getfillEmptyPostionView().setLayoutParams(ll);
                this.getfillEmptyPostionView().requestLayout();
            }
        }
    }

    /**
     * Static and public, so a change affects every instance. The check is inclusive: alpha 30
     * already hides titles and swaps icons.
     */
    public static int CRITICALITYVALUE = 30;// 低于此透明度时隐藏标题并替换按钮图标

    /**
     * Without followheight the spacer keeps its full height, so the content does not move.
     */
    public void setHeaderAlpha(int alpha, String originalDrawableColor) {
        setHeaderAlpha(alpha, originalDrawableColor, false);
    }

    /**
     * buttonName must be one of the five names used by setHeaderAlpha. Only visible buttons are
     * touched: text buttons get a transparent background, undoing the fade color, and icon buttons
     * get their remembered original background if one was captured.
     */
    private void restoreButtonAlpha(String buttonName) {
        Button button = null;
        if ("backButton".equals(buttonName)) {
            button = this.getHeader().getBackBtn();
        } else if ("leftButton1".equals(buttonName)) {
            button = this.getHeader().getLeftBtn1();
        } else if ("leftButton2".equals(buttonName)) {
            button = this.getHeader().getLeftBtn2();
        } else if ("rightButton2".equals(buttonName)) {
            button = this.getHeader().getRightBtn2();
        } else if ("rightButton1".equals(buttonName)) {
            button = this.getHeader().getRightBtn1();
        }
        if (button.getVisibility() == View.VISIBLE) {
            String buttonText = button.getText().toString();
            if (!TextUtils.isEmpty(buttonText)) {
                button.setBackgroundColor(Color.TRANSPARENT);
            } else {
                if ("backButton".equals(buttonName)) {
                    if (backButtonOriginalDrawable != null) {
                        button.setBackgroundDrawable(backButtonOriginalDrawable);
                    }
                } else if ("leftButton1".equals(buttonName)) {
                    if (leftButton1OriginalDrawable != null) {
                        button.setBackgroundDrawable(leftButton1OriginalDrawable);
                    }
                } else if ("leftButton2".equals(buttonName)) {
                    if (leftButton2OriginalDrawable != null) {
                        button.setBackgroundDrawable(leftButton2OriginalDrawable);
                    }
                } else if ("rightButton2".equals(buttonName)) {
                    if (rightButton2OriginalDrawable != null) {
                        button.setBackgroundDrawable(rightButton2OriginalDrawable);
                    }
                } else if ("rightButton1".equals(buttonName)) {
                    if (rightButton1OriginalDrawable != null) {
                        button.setBackgroundDrawable(rightButton1OriginalDrawable);
                    }
                }
            }
        }
    }

    /**
     * Only visible buttons change. A text button gets buttonTextAlphaColor, parsed with
     * Color.parseColor, which throws on a malformed string, or gray when that field is empty. An
     * icon button gets a replacement image from the assets.
     */
    private void changeButtonAlpha(String buttonName) {
        Button button = null;
        if ("backButton".equals(buttonName)) {
            button = this.getHeader().getBackBtn();
        } else if ("leftButton1".equals(buttonName)) {
            button = this.getHeader().getLeftBtn1();
        } else if ("leftButton2".equals(buttonName)) {
            button = this.getHeader().getLeftBtn2();
        } else if ("rightButton2".equals(buttonName)) {
            button = this.getHeader().getRightBtn2();
        } else if ("rightButton1".equals(buttonName)) {
            button = this.getHeader().getRightBtn1();
        }
        if (button.getVisibility() == View.VISIBLE) {
            String buttonText = button.getText().toString();
            if (!TextUtils.isEmpty(buttonText)) {
                if (!TextUtils.isEmpty(buttonTextAlphaColor)) {
                    button.setBackgroundColor(Color.parseColor(buttonTextAlphaColor));
                } else {
                    button.setBackgroundColor(0xff888888); // 灰色
                }
            } else {
                Drawable img;
                try {
                    InputStream input = null;
                    String replaceDrawableName = null;
                    if ("backButton".equals(buttonName)) {
                        // The original is captured only once, so repeated fades keep the real
                        // background rather than the replacement image.
                        if (backButtonOriginalDrawable == null) {
                            backButtonOriginalDrawable = button.getBackground();
                        }
                        if (backButtonReplaceDrawableFileName != null) {
                            replaceDrawableName = backButtonReplaceDrawableFileName;
                        }
                        // An empty override counts as unset. The name then becomes the header's
                        // file name plus "_alpha"; for example "icon" becomes "icon_alpha.png"
                        // under the gmu_icon asset folder.
                        if (TextUtils.isEmpty(replaceDrawableName)) {
                            replaceDrawableName = this.getHeader().backButtonDrawableFileName;
                            replaceDrawableName += "_alpha";
                        }
                        input = this.context.getAssets().open(
                                String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", replaceDrawableName));
                    } else if ("leftButton1".equals(buttonName)) {
                        if (leftButton1OriginalDrawable == null) {
                            leftButton1OriginalDrawable = button.getBackground();
                        }
                        if (leftButton1ReplaceDrawableFileName != null) {
                            replaceDrawableName = leftButton1ReplaceDrawableFileName;
                        }
                        if (TextUtils.isEmpty(replaceDrawableName)) {
                            replaceDrawableName = this.getHeader().leftButton1DrawableFileName;
                            replaceDrawableName += "_alpha";
                        }
                        input = this.context.getAssets().open(
                                String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", replaceDrawableName));
                    } else if ("leftButton2".equals(buttonName)) {
                        if (leftButton2OriginalDrawable == null) {
                            leftButton2OriginalDrawable = button.getBackground();
                        }
                        if (leftButton2ReplaceDrawableFileName != null) {
                            replaceDrawableName = leftButton2ReplaceDrawableFileName;
                        }
                        if (TextUtils.isEmpty(replaceDrawableName)) {
                            replaceDrawableName = this.getHeader().leftButton2DrawableFileName;
                            replaceDrawableName += "_alpha";
                        }
                        input = this.context.getAssets().open(
                                String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", replaceDrawableName));
                    } else if ("rightButton2".equals(buttonName)) {
                        if (rightButton2OriginalDrawable == null) {
                            rightButton2OriginalDrawable = button.getBackground();
                        }
                        if (rightButton2ReplaceDrawableFileName != null) {
                            replaceDrawableName = rightButton2ReplaceDrawableFileName;
                        }
                        if (TextUtils.isEmpty(replaceDrawableName)) {
                            replaceDrawableName = this.getHeader().rightButton2DrawableFileName;
                            replaceDrawableName += "_alpha";
                        }
                        input = this.context.getAssets().open(
                                String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", replaceDrawableName));

                    } else if ("rightButton1".equals(buttonName)) {
                        if (rightButton1OriginalDrawable == null) {
                            rightButton1OriginalDrawable = button.getBackground();
                        }
                        if (rightButton1ReplaceDrawableFileName != null) {
                            replaceDrawableName = rightButton1ReplaceDrawableFileName;
                        }
                        if (TextUtils.isEmpty(replaceDrawableName)) {
                            replaceDrawableName = this.getHeader().rightButton1DrawableFileName;
                            replaceDrawableName += "_alpha";
                        }
                        input = this.context.getAssets().open(
                                String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", replaceDrawableName));
                    }
                    if (input != null) {
                        // A missing asset raises IOException before this point. It is caught
                        // below, and the button keeps its current background.
                        img = new BitmapDrawable(null, BitmapFactory.decodeStream(input));
                        button.setBackgroundDrawable(img);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the title's space, so the header layout does not shift
     * while fading.
     */
    public void setAllTitleInVisible() {
        TitleViewLayout titleViewLayout = this.getHeader().getTitleView();
        if (titleViewLayout != null) {
            titleViewLayout.setVisibility(View.INVISIBLE);
        }
        View customTitleView = this.getHeader().getCustomTitleView();
        if (customTitleView != null) {
            customTitleView.setVisibility(View.INVISIBLE);
        }
    }

    public void recoveryAllTitleVisibility() {
        TitleViewLayout titleViewLayout = this.getHeader().getTitleView();
        if (titleViewLayout != null) {
            titleViewLayout.setVisibility(View.VISIBLE);
        }
        View customTitleView = this.getHeader().getCustomTitleView();
        if (customTitleView != null) {
            customTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置是否沉浸式状态栏
     */
    public void setImmersiveMode(boolean immersiveModeEnabled) {
        if (immersiveModeEnabled) {
            if (statusbar != null) {
                statusbar.setVisibility(GONE);
            }
        } else {
            if (statusbar != null) {
                statusbar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 设置状态栏是否显示
     */
    public void setSystemBarTint(boolean enabled) {
        if (enabled) {
            if (statusbar != null) {
                mEnableSystembarHint = true;
                statusbar.setVisibility(VISIBLE);
            }
        } else {
            if (statusbar != null) {
                mEnableSystembarHint = false;
                statusbar.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * 基础页面滚动视图内容区
     */
    public void scrollContentTo(float x, float y){
        int ix = (int) x;
        int iy = (int) y;
        coreAreaContainer.scrollTo(ix, iy);
    }

    /**
     * 设置悬浮球监听器
     */
    public void setAssistiveTouchListener(AssistiveTouchListener assistiveTouchListener) {
        this.assistiveTouchListener = assistiveTouchListener;
    }

    /**
     * 隐藏悬浮球
     */
    public void hiddenDragBall() {
        if (assistiveTouchListener != null) {
            assistiveTouchListener.hiddenDragBall();
        }
    }

    /**
     * 展示悬浮球
     */
    public void showDragBall() {
        if (assistiveTouchListener != null) {
            assistiveTouchListener.showDragBall();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are positioned by the RelativeLayout first, so the listener sees the final
        // layout.
        super.onLayout(changed, l, t, r, b);
        if (assistiveTouchListener != null) {
            assistiveTouchListener.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (assistiveTouchListener != null) {
            assistiveTouchListener.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (assistiveTouchListener != null) {
            assistiveTouchListener.onDetachedFromWindow();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With a listener set, super is not called, and the listener's return value alone decides
        // whether touches are intercepted.
        return assistiveTouchListener != null ? assistiveTouchListener.onInterceptTouchEvent(ev) : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return assistiveTouchListener != null ? assistiveTouchListener.onTouchEvent(event) : super.onTouchEvent(event);
    }

    /**
     * Either the listener or the default implementation runs, never both.
     */
    @Override
    public void computeScroll() {
        if (assistiveTouchListener != null) {
            assistiveTouchListener.computeScroll();
        } else {
            super.computeScroll();
        }
    }

}
