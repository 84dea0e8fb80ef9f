package com.wellebex.gmubase.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellebex.gmubase.adapter.ViewPagerAdapter;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.ResUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonGuideActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, View.OnTouchListener {

	private Context mContext;

	private ViewPager viewPager;
	private List<View> views;
	private ImageView[] dots;

	private int currentIndex;
	private int preSplashImageCount;
	private String[] preSplashImageFileNames;
	private int mScreenWidth;
	private int mScreenHeight;

	private int lastX = 0;

	private List<String> fixedSizeSplashImageFileNames = new ArrayList<String>(0);
	private List<String> SplashImageFileNames = new ArrayList<String>(0);
	private List<String> midSplashImageFileNames = new ArrayList<String>(0);
	private List<String> nofixedSizeSplashImageFileNames = new ArrayList<String>(0);

	/**
	 * On the tall-screen branch the order of preference is 1080_2160_ names, then 750_1334_ names,
	 * then bare numbered names; otherwise 750_1334_ comes first and 1080_2160_ second. The array
	 * ends as the chosen names, or null when no set starts at 0. It runs once per onCreate because
	 * the four lists are fields and only ever grow.
	 */
	public void preProcessSplashFiles() {
		if (mScreenWidth > 0 && mScreenHeight > 0 && mScreenHeight / mScreenWidth > 1.7777777777777777) {
			if (preSplashImageFileNames != null && preSplashImageFileNames.length > 0) {
				for (int i = 0, length = preSplashImageFileNames.length; i < length; i++) {
					if (preSplashImageFileNames[i].startsWith("1080_2160_")) {
						SplashImageFileNames.add(preSplashImageFileNames[i]);
					}
				}
				if (SplashImageFileNames.size() > 0) {
					// Takes only the unbroken run from 0. Files _0, _1 and _3 yield _0 and _1. If
					// prefixed files exist but none is numbered 0, the result is an empty array
					// rather than null.
					for (int fixednum = 0; SplashImageFileNames.contains("1080_2160_" + fixednum + ".png"); fixednum++) {
						fixedSizeSplashImageFileNames.add("1080_2160_" + fixednum + ".png");
					}
					preSplashImageFileNames = fixedSizeSplashImageFileNames.toArray(new String[fixedSizeSplashImageFileNames.size()]);
				} else {
					// No file had the preferred prefix, so the other size is looked up by exact
					// name in the full listing.
					List preSplashImageFileNamesList = Arrays.asList(preSplashImageFileNames);
					for (int num = 0; preSplashImageFileNamesList.contains("750_1334_" + num + ".png"); num++) {
						midSplashImageFileNames.add("750_1334_" + num + ".png");
					}
					if (midSplashImageFileNames.size() > 0) {
						if (midSplashImageFileNames.size() > 0) {
							preSplashImageFileNames = midSplashImageFileNames.toArray(new String[midSplashImageFileNames.size()]);
						} else {
							preSplashImageFileNames = null;
						}
					} else

					{
						// Last fallback: names with no size prefix, such as 0.png and 1.png, again
						// only as a run from 0.
						for (int num = 0; preSplashImageFileNamesList.contains(num + ".png"); num++) {
							nofixedSizeSplashImageFileNames.add(num + ".png");
						}
						if (nofixedSizeSplashImageFileNames.size() > 0) {
							preSplashImageFileNames = nofixedSizeSplashImageFileNames.toArray(new String[nofixedSizeSplashImageFileNames.size()]);
						} else {
							preSplashImageFileNames = null;
						}
					}
				}
			}
		} else if (preSplashImageFileNames != null && preSplashImageFileNames.length > 0) {
			for (int i = 0, length = preSplashImageFileNames.length; i < length; i++) {
				if (preSplashImageFileNames[i].startsWith("750_1334_")) {
					SplashImageFileNames.add(preSplashImageFileNames[i]);
				}
			}
			if (SplashImageFileNames.size() > 0) {
				for (int fixednum = 0; SplashImageFileNames.contains("750_1334_" + fixednum + ".png"); fixednum++) {
					fixedSizeSplashImageFileNames.add("750_1334_" + fixednum + ".png");
				}
				preSplashImageFileNames = fixedSizeSplashImageFileNames.toArray(new String[fixedSizeSplashImageFileNames.size()]);
			} else {
				List preSplashImageFileNamesList = Arrays.asList(preSplashImageFileNames);
				for (int num = 0; preSplashImageFileNamesList.contains("1080_2160_" + num + ".png"); num++) {
					midSplashImageFileNames.add("1080_2160_" + num + ".png");
				}
				if (midSplashImageFileNames.size() > 0) {
					if (midSplashImageFileNames.size() > 0) {
						preSplashImageFileNames = midSplashImageFileNames.toArray(new String[midSplashImageFileNames.size()]);
					} else {
						preSplashImageFileNames = null;
					}
				} else

				{
					for (int num = 0; preSplashImageFileNamesList.contains(num + ".png"); num++) {
						nofixedSizeSplashImageFileNames.add(num + ".png");
					}
					if (nofixedSizeSplashImageFileNames.size() > 0) {
						preSplashImageFileNames = nofixedSizeSplashImageFileNames.toArray(new String[nofixedSizeSplashImageFileNames.size()]);
					} else {
						preSplashImageFileNames = null;
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is added, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// On API 28 and later, the layout may extend into a display cutout on the short edges, so
		// the full-screen images reach the screen edges.
		if (Build.VERSION.SDK_INT >= 28) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Phones are locked to portrait and tablets to landscape.
		if (!BaseTool.isPad(this)) {// 不为平板的强制竖屏，平板横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onCreate(savedInstanceState);
		SystemBarSetting.setSystemBar(this, this.findViewById(android.R.id.content), 0);
		mContext = this;

		File dataDir = new File(GmuUtils.getSandBoxPathNoSlash() + "/data/splash");
		// File.list returns null when the directory is missing, in which case preprocessing is
		// skipped and the image count stays 0.
		preSplashImageFileNames = dataDir.list();

		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;
		preProcessSplashFiles();

		// A null array leaves the count at 0, which means no pages and no dots.
		if (preSplashImageFileNames != null) {
			preSplashImageCount = preSplashImageFileNames.length;
		}

		setContentView(ResUtil.getLayout(mContext, "activity_qii_other_guide_page"));

		views = new ArrayList();

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < preSplashImageCount; ++i) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Every image is decoded up front, one bitmap per page.
			iv.setImageBitmap(ImageTool.getPreSplashImageFromDirPlus(this, preSplashImageFileNames[i]));
			views.add(iv);
		}

		viewPager = (ViewPager) findViewById(ResUtil.getID(mContext, "CommonViewPagerVP"));
		// 点击最后一页时进入首页
		if (views.size() >= 1) {
			ImageView imageView = (ImageView) views.get(views.size() - 1);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startHomeActivity();
				}

			});
		}
		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(views);

		// The touch listener watches for the swipe past the last page; the adapter just serves the
		// prebuilt views.
		viewPager.setOnTouchListener(this);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.addOnPageChangeListener(this);

		initBottomDots();
	}

	private void initBottomDots() {
		LinearLayout dotLayout = (LinearLayout) findViewById(ResUtil.getID(mContext, "CommonViewPagerLL"));

		// There is one more slot than images, so index 0 exists even with no images; the null
		// check below then skips it.
		dots = new ImageView[preSplashImageCount + 1];

		for (int i = 0; i < preSplashImageCount; i++) {
			LinearLayout target = (LinearLayout) LayoutInflater.from(this).inflate(ResUtil.getLayout(mContext, "hlgb_presplash_point"), null);
			dots[i] = (ImageView) target.findViewById(ResUtil.getID(mContext, "point"));
			dots[i].setEnabled(true);// 都设为灰色
			dots[i].setOnClickListener(this);
			// onClick reads this index back to find which page to jump to.
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
			dotLayout.addView(target);
		}

		currentIndex = 0;
		if (dots[currentIndex] != null) {
			dots[currentIndex].setEnabled(false);// 设置为白色，即选中状态
		}
	}

	/**
	 * 当前点点击事件
	 */
	@Override
	public void onClick(View v) {
		// Moves the pager as well as the dot. If the pager has already reported the selection
		// through onPageSelected, the second setCurDot returns early because the index already
		// matches.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int positon) {
		setCurDot(positon);
	}

	/**
	 * 设置当前的小点的位置
	 * 
	 * @param positon
	 */
	private void setCurDot(int positon) {
		// 边界
		if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
			return;
		}
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);// 变为灰色

		currentIndex = positon;
	}

	/**
	 * 设置页面当前view
	 * 
	 * @param position
	 */
	private void setCurView(int position) {
		// Positions outside 0 to count-1 are ignored.
		if (position < 0 || position >= preSplashImageCount) {
			return;
		}
		viewPager.setCurrentItem(position);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The event goes to the views first, then the press x is recorded for the swipe test.
		// Every event is reported as consumed.
		super.dispatchTouchEvent(ev);
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) ev.getX();
			break;
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:// 滑动
			// For example, a press at x=600 and a move to x=480 gives 120, which is more than 100,
			// so on the last page it leaves. Returning false lets the pager go on handling the
			// scroll.
			if (lastX - event.getX() > 100 && currentIndex == views.size() - 1) {// 在最后一页继续向左滑动
				startHomeActivity();
			}
			break;
		}
		return false;
	}

	/**
	 * MOVE events arrive many times during one swipe, so this flag stops more than one launch.
	 */
	boolean finished = false;

	public void startHomeActivity() {
		if (!finished) {
			finished = true;
			// A firstPage entry in the main config decides the target, and the extras mark the
			// launch as coming from the guide. If building the extras fails, null extras are
			// passed.
			if (GmuManager.getInstance().getMainGmuConfig().getConfig() != null && GmuManager.getInstance().getMainGmuConfig().getConfig().has("firstPage")) {
				try {
					String firstPage = GmuManager.getInstance().getMainGmuConfig().getConfig().getString("firstPage");
					JSONObject extras = new JSONObject();
					try {
						extras.put("fromGuidePage", true);
					} catch (JSONException e) {
						e.printStackTrace();
						extras = null;
					}
					GmuManager.getInstance().openGmu(this, firstPage, extras, null);
					this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				JSONObject extras = new JSONObject();
				try {
					extras.put("splash_overlay_webview_till_load_finish", true);
					extras.put("fromGuidePage", true);
				} catch (JSONException e) {
					e.printStackTrace();
					extras = null;
				}
				GmuManager.getInstance().openGmu(this, "gmu://main", extras, null);
				this.finish();
			}
		}
	}
}
