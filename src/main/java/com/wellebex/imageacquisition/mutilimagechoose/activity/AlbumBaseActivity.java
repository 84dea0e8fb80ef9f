/*
 * Builds a four-column photo grid in code from a media store query, tracks a capped selection, and
 * on "完成" copies the selection into Bimp.tempSelectBitmap before asking the subclass to notify its
 * listener. images holds every existing file newest first; selected holds the same ImageBean
 * objects in tap order, and each bean's selected flag must stay in step with membership in that
 * list. onCreate reads the extras, loads the images, then builds the views, and subclasses may add
 * buttons to header once super.onCreate has returned.
 */
package com.wellebex.imageacquisition.mutilimagechoose.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.imageacquisition.mutilimagechoose.Bimp;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册照片网格：从媒体库读取照片（extra "bucketId" 限定某个相册），最多选 maxCount 张，
 * sizeTypeList 同时含 original 和 compressed 时显示“原图”选项。点“完成”后把选中的照片放入
 * Bimp.tempSelectBitmap，由子类通知监听，然后关闭。
 */
abstract class AlbumBaseActivity extends Activity {
    /**
     * Absent for the all-photos screen, in which case loadImages applies no album filter.
     */
    static final String EXTRA_BUCKET_ID = "bucketId";

    /**
     * Filled once in onCreate before the adapter is attached, so the adapter reads a complete
     * list.
     */
    protected final List<ImageBean> images = new ArrayList<>();
    protected final List<ImageBean> selected = new ArrayList<>();
    /**
     * From extra "maxCount", default 9; zero or negative values also fall back to 9.
     */
    protected int maxCount;
    /**
     * Null when the caller passed no list; that choice also decides the delivery mode in complete.
     */
    protected ArrayList<String> sizeTypeList;
    protected LinearLayout header;
    protected GridView grid;
    protected Button okButton;
    protected CheckBox originBox;

    /** 通知监听：pick 为 true 时按 picker 方式（是否原图），否则为多图 base64 方式 */
    protected abstract void deliver(boolean pick, boolean isOriginal);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra("maxCount", 9);
        if (maxCount <= 0) {
            maxCount = 9;
        }
        sizeTypeList = getIntent().getStringArrayListExtra("sizeTypeList");
        loadImages(getIntent().getStringExtra(EXTRA_BUCKET_ID));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        header.addView(back);
        TextView title = new TextView(this);
        title.setText("相册");
        title.setGravity(Gravity.CENTER);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        okButton = new Button(this);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });
        header.addView(okButton);
        root.addView(header);

        grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setAdapter(new GridAdapter());
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        originBox = new CheckBox(this);
        originBox.setText("原图");
        boolean both = sizeTypeList != null && sizeTypeList.contains("original") && sizeTypeList.contains("compressed");
        originBox.setVisibility(both ? View.VISIBLE : View.GONE);
        // Pre-checked only when "original" alone is allowed, so an original-only request reports
        // isOriginal true without showing the box.
        originBox.setChecked(sizeTypeList != null && sizeTypeList.contains("original") && !sizeTypeList.contains("compressed"));
        root.addView(originBox);
        setContentView(root);
        // Called last because okButton must exist before its label and enabled state can be set.
        updateOkButton();
    }

    private void loadImages(String bucketId) {
        // A null bucketId passes a null selection and arguments, returning every image on external
        // storage.
        String selection = bucketId == null ? null : MediaStore.Images.Media.BUCKET_ID + "=?";
        String[] args = bucketId == null ? null : new String[]{bucketId};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String data = cursor.getString(dataIndex);
                // Skips rows whose file is gone or whose DATA is null, so stale media store
                // entries never reach the grid.
                if (data != null && new File(data).exists()) {
                    images.add(new ImageBean(cursor.getString(idIndex), Uri.fromFile(new File(data)).toString()));
                }
            }
        } finally {
            cursor.close();
        }
    }

    /** 点选或取消一张照片；超出 maxCount 时提示 */
    protected void toggle(int position) {
        ImageBean bean = images.get(position);
        if (bean.isSelected()) {
            bean.setSelected(false);
            selected.remove(bean);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            bean.setSelected(true);
            selected.add(bean);
        }
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        updateOkButton();
    }

    private void updateOkButton() {
        // Example: 3 of 9 selected shows "完成(3/9)"; the button is disabled while nothing is
        // selected.
        okButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
        okButton.setEnabled(!selected.isEmpty());
    }

    protected void complete() {
        // A new list, so later changes to selected do not alter what was handed over.
        Bimp.tempSelectBitmap = new ArrayList<>(selected);
        // pick is true whenever sizeTypeList was supplied, even if it is empty.
        deliver(sizeTypeList != null, originBox.isChecked());
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Finds the largest power-of-two sample that keeps both sides at least size. Example:
     * 4000x3000 with size 270 doubles to 2, 4 and 8, then stops because 4000/16 is 250; it decodes
     * at 500x375. An unreadable file leaves sample 1 and returns null.
     */
    static Bitmap thumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            FrameLayout cell = new FrameLayout(context);
            // Before the grid is laid out its width is 0, so a 200px cell is used.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : 200;
            cell.setLayoutParams(new GridView.LayoutParams(size, size));
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.LTGRAY);
            // Every call builds a new cell and decodes its thumbnail synchronously; convertView is
            // not reused.
            image.setImageBitmap(thumbnail(Uri.parse(images.get(position).getPath()).getPath(), size));
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            CheckBox check = new CheckBox(context);
            // Not clickable so taps fall through to the cell's listener, which toggles through the
            // same path as any other tap.
            check.setClickable(false);
            check.setChecked(images.get(position).isSelected());
            cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position);
                }
            });
            return cell;
        }
    }
}
