package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

/**
 * Stand-in for the DingTalk share SDK (not served): the client's answer; mErrCode 0 is success,
 * -2 user cancel, other negative codes failures.
 */
public abstract class BaseResp {
    public static final String KEY_ERR_CODE = "_dd_errcode";
    public static final String KEY_ERR_STR = "_dd_errstr";

    public int mErrCode;
    public String mErrStr;
    public String mTransaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_ERR_CODE, mErrCode);
        bundle.putString(KEY_ERR_STR, mErrStr);
        bundle.putString(BaseReq.KEY_TRANSACTION, mTransaction);
    }

    public void fromBundle(Bundle bundle) {
        mErrCode = bundle.getInt(KEY_ERR_CODE);
        mErrStr = bundle.getString(KEY_ERR_STR);
        mTransaction = bundle.getString(BaseReq.KEY_TRANSACTION);
    }
}
