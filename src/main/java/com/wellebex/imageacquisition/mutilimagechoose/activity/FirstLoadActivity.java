/*
 * Entry screen of the picker: the base grid with no album filter, so it lists every photo, plus an
 * album button. That button lists albums from the media store and opens AlbumActivity for the
 * chosen one, forwarding this activity's extras. When the album screen completes with RESULT_OK
 * this screen finishes too, so both close together. Selections made here report to this class's
 * own static listener, while those made in an album report to AlbumActivity's listener.
 */
package com.wellebex.imageacquisition.mutilimagechoose.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选图首页：手机中的全部照片，可直接选择；“相册”按钮列出各相册，选中后用 AlbumActivity 打开该相册
 */
public class FirstLoadActivity extends AlbumBaseActivity {
    private static final int REQUEST_ALBUM = 1;

    public interface AlbumInterface {
        void onReceivedSelectedPhotos();

        void onReceivedPickPhotos(boolean isOriginal);
    }

    private static AlbumInterface listener;

    public static void setListener(AlbumInterface albumInterface) {
        listener = albumInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button albums = new Button(this);
        albums.setText("相册");
        albums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlbums();
            }
        });
        // Must follow super.onCreate, which creates header; index 1 places the button between back
        // and the title.
        header.addView(albums, 1);
    }

    private void showAlbums() {
        // LinkedHashMap keeps first-seen order, so with the newest-first query albums appear in
        // order of their most recent photo, each only once.
        final Map<String, String> buckets = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    if (!buckets.containsKey(cursor.getString(0))) {
                        buckets.put(cursor.getString(0), cursor.getString(1));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Built from the same map as the dialog labels, so the tapped index matches the right
        // album id.
        final List<String> ids = new ArrayList<>(buckets.keySet());
        new AlertDialog.Builder(this)
                .setTitle("相册")
                .setItems(buckets.values().toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(FirstLoadActivity.this, AlbumActivity.class);
                        // Copies maxCount and sizeTypeList so the album screen applies the same
                        // limits.
                        intent.putExtras(getIntent());
                        intent.putExtra(EXTRA_BUCKET_ID, ids.get(which));
                        startActivityForResult(intent, REQUEST_ALBUM);
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the album screen leaves RESULT_CANCELED, which keeps this screen open.
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK) {
            finish();
        }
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
