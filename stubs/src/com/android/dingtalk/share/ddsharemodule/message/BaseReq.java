package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

/**
 * Stand-in for the DingTalk share SDK (not served): a request to the DingTalk client.
 */
public abstract class BaseReq {
    public static final String KEY_TRANSACTION = "_dd_transaction";
    public static final String KEY_APP_ID = "_dd_app_id";
    public static final String KEY_CALLER_PACKAGE = "_dd_caller_package";

    public String mTransaction;

    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt("_dd_command_type", getType());
        bundle.putString(KEY_TRANSACTION, mTransaction);
    }

    public void fromBundle(Bundle bundle) {
        mTransaction = bundle.getString(KEY_TRANSACTION);
    }
}
