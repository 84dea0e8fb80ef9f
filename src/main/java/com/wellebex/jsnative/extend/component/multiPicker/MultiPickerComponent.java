/*
 * A Weex component that shows one to three linked scroll wheels built from a "pickerData" property
 * and reports picks back to the script side. setProperty parses the JSON, builds one ArrayAdapter
 * per column starting at the indices held in location, then creates the WheelViews inside the host
 * layout and wires their change listeners. Moving the first wheel reloads the later columns from
 * nested "values" arrays, and moving the second reloads the third. setSelectedIndex only stores
 * indices for the next pickerData, and getSelectedItem reads live wheel positions, so pickerData
 * must be set before either wheel-reading call.
 */
package com.wellebex.jsnative.extend.component.multiPicker;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.jsnative.R;
import com.wellebex.jsnative.extend.component.multiPicker.widget.OnWheelChangedListener;
import com.wellebex.jsnative.extend.component.multiPicker.widget.WheelView;
import com.wellebex.jsnative.extend.component.multiPicker.widget.adapters.ArrayAdapter;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.dom.WXStyle;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.ui.view.GmuLinearLayout;
import org.apache.weex.utils.WXDeviceUtils;
import org.apache.weex.utils.WXUtils;

/**
 * Weex component whose host view is a horizontal row of up to three WheelViews, with column
 * contents kept in sync with the selection in earlier columns.
 */
public class MultiPickerComponent extends WXComponent {
    /**
     * Wheels for columns one, two and three, recreated each time pickerData is set.
     */
    private WheelView WheelView_1;
    private WheelView WheelView_2;
    private WheelView WheelView_3;
    /**
     * Adapters for columns one, two and three, despite the time-like names.
     */
    private ArrayAdapter hourAdapter;
    private ArrayAdapter minuteAdapter;
    private ArrayAdapter secondsAdapter;
    /**
     * Data array used only in one-column mode.
     */
    private JSONArray multipicker1;
    /**
     * Label arrays currently shown in columns two and three, re-derived from jsonarray whenever an
     * earlier column moves.
     */
    private JSONArray multipicker2;
    private JSONArray multipicker3;
    /**
     * Full top-level "data" array in two- and three-column mode, kept so the listeners can look up
     * nested values later.
     */
    private JSONArray jsonarray;
    /**
     * Starting index per column, applied when wheels are built; written by setSelectedIndex.
     */
    private int[] location = new int[]{0, 0, 0};
    /**
     * Column count parsed from "columns"; it decides which wheels are visible and how many indices
     * getSelectedItem returns.
     */
    private int multinum = 1;
    /**
     * Captured in initComponentHostView and needed by setProperty, which builds adapters and
     * wheels with it.
     */
    protected Context mcontext;
    protected GmuLinearLayout mContent;
    // Set when a column is reset to 0 by a parent column change, so its own change event is skipped once
    private Boolean changeEvent_1 = false;
    /**
     * Raised when the third wheel is forced back to 0 by a change in column one or two; the third
     * wheel's listener clears it along with changeEvent_1.
     */
    private Boolean changeEvent_2 = false;

