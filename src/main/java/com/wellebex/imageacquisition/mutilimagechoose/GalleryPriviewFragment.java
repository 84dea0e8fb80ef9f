/*
 * Shows a swipeable preview of the images passed in the page's "imageparams" input.
 * onCreateContentView inflates the layout and starts a background thread. That thread reads the
 * title, the starting index, a de-duplicated button list and the image entries, turning each entry
 * into an ImageTypeBean. It then posts the list to fileDownloadHandler, which builds the adapter
 * and configures the pager. The page-change listener attached there restores a page's remembered
 * zoom when that page is selected. currentposition and btnList are filled by the thread before the
 * message is sent and read by the handler afterwards.
 */
package com.wellebex.imageacquisition.mutilimagechoose;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;
import com.wellebex.imageacquisition.mutilimagechoose.adapter.MyPriviewPageAdapter;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageTypeBean;
import com.wellebex.imageacquisition.mutilimagechoose.view.ViewPagerFixed;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryPriviewFragment extends PageBaseFragment {

    private ViewPagerFixed pager;
    private List<ImageTypeBean> list = new ArrayList();
    private List<String> btnList = new ArrayList<>();
    private MyPriviewPageAdapter adapter;
    private int currentposition = 0;
    /**
     * Message code the handler checks to recognise the finished image list.
     */
    private int IMAGEADDFINISH = 1;
    private JSONArray buttons = null;

    @Override
    protected void onInitPage() {

    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment. The pager is therefore configured on that thread rather than on the
     * parsing thread.
     */
    private Handler fileDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == IMAGEADDFINISH) {
                // msg.obj is the same list the thread filled, so this assignment leaves the
                // reference unchanged.
                list = (List<ImageTypeBean>) msg.obj;
                adapter = new MyPriviewPageAdapter(HybridCore
                        .getInstance()
                        .getPageManager().getCurrentActivity(), list, btnList);
                pager.setAdapter(adapter);
                pager.setPageMargin(HybridCore.getInstance().getPageManager().getCurrentActivity().getResources().getDimensionPixelOffset(R.dimen.hlig_ui_10_dip));
                // Keeps up to three pages on each side of the current one alive instead of the
                // default one.
                pager.setOffscreenPageLimit(3);
                pager.setCurrentItem(currentposition);
                // Added after setCurrentItem, so selecting the starting page does not trigger the
                // scale restore.
                pager.addOnPageChangeListener(pageChangeListener);
            }
        }
    };


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            // Nothing happens before the handler has set the adapter.
            if (adapter != null)
            {
                // restore the remembered scale of the selected page if it differs from the current one
                if (position >= 0 && adapter.findViewFromPosition(position) != null && adapter.findViewScaleFromPosition(position) != null
                        && adapter.findViewScaleFromPosition(position) != ((SubsamplingScaleImageView) adapter.findViewFromPosition(position)).getScale())
                {
                    // The center is given in source coordinates, so (0,0) is the image's top-left
                    // corner.
                    PointF sRequestedCenter = new PointF(0, 0);
                    SubsamplingScaleImageView subsamplingScaleImageView = (SubsamplingScaleImageView) adapter.findViewFromPosition(position);
                    subsamplingScaleImageView.setScaleAndCenter(adapter.findViewScaleFromPosition(position), sRequestedCenter);
                }
            }
        }
    };

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        View view = View.inflate(getActivity(), R.layout.hlig_gallerypriview, null);
        pager = (ViewPagerFixed) view.findViewById(R.id.gallery01);
        final JSONObject imageparams = mInputParam.optJSONObject("imageparams");
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Without "imageparams" the thread ends at once, no message is sent and the pager
                // never gets an adapter.
                if (imageparams != null) {
                    String title = imageparams.optString("title");
                    if (!TextUtils.isEmpty(title)) {
                        getHeader().setTitle(title);
                    }
                    // optInt yields 0 when "selectedIndex" is missing or not a number, so the
                    // preview then opens on the first image.
                    currentposition = imageparams.optInt("selectedIndex");
                    try {
                        if (imageparams.has("buttons")) {
                            if (imageparams.getJSONArray("buttons").length() > 0) {
                                buttons = imageparams.getJSONArray("buttons");
                                if (buttons != null) {
                                    for (int i = 0; i < buttons.length(); i++) {
                                        // Buttons are compared by their string form, so repeated
                                        // entries are kept once, in first-seen order.
                                        if (!btnList.contains(buttons.get(i).toString())) {
                                            btnList.add(buttons.get(i).toString());
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // getJSONArray throws when "images" is missing or is not an array. The
                        // catch below swallows that, so no message is sent and the pager stays
                        // empty.
                        JSONArray jsonArray = imageparams.getJSONArray("images");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String url = jsonArray.get(i).toString();
                                // Empty entries are skipped, so list can be shorter than the input
                                // array, and selectedIndex then indexes the shortened list.
                                if (!TextUtils.isEmpty(url)) {
                                    ImageTypeBean imageTypeBean = new ImageTypeBean();
                                    if (url.startsWith("LightResource")) {
                                        imageTypeBean.setUrl(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "commonFile/" + url.substring(url.indexOf("//") + 1));
                                        list.add(imageTypeBean);
                                    } else if (url.endsWith(".gif")) {
                                        imageTypeBean.setUrl(url);
                                        list.add(imageTypeBean);
                                    } else if (url.startsWith("base64://")) {
                                        imageTypeBean.setUrl(ImageUtils.base64ToBitmap(url.replace("base64://", "")));
                                        list.add(imageTypeBean);
                                    } else {
                                        imageTypeBean.setUrl(url);
                                        list.add(imageTypeBean);
                                    }
                                }
                            }
                            Message message = Message.obtain();
                            message.what = IMAGEADDFINISH;
                            message.obj = list;
                            fileDownloadHandler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
