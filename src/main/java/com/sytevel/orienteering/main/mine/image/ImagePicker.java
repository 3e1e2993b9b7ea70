package com.sytevel.orienteering.main.mine.image;

import com.sytevel.orienteering.model.imageloader.ImageLoader;
import com.sytevel.orienteering.widget.view.CropImageView;

/**
 * Global settings of the image picker, set once in MainApplication and read by
 * ImageGridActivity and ImageCropActivity.
 */
public class ImagePicker {
    /**
     * Request codes of the camera and the crop page, started from the grid.
     */
    public static final int REQUEST_CODE_TAKE = 1001;
    public static final int REQUEST_CODE_CROP = 1002;
    /**
     * Result code of the grid and the crop page; the Intent carries EXTRA_RESULT_ITEMS.
     */
    public static final int RESULT_CODE_ITEMS = 1004;
    /**
     * ArrayList of ImageItem in the result Intent.
     */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    /**
     * Absolute path of the image to crop, for ImageCropActivity.
     */
    public static final String EXTRA_IMAGE_PATH = "extra_image_path";

    private static ImagePicker mInstance;

    private ImageLoader imageLoader;
    private boolean showCamera = true;
    private boolean crop = true;
    private boolean isSaveRectangle = false;
    private int selectLimit = 9;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private int focusWidth = 800;
    private int focusHeight = 800;
    private int outPutX = 800;
    private int outPutY = 800;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        if (mInstance == null) {
            mInstance = new ImagePicker();
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Loads the grid thumbnails with displayImage(path, view, width, height).
     */
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * Puts a camera tile first in the grid.
     */
    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isCrop() {
        return crop;
    }

    /**
     * With crop on, a picked image goes through ImageCropActivity and only the cropped one is
     * returned.
     */
    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isSaveRectangle() {
        return isSaveRectangle;
    }

    /**
     * Saves the whole focus rectangle even when the crop frame is a circle.
     */
    public void setSaveRectangle(boolean isSaveRectangle) {
        this.isSaveRectangle = isSaveRectangle;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    /**
     * Most images selectable at once when crop is off.
     */
    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public CropImageView.Style getStyle() {
        return style;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    /**
     * Width of the crop frame in pixels.
     */
    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public int getOutPutX() {
        return outPutX;
    }

    /**
     * Width of the saved crop in pixels.
     */
    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }
}