    public MultiPickerComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected android.view.View initComponentHostView(@NonNull Context context) {
        // Stored here because wheels and adapters are only created later, when pickerData arrives.
        this.mcontext = context;
        mContent = new GmuLinearLayout(context);
        mContent.setId(ResUtil.generateId());

        return (View) mContent;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // Only pickerData is handled here; every key, including this one, still reaches
        // super.setProperty at the end.
        if ("pickerData".equals(key)) {
            JSONObject paramobject = null;
            // The value may come as a JSON string or an already parsed JSONObject; any other type
            // leaves paramobject null, so no data is parsed but the wheels below are still rebuilt
            // from the current adapters.
            if (param instanceof String) {
                paramobject = WXUtils.getJSONObject((String) param);
            } else if (param instanceof JSONObject) {
                paramobject = (JSONObject) param;
            }
            if (paramobject != null) {

                // "columns" is read as a string and parsed, so a missing or non-numeric value
                // throws NumberFormatException; values other than 1, 2 or 3 build no adapters
                // here.
                multinum = Integer.parseInt(paramobject.getString("columns"));
                if (multinum == 1) {
                    // One-column layout: data is an array of objects, and each object's "key"
                    // becomes a row label.
                    multipicker1 = paramobject.getJSONArray("data");
                    if (multipicker1 != null) {
                        String[] multi1 = new String[multipicker1.size()];
                        for (int i = 0; i < multipicker1.size(); i++) {
                            // A null entry leaves its slot in the label array null.
                            if (multipicker1.getJSONObject(i) != null) {
                                multi1[i] = multipicker1.getJSONObject(i).getString("key");
                            }
                        }
                        hourAdapter = new ArrayAdapter(mcontext,
                                multi1, location[0]);
                    } else {
                        // Missing data still gets a one-row adapter with an empty label, so the
                        // wheel has something to show.
                        String[] multi1 = new String[]{""};
                        hourAdapter = new ArrayAdapter(mcontext,
                                multi1, location[0]);
                    }
                    setTextSize(hourAdapter);
                    hourAdapter.setTextColor(Color.parseColor("#c64a79"));
                } else if (multinum == 2) {
                    // Two-column layout: data[i].key labels column one and data[i].values holds
                    // plain strings for column two. Example: data [{key:"A",values:["a1","a2"]}]
                    // shows "A" in column one and "a1","a2" in column two.
                    jsonarray = paramobject.getJSONArray("data");
                    if (jsonarray != null) {
                        String[] multi1 = new String[jsonarray.size()];
                        for (int i = 0; i < jsonarray.size(); i++) {
                            if (jsonarray.getJSONObject(i) != null) {
                                multi1[i] = jsonarray.getJSONObject(i).getString("key");
                            }
                        }
                        hourAdapter = new ArrayAdapter(mcontext, multi1, location[0]);
                    } else {
                        String[] multi1 = new String[]{""};
                        hourAdapter = new ArrayAdapter(mcontext, multi1, location[0]);
                    }
                    setTextSize(hourAdapter);
                    hourAdapter.setTextColor(Color.parseColor("#c64a79"));
                    // Column two is taken from the entry at location[0], so the stored first index
                    // must be a valid position in data.
                    if (jsonarray != null && jsonarray.getJSONObject(location[0]) != null) {
                        multipicker2 = jsonarray.getJSONObject(location[0]).getJSONArray("values");
                    }
                    if (multipicker2 != null) {
                        String[] multi2 = new String[multipicker2.size()];
                        for (int i = 0; i < multipicker2.size(); i++) {
                            multi2[i] = multipicker2.getString(i);
                        }
                        minuteAdapter = new ArrayAdapter(mcontext, multi2, location[1]);
                    } else {
                        String[] multi2 = new String[]{""};
                        minuteAdapter = new ArrayAdapter(mcontext, multi2, location[1]);
                    }
                    setTextSize(minuteAdapter);
                    minuteAdapter.setTextColor(Color.parseColor("#c64a79"));

                } else if (multinum == 3) {
                    // Three-column layout: data[i].key labels column one, data[i].values[j].key
                    // labels column two, and data[i].values[j].values holds plain strings for
                    // column three.
                    jsonarray = paramobject.getJSONArray("data");
                    if (jsonarray != null) {
                        String[] multi1 = new String[jsonarray.size()];
                        for (int i = 0; i < jsonarray.size(); i++) {
                            if (jsonarray.getJSONObject(i) != null) {
                                multi1[i] = jsonarray.getJSONObject(i).getString("key");
                            }
                        }
                        hourAdapter = new ArrayAdapter(mcontext, multi1, location[0]);
                    } else {
                        String[] multi1 = new String[]{""};
                        hourAdapter = new ArrayAdapter(mcontext, multi1, location[0]);
                    }
                    setTextSize(hourAdapter);
                    hourAdapter.setTextColor(Color.parseColor("#c64a79"));

                    if (jsonarray != null && jsonarray.getJSONObject(location[0]) != null) {
                        multipicker2 = jsonarray.getJSONObject(location[0]).getJSONArray("values");
                    }
                    if (multipicker2 != null) {
                        String[] multi2 = new String[multipicker2.size()];
                        for (int i = 0; i < multipicker2.size(); i++) {
                            // In this layout column-two entries are objects, so their "key" is
                            // shown rather than the entry itself.
                            if (multipicker2.getJSONObject(i) != null) {
                                multi2[i] = multipicker2.getJSONObject(i).getString("key");
                            }
                        }
                        minuteAdapter = new ArrayAdapter(mcontext, multi2, location[1]);
                    } else {
                        String[] multi2 = new String[]{""};
                        minuteAdapter = new ArrayAdapter(mcontext, multi2, location[1]);
                    }
                    setTextSize(minuteAdapter);
                    minuteAdapter.setTextColor(Color.parseColor("#c64a79"));
                    // Each level of the nested path is checked before reading column three from
                    // the entry picked by location[0] and location[1].
                    if (jsonarray != null && jsonarray.getJSONObject(location[0]) != null && jsonarray.getJSONObject(location[0]).getJSONArray("values") != null && jsonarray.getJSONObject(location[0]).getJSONArray("values").getJSONObject(location[1]) != null) {
                        multipicker3 = jsonarray.getJSONObject(location[0]).getJSONArray("values").getJSONObject(location[1]).getJSONArray("values");
                    }
                    if (multipicker3 != null) {
                        String[] multi3 = new String[multipicker3.size()];
                        for (int i = 0; i < multipicker3.size(); i++) {
                            multi3[i] = multipicker3.getString(i);
                        }
                        secondsAdapter = new ArrayAdapter(mcontext, multi3, location[2]);
                    } else {
                        String[] multi3 = new String[]{""};
                        secondsAdapter = new ArrayAdapter(mcontext, multi3, location[2]);
                    }
                    setTextSize(secondsAdapter);
                    secondsAdapter.setTextColor(Color.parseColor("#c64a79"));

                }
            }
            // Weight 1 on every wheel makes the visible ones share the row width equally.
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1F);
            mLayoutParams.gravity = Gravity.CENTER;
            // Fresh wheels are created on every pickerData update, so earlier listeners and
            // positions are dropped; the starting positions come only from location.
            WheelView_1 = new WheelView(mcontext);
            WheelView_2 = new WheelView(mcontext);
            WheelView_3 = new WheelView(mcontext);
            WheelView_1.setLayoutParams(mLayoutParams);
            WheelView_2.setLayoutParams(mLayoutParams);
            WheelView_3.setLayoutParams(mLayoutParams);
            WheelView_1.setVisibleItems(3);
            WheelView_2.setVisibleItems(3);
            WheelView_3.setVisibleItems(3);
            // GONE wheels take no space, so the weight goes to the visible columns.
            if (multinum == 1) {
                WheelView_1.setVisibility(View.VISIBLE);
                WheelView_2.setVisibility(View.GONE);
                WheelView_3.setVisibility(View.GONE);
            }
            if (multinum == 2) {
                WheelView_1.setVisibility(View.VISIBLE);
                WheelView_2.setVisibility(View.VISIBLE);
                WheelView_3.setVisibility(View.GONE);
            }
            if (multinum >= 3) {
                WheelView_1.setVisibility(View.VISIBLE);
                WheelView_2.setVisibility(View.VISIBLE);
                WheelView_3.setVisibility(View.VISIBLE);
            }

            WheelView_1.setViewAdapter(hourAdapter);
            WheelView_2.setViewAdapter(minuteAdapter);
            WheelView_3.setViewAdapter(secondsAdapter);

            // Applies the stored starting indices, e.g. from an earlier setSelectedIndex call.
            WheelView_1.setCurrentItem(location[0]);
            WheelView_2.setCurrentItem(location[1]);
            WheelView_3.setCurrentItem(location[2]);


            // Earlier wheels are removed first so repeated pickerData updates do not stack extra
            // columns.
            mContent.removeAllViews();
            mContent.addView(WheelView_1);
            mContent.addView(WheelView_2);
            mContent.addView(WheelView_3);

            // Column-one listener: resets and reloads the later columns, then reports column one's
            // new index.
            WheelView_1.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Cleared so that a failed lookup below yields an empty column instead of the
                    // previous one's values.
                    multipicker2 = null;
                    multipicker3 = null;
                    if (multinum == 2) {
                        // The flag is raised only when the second wheel is off 0, marking the
                        // reset that follows as programmatic so the second wheel's listener skips
                        // its own selectedChange event once.
                        if (WheelView_2.getCurrentItem() != 0) changeEvent_1 = true;
                        // Reset before the new list is attached, so index 0 is valid however short
                        // the new list is.
                        WheelView_2.setCurrentItem(0);
                        // Uses the first wheel's new position to pick the matching "values" array.
                        if (jsonarray != null && jsonarray.getJSONObject(WheelView_1.getCurrentItem()) != null) {
                            multipicker2 = jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values");
                        }
                        if (multipicker2 != null) {
                            String[] multi2 = new String[multipicker2.size()];
                            for (int i = 0; i < multipicker2.size(); i++) {
                                multi2[i] = multipicker2.getString(i);
                            }

                            minuteAdapter = new ArrayAdapter(mcontext, multi2, 0);
                        } else {
                            String[] multi2 = new String[]{""};
                            minuteAdapter = new ArrayAdapter(mcontext, multi2, 0);

                        }
                        setTextSize(minuteAdapter);
                        minuteAdapter.setTextColor(Color.parseColor("#c64a79"));
                        WheelView_2.setViewAdapter(minuteAdapter);

                    }
                    // Three columns: both later wheels return to 0, column two is rebuilt from the
                    // selected entry's values[].key, and column three from that entry's
                    // values[0].values. Example: moving to index 1 where data[1].values is
                    // [{key:"x",values:["p","q"]}] shows "x" in column two and "p","q" in column
                    // three.
                    if (multinum >= 3) {
                        if (WheelView_2.getCurrentItem() != 0) changeEvent_1 = true;
                        if (WheelView_3.getCurrentItem() != 0) changeEvent_2 = true;
                        WheelView_2.setCurrentItem(0);
                        WheelView_3.setCurrentItem(0);
                        if (jsonarray != null && jsonarray.getJSONObject(WheelView_1.getCurrentItem()) != null) {
                            multipicker2 = jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values");
                        }
                        if (multipicker2 != null) {
                            String[] multi2 = new String[multipicker2.size()];
                            for (int i = 0; i < multipicker2.size(); i++) {
                                multi2[i] = multipicker2.getJSONObject(i).getString("key");
                            }

                            minuteAdapter = new ArrayAdapter(mcontext, multi2, 0);
                        } else {
                            String[] multi2 = new String[]{""};
                            minuteAdapter = new ArrayAdapter(mcontext, multi2, 0);

                        }
                        setTextSize(minuteAdapter);
                        minuteAdapter.setTextColor(Color.parseColor("#c64a79"));
                        // The isEmpty check guards the values[0] lookup, since column two was just
                        // reset to its first entry.
                        if (jsonarray != null && jsonarray.getJSONObject(WheelView_1.getCurrentItem()) != null && jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values") != null && !jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values").isEmpty() && jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values").getJSONObject(0) != null) {
                            multipicker3 = jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values").getJSONObject(0).getJSONArray("values");
                        }
                        if (multipicker3 != null) {
                            String[] multi3 = new String[multipicker3.size()];
                            for (int i = 0; i < multipicker3.size(); i++) {
                                multi3[i] = multipicker3.getString(i);
                            }
                            secondsAdapter = new ArrayAdapter(mcontext, multi3, 0);
                        } else {
                            String[] multi3 = new String[]{""};
                            secondsAdapter = new ArrayAdapter(mcontext, multi3, 0);

                        }
                        setTextSize(secondsAdapter);
                        secondsAdapter.setTextColor(Color.parseColor("#c64a79"));

                        WheelView_2.setViewAdapter(minuteAdapter);
                        WheelView_3.setViewAdapter(secondsAdapter);
                    }
                    // Fired after the later columns are reloaded, carrying column one's new index.
                    Map<String, Object> params = new HashMap<>();
                    params.put("column", "one");
                    params.put("index", WheelView_1.getCurrentItem());
                    MultiPickerComponent.this.fireEvent("selectedChange", params);
                }
            });

            // Column-two listener: reports its own change unless it was caused by a column-one
            // reset, then reloads column three.
            WheelView_2.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Cleared so that a failed lookup below leaves column three empty instead of
                    // stale.
                    multipicker3 = null;
                    // A pending flag means this change came from the column-one reset; the event
                    // is skipped and the flag is consumed.
                    if (!changeEvent_1) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("column", "two");
                        params.put("index", WheelView_2.getCurrentItem());
                        MultiPickerComponent.this.fireEvent("selectedChange", params);
                    } else changeEvent_1 = false;
                    if (multinum >= 3) {
                        // Same rule as in column one: the flag is raised only if the third wheel
                        // will actually move back to 0.
                        if (WheelView_3.getCurrentItem() != 0) changeEvent_2 = true;
                        WheelView_3.setCurrentItem(0);
                        // Column three comes from data[first index].values[second index].values,
                        // so both wheels' current positions must be valid in the nested arrays.
                        if (jsonarray != null && jsonarray.getJSONObject(WheelView_1.getCurrentItem()) != null && jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values") != null && !jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values").isEmpty() && jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values").getJSONObject(WheelView_2.getCurrentItem()) != null) {
                            multipicker3 = jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values").getJSONObject(WheelView_2.getCurrentItem()).getJSONArray("values");
                        }
                        if (multipicker3 != null) {
                            String[] multi3 = new String[multipicker3.size()];
                            for (int i = 0; i < multipicker3.size(); i++) {
                                multi3[i] = multipicker3.getString(i);
                            }
                            secondsAdapter = new ArrayAdapter(mcontext, multi3, 0);
                        } else {
                            String[] multi3 = new String[]{""};
                            secondsAdapter = new ArrayAdapter(mcontext, multi3, 0);
                        }
                        setTextSize(secondsAdapter);
                        secondsAdapter.setTextColor(Color.parseColor("#c64a79"));

                        WheelView_3.setViewAdapter(secondsAdapter);
                    }
                }
            });
            // Column-three listener: no later column depends on it, so it only reports changes.
            WheelView_3.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Either flag means the move was a reset from an earlier column; both flags
                    // are then cleared and no event is sent.
                    if (!changeEvent_1 && !changeEvent_2) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("column", "three");
                        params.put("index", WheelView_3.getCurrentItem());
                        MultiPickerComponent.this.fireEvent("selectedChange", params);
                    } else {
                        changeEvent_1 = false;
                        changeEvent_2 = false;
                    }
                }
            });

        }
        // Passes every key, including pickerData, to the base class and returns its result.
        return super.setProperty(key, param);
    }

    /**
     * Reports the current index of each visible wheel as strings, e.g. ["2","0","1"] in
     * three-column mode; a multinum below 1 yields an empty array. The callback receives the array
     * in one call.
     */
    @JSMethod(uiThread = false)
    public void getSelectedItem(JSCallback callback) {
        JSONArray selectedIndices = new JSONArray();
        if (multinum == 1) {
            selectedIndices.add("" + WheelView_1.getCurrentItem());
        }
        if (multinum == 2) {
            selectedIndices.add("" + WheelView_1.getCurrentItem());
            selectedIndices.add("" + WheelView_2.getCurrentItem());
        }
        if (multinum >= 3) {
            selectedIndices.add("" + WheelView_1.getCurrentItem());
            selectedIndices.add("" + WheelView_2.getCurrentItem());
            selectedIndices.add("" + WheelView_3.getCurrentItem());
        }
        callback.invoke(selectedIndices);
    }

    @JSMethod(uiThread = false)
    public void setSelectedIndex(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.size() == 1) {
            // Entries are parsed through toString, so either numbers or numeric strings work; a
            // non-numeric entry throws NumberFormatException.
            location[0] = Integer.parseInt(jsonArray.get(0).toString());
        } else if (jsonArray != null && jsonArray.size() == 2) {
            location[0] = Integer.parseInt(jsonArray.get(0).toString());
            location[1] = Integer.parseInt(jsonArray.get(1).toString());
        } else if (jsonArray != null && jsonArray.size() == 3) {
            location[0] = Integer.parseInt(jsonArray.get(0).toString());
            location[1] = Integer.parseInt(jsonArray.get(1).toString());
            location[2] = Integer.parseInt(jsonArray.get(2).toString());
        }

    }

    /**
     * On auto-resize devices with the folding-screen flag set, the font size comes from the
     * component's styles at a 750 design width; otherwise it comes from the wheeltextsize
     * dimension resource.
     */
    private void setTextSize(ArrayAdapter adapter){
        if (WXDeviceUtils.isAutoResize(mcontext) && WXSDKInstance.isFlodingScreenOpen)
            adapter.setTextSize(WXStyle.getFontSize(getStyles(), 750));
        else
            adapter.setTextSize(mcontext.getResources().getDimension(R.dimen.wheeltextsize));
    }
}
