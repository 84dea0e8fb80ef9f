// Stand-in for ijkplayer's IjkTimedText (not served): a subtitle line.
package org.apache.weex.ui.view.video;

public final class IjkTimedText {
    private final String mText;

    public IjkTimedText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
