/*
 * Lets the user pick images from the media store under the shared ImagePicker settings. loadImages
 * queries the store on an io thread and hands the list to ImageGridAdapter on the main thread.
 * When the camera tile is shown, onItemClick and the adapter both shift positions by one.
 * selectedImages holds the selection: onItemClick edits it, getView reads it for check marks, and
 * OK returns it. The camera and crop pages answer through onActivityResult, and the camera's
 * output file is kept in takeImageFile, which survives recreation through the saved instance
 * state.
 */
package com.sytevel.orienteering.main.mine.image;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.bean.ImageFolder;
import com.sytevel.orienteering.bean.ImageItem;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Grid of all images on the device, newest first, with a camera tile first when the picker shows
 * the camera. With crop on, a tapped or taken image goes to ImageCropActivity and the cropped
 * image is returned; otherwise images are selected up to the limit and returned with OK. The
 * result is ImagePicker.RESULT_CODE_ITEMS with ImagePicker.EXTRA_RESULT_ITEMS.
 */
public class ImageGridActivity extends BaseRxFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Used both as the grid's column count and as the divisor for the cell size, so on a 1080 px
     * wide screen each square cell is 360 px.
     */
    private static final int COLUMNS = 3;
    /**
     * Bundle key for takeImageFile's absolute path, so a recreated activity still knows where the
     * camera was told to write.
     */
    private static final String KEY_TAKE_IMAGE_FILE = "take_image_file";

    /**
     * Singleton read on each click and in each getView call rather than copied, so the camera,
     * crop and limit flags are always taken from the current settings.
     */
    private ImagePicker imagePicker;
    private TextView tvOk;
    /**
     * Empty until loadImages delivers, so at first the grid shows only the camera tile, if it is
     * shown.
     */
    private ImageGridAdapter adapter = new ImageGridAdapter();
    /**
     * Holds the same ImageItem objects the adapter lists, in the order they were tapped;
     * onItemClick keeps its size at or below getSelectLimit().
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();

    /**
     * The file the camera writes to, set when the camera is started.
     */
    private File takeImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the path saved in onSaveInstanceState, so that onActivityResult can find the
        // photo after the activity is recreated while the camera is open.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_TAKE_IMAGE_FILE) != null) {
            takeImageFile = new File(savedInstanceState.getString(KEY_TAKE_IMAGE_FILE));
        }
        setContentView(R.layout.activity_image_grid);
        // Must run before updateOkText, which reads the select limit, and tvOk must be found
        // before that call too.
        imagePicker = ImagePicker.getInstance();

        findViewById(R.id.tv_image_back).setOnClickListener(this);
        tvOk = (TextView) findViewById(R.id.tv_image_ok);
        tvOk.setOnClickListener(this);
        // With crop on a single tap finishes the pick, so OK is not needed.
        tvOk.setVisibility(imagePicker.isCrop() ? View.GONE : View.VISIBLE);
        // Starts the counter at zero, for example 0/9 with the default limit of 9.
        updateOkText();

        GridView gridView = (GridView) findViewById(R.id.gv_image_grid);
        gridView.setNumColumns(COLUMNS);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // Returns at once; the grid fills in when the background query finishes.
        loadImages();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only set once the camera has been started, so nothing is saved before that.
        if (takeImageFile != null) {
            outState.putString(KEY_TAKE_IMAGE_FILE, takeImageFile.getAbsolutePath());
        }
    }

    private void loadImages() {
        // The media query runs on the io scheduler because a cursor over the whole store can be
        // slow; the adapter is then updated on the main thread, where views may be touched.
        subscribe(Observable.fromCallable(new Callable<ImageFolder>() {
            @Override
            public ImageFolder call() {
                return queryAllImages();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ImageFolder>() {
                    @Override
                    public void call(ImageFolder folder) {
                        // setData copies the list into the adapter, and notifyDataSetChanged makes
                        // the grid redraw with the new count.
                        adapter.setData(folder.images);
                        adapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure only a short toast is shown; the adapter keeps whatever it
                        // held before.
                        Toast.makeText(ImageGridActivity.this, "读取图片失败", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Reads every image of the media store into one "all images" folder, skipping rows whose file
     * is gone.
     */
    private ImageFolder queryAllImages() {
        // The loop below reads columns by index, so the order here is fixed: 0 name, 1 path, 2
        // size, 3 width, 4 height, 5 MIME type, 6 date added.
        String[] projection = {
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_ADDED};
        ImageFolder folder = new ImageFolder();
        folder.name = "全部图片";
        folder.path = "/";
        folder.images = new ArrayList<>();
        // A null selection returns every row; sorting by DATE_ADDED descending puts the newest
        // image first in the grid.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    // Rows whose file is missing or has no path are skipped, so a list index can
                    // be lower than the cursor position it came from.
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    ImageItem item = new ImageItem();
                    item.name = cursor.getString(0);
                    item.path = path;
                    item.size = cursor.getLong(2);
                    item.width = cursor.getInt(3);
                    item.height = cursor.getInt(4);
                    item.mimeType = cursor.getString(5);
                    // DATE_ADDED is in seconds.
                    item.addTime = cursor.getLong(6) * 1000;
                    folder.images.add(item);
                }
            } finally {
                // In a finally block so the cursor is closed even if a getter throws partway
                // through.
                cursor.close();
            }
        }
        // The cover is the first, newest image; for an empty result it stays unset.
        if (!folder.images.isEmpty()) {
            folder.cover = folder.images.get(0);
        }
        return folder;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_image_back:
                finish();
                break;
            case R.id.tv_image_ok:
                // With nothing selected, OK does nothing and the page stays open.
                if (!selectedImages.isEmpty()) {
                    returnImages(selectedImages);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the camera tile at 0, grid position 3 maps to image index 2 after the decrement.
        if (imagePicker.isShowCamera()) {
            if (position == 0) {
                takePicture();
                return;
            }
            position--;
        }
        ImageItem item = adapter.getItem(position);
        // In crop mode the selection and the limit are not used; every image tap opens the crop
        // page.
        if (imagePicker.isCrop()) {
            startCrop(item.path);
        } else if (selectedImages.contains(item)) {
            selectedImages.remove(item);
            updateOkText();
            adapter.notifyDataSetChanged();
        } else if (selectedImages.size() < imagePicker.getSelectLimit()) {
            selectedImages.add(item);
            updateOkText();
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, "最多选择" + imagePicker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateOkText() {
        // Shows the selected count over the limit, for example 2/9.
        tvOk.setText("完成(" + selectedImages.size() + "/" + imagePicker.getSelectLimit() + ")");
    }

    /**
     * Starts the camera writing a JPEG into the app's external Pictures folder. From Android N on
     * the file is handed over through the app's FileProvider.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles image capture, the photo file is not created and nothing is
        // started.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The timestamp gives each shot its own file name, so an earlier photo is not overwritten.
        takeImageFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", takeImageFile);
            // The grants let the camera app write the photo through the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(takeImageFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The answer comes back to onActivityResult under REQUEST_CODE_TAKE.
        startActivityForResult(intent, ImagePicker.REQUEST_CODE_TAKE);
    }

    private void startCrop(String path) {
        // onActivityResult accepts the crop page's answer only under REQUEST_CODE_CROP with
        // RESULT_CODE_ITEMS.
        IPageJumper.Factory.newInstance()
                .putExtra(ImagePicker.EXTRA_IMAGE_PATH, path)
                .goImageCropActivityForResult(this);
    }

    private void returnImages(ArrayList<ImageItem> images) {
        Intent data = new Intent();
        // An ArrayList goes in through the Serializable overload, so ImageItem must be
        // serializable for the extra to be written.
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, images);
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK alone is not enough: the file must exist, and takeImageFile is null if this
        // instance never started the camera and nothing was restored.
        if (requestCode == ImagePicker.REQUEST_CODE_TAKE && resultCode == RESULT_OK && takeImageFile != null
                && takeImageFile.exists()) {
            if (imagePicker.isCrop()) {
                startCrop(takeImageFile.getAbsolutePath());
            } else {
                // The new photo is not read from the media store, so the item is built from the
                // file itself; only path, name, size, type and time are filled in.
                ImageItem item = new ImageItem();
                item.path = takeImageFile.getAbsolutePath();
                item.name = takeImageFile.getName();
                item.size = takeImageFile.length();
                item.mimeType = "image/jpeg";
                item.addTime = takeImageFile.lastModified();
                ArrayList<ImageItem> images = new ArrayList<>();
                images.add(item);
                returnImages(images);
            }
        } else if (requestCode == ImagePicker.REQUEST_CODE_CROP && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // The crop page's result is passed on as it is.
            setResult(ImagePicker.RESULT_CODE_ITEMS, data);
            finish();
        }
    }

    /**
     * Its count includes the camera tile, but its indexes into images do not, so callers shift
     * positions by one when the camera is shown.
     */
    class ImageGridAdapter extends BaseAdapter {
        private ArrayList<ImageItem> images = new ArrayList<>();

        public void setData(ArrayList<ImageItem> images) {
            // Clears and refills its own list, so later changes to the caller's list do not change
            // what the grid shows.
            this.images.clear();
            this.images.addAll(images);
        }

        /**
         * Image at an index of the image list, which does not count the camera tile.
         */
        @Override
        public ImageItem getItem(int position) {
            return images.get(position);
        }

        @Override
        public int getCount() {
            // For example, 20 images plus the camera tile gives 21 cells.
            return images.size() + (imagePicker.isShowCamera() ? 1 : 0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflating and sizing happen only for new cells; recycled cells reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ImageGridActivity.this).inflate(R.layout.item_image_grid, parent, false);
                // Square cells as wide as one column.
                int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
                convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                holder = new ViewHolder();
                holder.ivThumb = (ImageView) convertView.findViewById(R.id.iv_image_thumb);
                holder.tvCamera = (TextView) convertView.findViewById(R.id.tv_image_camera);
                holder.tvCheck = (TextView) convertView.findViewById(R.id.tv_image_check);
                // Kept in the holder so the image loader decodes thumbnails at the cell size.
                holder.size = size;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The thumbnail is made INVISIBLE rather than GONE, so it still takes up its space in
            // the camera cell.
            if (imagePicker.isShowCamera() && position == 0) {
                holder.tvCamera.setVisibility(View.VISIBLE);
                holder.ivThumb.setVisibility(View.INVISIBLE);
                holder.tvCheck.setVisibility(View.GONE);
            } else {
                // Removes the camera tile's offset, just as onItemClick does.
                ImageItem item = getItem(imagePicker.isShowCamera() ? position - 1 : position);
                holder.tvCamera.setVisibility(View.GONE);
                holder.ivThumb.setVisibility(View.VISIBLE);
                // A recycled cell gets the new item's thumbnail requested here, in place of the
                // one it showed before.
                imagePicker.getImageLoader().displayImage(item.path, holder.ivThumb, holder.size, holder.size);
                // The check mark follows the shared selection, which is redrawn after each toggle
                // by notifyDataSetChanged.
                holder.tvCheck.setVisibility(selectedImages.contains(item) ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView ivThumb;
            TextView tvCamera;
            TextView tvCheck;
            int size;
        }
    }
}
