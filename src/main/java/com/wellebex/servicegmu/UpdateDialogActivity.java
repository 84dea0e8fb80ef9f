/*
 * Shows an update prompt as its own activity, filled from intent extras written by openDialogPage.
 * The button listeners are taken from the UpdateDialogHelper singleton, which the caller must fill
 * before starting the page. The mode decides the layout and behaviour: mode 2 shows the ignore
 * button and, when ignoreDay is positive, a "don't remind again" checkbox. Mode 3 hides the ignore
 * button, and back presses close the page only in mode 2. Both buttons run their listener and then
 * finish the activity.
 */
package com.wellebex.servicegmu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellebex.gmubase.utils.SharedPreferencesManager;

public class UpdateDialogActivity extends AppCompatActivity {
    private String titleText;
    private String message;
    private String positiveBtnText;
    private String negativeBtnText;
    private int updateMode;//2 可忽略，3 不可忽略
    private int ignoreDay;
    private DialogInterface.OnClickListener mClickListenerNeg;
    private DialogInterface.OnClickListener mClickListenerPos;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate so that the activity opens with no transition animation.
        // The finish override does the same on close.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        Intent intent=getIntent();
        titleText=intent.getStringExtra("title");
        message=intent.getStringExtra("message");
        positiveBtnText=intent.getStringExtra("posText");
        negativeBtnText=intent.getStringExtra("negText");
        // A missing mode becomes -1, which matches neither 2 nor 3: the ignore button keeps its
        // layout text, the checkbox is hidden, and back is ignored. A missing ignoreDay becomes 0.
        updateMode=intent.getIntExtra("mode",-1);
        ignoreDay=intent.getIntExtra("ignoreDay",0);
        setContentView(R.layout.hlsc_normal_dialog);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is 90% of the display width. For example, 1080 px gives 972 px, with the
        // height fitted to the content.
        lp.width = (int) (display.getWidth() * 0.9);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        initView();

    }
    private void initView() {
        // The listeners are read once here. Registrations made after this point do not reach the
        // open page.
        mClickListenerPos=UpdateDialogHelper.getInstance(this).getmClickListenerPos();
        mClickListenerNeg=UpdateDialogHelper.getInstance(this).getmClickListenerNeg();
        final TextView updateTv= (TextView) findViewById(R.id.doUpdate);//更新
        updateTv.setEnabled(true);
        TextView msgTv= (TextView) findViewById(R.id.txt_msg);//信息
        TextView titleTv= (TextView) findViewById(R.id.txt_title);//标题
        TextView ignoreTv= (TextView) findViewById(R.id.ignoreUpdate);//忽略此版本
        final CheckBox cb= (CheckBox) findViewById(R.id.cb_isShow);//若干天内不再提示
        updateTv.setText(positiveBtnText);
        msgTv.setText(message);
        titleTv.setText(titleText);
        // The checkbox appears only in mode 2 with a positive day count, and its label shows that
        // count.
        if(updateMode==2&&ignoreDay>0){
            cb.setText(ignoreDay+"天内不再提示");
        }else {
            cb.setVisibility(View.GONE);
        }
        if(updateMode==3){
            ignoreTv.setVisibility(View.INVISIBLE);
        }else if(updateMode==2){
            ignoreTv.setText(negativeBtnText);
        }
        updateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the work runs, so a second tap cannot run the
                // listener twice before finish takes effect.
                updateTv.setEnabled(false);//防止多次点击
                // Stores the time at which reminders resume, in milliseconds. For example,
                // ignoreDay 3 stores now + 3 × 86400000 = now + 259200000.
                if(updateMode==2&&ignoreDay>0&&cb.isChecked()){
                    //select day
                    SharedPreferencesManager.setPreferenceValue("live_notify_time",System.currentTimeMillis() + 86400000L * ignoreDay);
                }
                if (null != mClickListenerPos) {
                    // Both buttons pass a null dialog and a which value of 1, so a listener cannot
                    // rely on either argument.
                    mClickListenerPos.onClick(null, 1);
                }
                UpdateDialogActivity.this.finish();
            }
        });
        ignoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(updateMode==2&&ignoreDay>0&&cb.isChecked()){
                    //select day
                    SharedPreferencesManager.setPreferenceValue("live_notify_time",System.currentTimeMillis() + 86400000L * ignoreDay);
                }
                if (null != mClickListenerNeg) {
                    mClickListenerNeg.onClick(null, 1);
                }
                UpdateDialogActivity.this.finish();
            }
        });
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so the page can be started from a non-Activity context, such as
     * an application context.
     */
    public static void openDialogPage(Context context,int mode,String title,String message,String posText,String negText,int ignoreDay){
        Intent intent=new Intent(context,UpdateDialogActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("message",message);
        intent.putExtra("posText",posText);
        intent.putExtra("negText",negText);
        intent.putExtra("mode",mode);
        intent.putExtra("ignoreDay",ignoreDay);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    public static void openDialogPage(Context context,int mode,String title,String message,String posText,String negText){
        openDialogPage(context,mode,title,message,posText,negText,0);
    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }
    @Override
    public void onBackPressed() {
        // Outside mode 2 the back press is consumed and does nothing, so mode 3 can only be left
        // through the update button.
        if(updateMode==2){
            super.onBackPressed();
            finish();
        }
    }
}
