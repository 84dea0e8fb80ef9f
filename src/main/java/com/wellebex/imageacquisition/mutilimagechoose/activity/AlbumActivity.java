/*
 * Routes the base grid's completion to a static listener that must be registered before launch.
 * Without a listener nothing is notified, though the base class still stores the selection and
 * finishes.
 */
package com.wellebex.imageacquisition.mutilimagechoose.activity;

/**
 * 某个相册（extra "bucketId"）的照片网格，由 FirstLoadActivity 打开
 */
public class AlbumActivity extends AlbumBaseActivity {

    public interface AlbumInterface {
        void onReceivedSelectedPhotos();

        void onReceivedPickPhotos(boolean isOriginal);
    }

    private static AlbumInterface listener;

    public static void setListener(AlbumInterface albumInterface) {
        listener = albumInterface;
    }

    @Override
    protected void deliver(boolean pick, boolean isOriginal) {
        if (listener == null) {
            return;
        }
        if (pick) {
            listener.onReceivedPickPhotos(isOriginal);
        } else {
            listener.onReceivedSelectedPhotos();
        }
    }
}
