/*
 * A base for modal dialogs built from one fixed style and layout. The constructor sizes the window
 * to wrap its content, centres it, then calls the subclass's initViews hook. When the context is
 * not an Activity, it switches the window to a system alert type so the dialog can show without
 * one.
 */
package com.wellebex.webgmu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义模态对话框
 */
public abstract class CustomDialog extends Dialog {
  /**
   * Kept only so createDialog can decide whether the window needs the system alert type.
   */
  private Context context;

  public CustomDialog(Context context) {
    super(context, R.style.hlwg_CustomDialog);
    this.context = context;
    // 将自定义dialog布局设置进去
    this.setContentView(R.layout.hlwg_custom_dialog);
    // This runs inside the base constructor, so a subclass's field initializers and constructor
    // body have not yet run when initViews is called.
    createDialog();
  }

  /**
   * 创建dialog
   */
  public void createDialog() {
    Window mWindow = getWindow();
    WindowManager.LayoutParams lp = mWindow.getAttributes();
    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

    lp.gravity = Gravity.CENTER;
    mWindow.setAttributes(lp);

    /**
     * 初始化控件
     */
    initViews();

    /**
     * dialog的非activity处理
     */
    if (!(context instanceof Activity)) {
      getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
    }
  }

  /**
   * 初始化控件显示与控件事件绑定
   */
  public abstract void initViews();

  /**
   * Dialog消失
   */
  public CustomDialog closeDialog() {
    dismiss();
    // Returns this so a caller can chain further calls after dismissing.
    return this;
  }
}
