/*
 * Reads all its settings from the ImagePicker singleton: frame style and size in onCreate, output
 * size and whether to keep the rectangle in saveCrop. onCreate loads the image through decodeImage
 * and closes the screen with a toast if the path is missing or the file cannot be decoded. The OK
 * button runs saveCrop, which writes the cropped bitmap to a new file and ends the screen with the
 * result; Back ends it without setting a result.
 */
package com.sytevel.orienteering.main.mine.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.bean.ImageItem;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.utils.ImageUtil;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Crops the image at ImagePicker.EXTRA_IMAGE_PATH with the picker's frame style and size. OK saves
 * the crop, sized to the picker's output, into the app's cache folder "crop" and returns it as the
 * only item of ImagePicker.EXTRA_RESULT_ITEMS with ImagePicker.RESULT_CODE_ITEMS.
 */
public class ImageCropActivity extends BaseRxFragmentActivity implements View.OnClickListener {

    private ImagePicker imagePicker;
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        imagePicker = ImagePicker.getInstance();

        findViewById(R.id.tv_image_back).setOnClickListener(this);
        findViewById(R.id.tv_image_ok).setOnClickListener(this);
        cropImageView = (CropImageView) findViewById(R.id.iv_image_crop);
        cropImageView.setFocusStyle(imagePicker.getStyle());
        cropImageView.setFocusWidth(imagePicker.getFocusWidth());
        cropImageView.setFocusHeight(imagePicker.getFocusHeight());

        String path = getIntent().getStringExtra(ImagePicker.EXTRA_IMAGE_PATH);
        // A missing extra skips decoding, and both it and an undecodable file end here; finish()
        // does not stop onCreate, so the return is needed before setImageBitmap.
        Bitmap bitmap = path == null ? null : decodeImage(path);
        if (bitmap == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
    }

    /**
     * Decodes the file scaled down to about the screen size and turned upright by its EXIF
     * orientation.
     */
    private Bitmap decodeImage(String path) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without pixels, so the sample size can be
        // chosen before the real decode; an inSampleSize of 4, for example, decodes a 4000x3000
        // photo as 1000x750.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = ImageUtil.calculateInSampleSize(options, dm.widthPixels, dm.heightPixels);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        // Only the three plain rotations are handled; mirrored and other orientations, and an EXIF
        // read error, leave the image as decoded.
        int degree = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
            Lg.e("读取图片方向失败", e);
        }
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // The rotated copy swaps width and height for 90 and 270 degrees, e.g. 1000x750
            // becomes 750x1000.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_image_back:
                finish();
                break;
            case R.id.tv_image_ok:
                saveCrop();
                break;
        }
    }

    /**
     * A round crop without the rectangle keeps its transparent corners as PNG; anything else is
     * saved as JPEG.
     */
    private void saveCrop() {
        boolean saveRectangle = imagePicker.isSaveRectangle();
        int outX = imagePicker.getOutPutX();
        int outY = imagePicker.getOutPutY();
        Bitmap bitmap = cropImageView.getCropBitmap(outX, outY, saveRectangle);
        boolean png = imagePicker.getStyle() == CropImageView.Style.CIRCLE && !saveRectangle;

        // If mkdirs fails, the FileOutputStream below throws FileNotFoundException, an
        // IOException, and the save is reported as failed.
        File dir = new File(getCacheDir(), "crop");
        dir.mkdirs();
        // The millisecond timestamp gives each save its own name, so an earlier crop is not
        // overwritten.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The quality of 90 applies to JPEG only; PNG is lossless and ignores it.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Lg.e("保存裁剪图片失败", e);
            Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
            // On failure the screen stays open, so OK can be tried again.
            return;
        } finally {
            // The stream is closed in every case before file.length() below reads the saved size.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }

        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        item.name = file.getName();
        item.size = file.length();
        // The recorded size is the requested output size, not one measured from the saved bitmap.
        item.width = outX;
        item.height = outY;
        item.mimeType = png ? "image/png" : "image/jpeg";
        item.addTime = System.currentTimeMillis();
        ArrayList<ImageItem> images = new ArrayList<>();
        images.add(item);

        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, images);
        // The caller has to check for RESULT_CODE_ITEMS rather than RESULT_OK to receive the item.
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }
}
