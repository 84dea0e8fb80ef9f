// Stand-in for the Weex SDK (org.apache.weex, not served): what a page's script error reports.
package org.apache.weex.common;

public class WXJSExceptionInfo {
    private final String mInstanceId;
    private final String mBundleUrl;
    private final String mErrCode;
    private final String mFunction;
    private final String mException;

    public WXJSExceptionInfo(String instanceId, String bundleUrl, String errCode, String function, String exception) {
        mInstanceId = instanceId;
        mBundleUrl = bundleUrl;
        mErrCode = errCode;
        mFunction = function;
        mException = exception;
    }

    @Override
    public String toString() {
        // Only toString reads these fields here, while the Weex SDK's class also has a getter for
        // each.
        return "WXJSExceptionInfo{instanceId='" + mInstanceId + "', bundleUrl='" + mBundleUrl + "', errCode='"
                + mErrCode + "', function='" + mFunction + "', exception='" + mException + "'}";
    }
}
