/*
 * Checks profile editing from the Mine tab: the nickname and gender edits, and an avatar that is
 * picked, cropped and uploaded. The avatar test registers MediaImages as the media store and fills
 * it through photo(). The screens then flow from UserInfoActivity to ImageGridActivity to
 * ImageCropActivity. The uploaded avatar is downloaded with download() and compared byte for byte
 * with the crop result. Native graphics mode makes Bitmap encoding, decoding and pixel reads real,
 * which the size and colour checks rely on.
 */
package com.sytevel.orienteering.main.mine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.sytevel.orienteering.AppTestSupport;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.bean.ImageItem;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.mine.image.ImageCropActivity;
import com.sytevel.orienteering.main.mine.image.ImageGridActivity;
import com.sytevel.orienteering.main.mine.image.ImagePicker;
import com.sytevel.orienteering.main.mine.model.UserInfoKeeper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile, its nickname, gender and avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobTest {

    /**
     * Each edit is checked twice: in the stored profile through get_profile, and on the profile
     * page and the Mine tab after returning.
     */
    @Test
    public void nicknameAndGenderAreChanged() throws Exception {
        MainActivity main = MineJobs.startLoggedIn();
        View mine = MineJobs.tab(main, "mine");
        mine.findViewById(R.id.tv_name).performClick();
        UserInfoActivity profile = MineJobs.next(main, UserInfoActivity.class);
        View page = profile.getWindow().getDecorView();
        String id = MineJobs.call("get_profile").get("id").getAsString();
        // The page shows the user id only once the profile has loaded, so waiting for it orders
        // the later reads after the load.
        AppTestSupport.waitUntil(() -> id.equals(MineJobs.text(page, R.id.tv_user_id)));
        assertEquals("女", MineJobs.text(page, R.id.tv_user_gender));

        // With no profile kept on the phone, the nickname is saved all the same.
        UserInfoKeeper.setUserInfo(null);
        profile.findViewById(R.id.rl_user_nick).performClick();
        ModifyNickActivity nick = MineJobs.next(profile, ModifyNickActivity.class);
        // An empty nickname is refused with a toast before any save, and the nick screen stays
        // open.
        MineJobs.type(nick, R.id.edit_nick, "");
        nick.findViewById(R.id.tv_right).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        MineJobs.type(nick, R.id.edit_nick, "定向小明");
        nick.findViewById(R.id.tv_right).performClick();
        // A valid nickname saves and finishes the nick screen; returnTo resumes the profile, which
        // must then show the new name.
        AppTestSupport.waitUntil(nick::isFinishing);
        MineJobs.returnTo(profile, nick);
        AppTestSupport.waitUntil(() -> "定向小明".equals(MineJobs.text(page, R.id.tv_user_nick)));

        profile.findViewById(R.id.rl_user_gender).performClick();
        // Choosing in the dialog only selects the gender; the title bar's right button saves it,
        // after which the stored sex reads "1".
        MineJobs.choose("男");
        profile.findViewById(R.id.tv_right).performClick();
        AppTestSupport.waitUntil(() -> "1".equals(MineJobs.call("get_profile").get("sex").getAsString()));
        // Saving the gender keeps the nickname saved just before it.
        assertEquals("定向小明", MineJobs.call("get_profile").get("nickName").getAsString());
        AppTestSupport.runFor(300);
        assertEquals("男", MineJobs.text(page, R.id.tv_user_gender));

        profile.findViewById(R.id.tv_left).performClick();
        // After the profile closes, resuming main must refresh the Mine tab's name from the saved
        // profile.
        MineJobs.close(profile);
        MineJobs.resume(main);
        AppTestSupport.waitUntil(() -> "定向小明".equals(MineJobs.text(mine, R.id.tv_name)));
    }

    /**
     * The crop result is found through the grid's result intent, and the upload is checked against
     * it for bytes, size and colour.
     */
    @Test
    public void avatarIsPickedCroppedUploadedAndShownOnMine() throws Exception {
        MainActivity main = MineJobs.startLoggedIn();
        // The gender is set beforehand so later checks can show that saving the avatar leaves it
        // unchanged.
        MineJobs.call("modify_profile", "sex", "1");
        // Registering under MediaStore.AUTHORITY makes the image grid's media queries reach
        // MediaImages.
        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        // The blue photo is added at 1000 seconds and the red one at 2000, so the red one is the
        // newer.
        String older = photo("IMG_1.jpg", Color.BLUE, 1000);
        String newer = photo("IMG_2.jpg", Color.RED, 2000);
        View mine = MineJobs.tab(main, "mine");
        mine.findViewById(R.id.iv_avatar).performClick();
        UserInfoActivity profile = MineJobs.next(main, UserInfoActivity.class);
        View page = profile.getWindow().getDecorView();
        AppTestSupport.waitUntil(() -> "男".equals(MineJobs.text(page, R.id.tv_user_gender)));

        profile.findViewById(R.id.rl_user_head).performClick();
        ImageGridActivity grid = MineJobs.next(profile, ImageGridActivity.class);
        GridView images = grid.findViewById(R.id.gv_image_grid);
        AppTestSupport.waitUntil(() -> images.getAdapter().getCount() == 3);
        // The camera tile comes first, then the images newest first.
        assertEquals(newer, ((ImageItem) images.getAdapter().getItem(0)).path);
        assertEquals(older, ((ImageItem) images.getAdapter().getItem(1)).path);
        // Grid children are one ahead of the adapter items, because child 0 is the camera tile.
        // Child 2 is therefore the older photo, and backing out of its crop must leave the grid
        // open.
        images.performItemClick(images.getChildAt(2), 2, 2);
        ImageCropActivity crop = MineJobs.next(grid, ImageCropActivity.class);
        crop.findViewById(R.id.tv_image_back).performClick();
        MineJobs.returnTo(grid, crop);
        assertFalse(grid.isFinishing());
        // Child 1 is the newer photo, so the crop screen must receive its path.
        images.performItemClick(images.getChildAt(1), 1, 1);
        crop = MineJobs.next(grid, ImageCropActivity.class);
        assertEquals(newer, crop.getIntent().getStringExtra(ImagePicker.EXTRA_IMAGE_PATH));
        crop.findViewById(R.id.tv_image_ok).performClick();
        // Confirming the crop finishes both the crop screen and the grid, in that order, before
        // the profile uploads the result.
        MineJobs.returnTo(grid, crop);
        MineJobs.returnTo(profile, grid);

        // The stored avatar changes to a URL containing /files/ once the upload is saved.
        AppTestSupport.waitUntil(() -> MineJobs.call("get_profile").get("avatar").getAsString().contains("/files/"));
        String avatar = MineJobs.call("get_profile").get("avatar").getAsString();
        // The grid's result intent carries the picked items, and the first one points at the
        // cropped file that was uploaded.
        ImageItem cropped = ((List<ImageItem>) shadowOf(grid).getResultIntent()
                .getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS)).get(0);
        byte[] uploaded = download(avatar);
        // The uploaded file must match the crop output exactly, so no re-encoding happens between
        // the crop and the upload.
        assertArrayEquals(Files.readAllBytes(new File(cropped.path).toPath()), uploaded);
        Bitmap picture = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // A 1200 by 900 photo comes out as a 1000 by 1000 square.
        assertEquals(1000, picture.getWidth());
        assertEquals(1000, picture.getHeight());
        int pixel = picture.getPixel(500, 500);
        // JPEG is lossy, so the centre pixel is checked against a range close to pure red rather
        // than an exact value.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
        AppTestSupport.waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The gender stays as it was.
        assertEquals("1", MineJobs.call("get_profile").get("sex").getAsString());
        AppTestSupport.runFor(300);
        assertEquals("男", MineJobs.text(page, R.id.tv_user_gender));

        profile.findViewById(R.id.tv_left).performClick();
        MineJobs.close(profile);
        MineJobs.resume(main);
        ImageView shown = mine.findViewById(R.id.iv_avatar);
        // The Mine avatar must hold the very bitmap that ImageLoader cached under the avatar URL,
        // which shows it was loaded from the uploaded file and is not a placeholder.
        AppTestSupport.waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils
                .findCachedBitmapsForImageUri(avatar, ImageLoader.getInstance().getMemoryCache())
                .contains(((BitmapDrawable) shown.getDrawable()).getBitmap()));
    }

    /**
     * Reads the whole response body into memory; try-with-resources closes the stream on success
     * or failure.
     */
    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A photo taken at the given time: a real JPEG in Pictures, added to the media store. */
    private static String photo(String name, int color, long takenSeconds) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The Pictures folder may not exist yet in the test file system.
        dir.mkdirs();
        File file = new File(dir, name);
        // Width and height are fixed at 1200 by 900 and recorded the same way below, so the crop's
        // 1000 by 1000 output is measured from a known source size.
        Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.WIDTH, 1200);
        values.put(MediaStore.Images.Media.HEIGHT, 900);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds and is the only key MediaImages sorts on.
        values.put(MediaStore.Images.Media.DATE_ADDED, takenSeconds);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The same absolute path is stored in DATA and is what the grid items expose as path.
        return file.getAbsolutePath();
    }

    /** The device's media store of images, queried newest first. */
    public static class MediaImages extends ContentProvider {
        /**
         * Rows are kept sorted by DATE_ADDED, newest first, after every insert; query returns them
         * in this stored order.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Sorting is descending by DATE_ADDED: inserting the row at 1000 and then the row at
            // 2000 leaves [2000, 1000]. The returned Uri ends with the row count, here 2.
            rows.add(values);
            Collections.sort(rows, (a, b) -> Long.compare(b.getAsLong(MediaStore.Images.Media.DATE_ADDED),
                    a.getAsLong(MediaStore.Images.Media.DATE_ADDED)));
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // A fixed directory type is reported for any Uri.
            return "vnd.android.cursor.dir/image";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is removed, and zero rows are reported.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Rows cannot be changed; zero rows are reported.
            return 0;
        }
    }
}
