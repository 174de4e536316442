/*
 * Tests the avatar flow end to end. A test ContentProvider, registered under MediaStore's
 * authority, serves pictures written to external storage. The picker lists them by folder, the
 * crop screen scales and saves the chosen one, and the upload updates the server record and both
 * head images. openPicker signs in and walks through Mine and the profile to the picker, keeping
 * main and profile in fields for later steps. The other tests cover the storage permission request
 * and refusal, turning the screen while access is pending, a file that cannot be decoded, zooming
 * a small picture up to the crop square, and failed uploads.
 */
package com.brilazo.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brilazo.daguzhe.AppTestCase;
import com.brilazo.daguzhe.MainActivity;
import com.brilazo.user.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The avatar: picked from MediaStore's images by folder, cropped and uploaded. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends AppTestCase {
    /**
     * The camera shot's colour; results are compared with near() because JPEG encoding shifts
     * exact channel values.
     */
    private static final int RED = Color.rgb(230, 20, 20);

    /** MediaStore's images table as the picker reads it: the rows a test inserts, newest first. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows kept in insert order; a row's position plus one is its _ID.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // ids follow insertion: the first insert gets _ID 1 and returns the uri ending in /1,
            // because rows.size() after add equals that id; this also writes into the caller's
            // ContentValues.
            values.put(MediaStore.Images.Media._ID, rows.size() + 1);
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Sorts a copy so insertion order, and with it the ids, stays intact; with dates 100,
            // 200 and 300 the order is webp, png, jpg.
            List<ContentValues> newestFirst = new ArrayList<>(rows);
            // Every row must carry DATE_ADDED, as addImage always sets, because getAsLong's result
            // is unboxed in the comparison.
            newestFirst.sort((a, b) -> Long.compare(b.getAsLong(MediaStore.Images.Media.DATE_ADDED),
                    a.getAsLong(MediaStore.Images.Media.DATE_ADDED)));
            // selection, selectionArgs and sortOrder are ignored, so leaving the webp out is up to
            // the picker; columns are exactly the requested projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : newestFirst) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A requested column the row lacks is returned as null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // delete and update change nothing and report zero rows affected.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Three pictures on the device: a red camera shot, a blue screenshot and a webp the picker leaves out. */
    @Before
    public void putPicturesInMediaStore() throws Exception {
        // External storage must read as mounted before pictures are written under it and listed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering under MediaStore.AUTHORITY routes the resolver's EXTERNAL_CONTENT_URI calls
        // here; this must happen before the addImage inserts.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File storage = Environment.getExternalStorageDirectory();
        addImage(new File(storage, "DCIM/Camera/IMG_0001.jpg"), RED, Bitmap.CompressFormat.JPEG, 100);
        addImage(new File(storage, "Pictures/Screenshots/Screenshot_1.png"), Color.BLUE, Bitmap.CompressFormat.PNG, 200);
        addImage(new File(storage, "Pictures/Screenshots/sticker.webp"), Color.GREEN, Bitmap.CompressFormat.WEBP, 300);
    }

    private static void addImage(File file, int colour, Bitmap.CompressFormat format, long dateAdded) throws Exception {
        // The parent directory names, Camera and Screenshots, are what the picker is expected to
        // list as folders.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 applies to JPEG and WEBP; PNG is lossless and ignores it.
            bitmap.compress(format, 95, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        row.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        // Goes through the resolver, so the provider's insert assigns the row's _ID.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    private MainActivity main;
    private MyInformationActivity profile;

    /** Signs in and opens the picker from the profile's avatar row, the profile from Mine's header. */
    private MultiImageSelectorActivity openPicker() throws Exception {
        signIn();
        // main is whichever MainActivity ProfileTest.mineTab returns; its header is tapped to
        // reach the profile.
        main = ProfileTest.mineTab();
        main.findViewById(R.id.rl_actionbar).performClick();
        profile = startedActivity(MyInformationActivity.class);
        profile.findViewById(R.id.rl_head).performClick();
        return startedActivity(MultiImageSelectorActivity.class);
    }

    static RecyclerView grid(Activity picker) {
        return (RecyclerView) picker.findViewById(R.id.gridRecyclerview);
    }

    static int cells(Activity picker) {
        // Zero cells while the grid or its adapter is not there yet, so polling before the
        // pictures load never throws.
        return grid(picker) == null || grid(picker).getAdapter() == null ? 0 : grid(picker).getAdapter().getItemCount();
    }

    /** The tappable row that holds the text. */
    static View tappable(View root, String text) {
        View view = ProfileTest.rowWithText(root, text);
        // Climbs from the view holding the text to the first ancestor with a click listener, since
        // the text view itself may not take taps.
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    static boolean near(int expected, int actual) {
        // Opaque and every channel within 11 of expected; for example (225, 25, 18) passes for RED
        // (230, 20, 20).
        return Color.alpha(actual) == 255 && Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    @Test
    public void aPictureChosenFromAFolderIsCroppedUploadedAndShownOnTheProfileAndMine() throws Exception {
        // Granting access before opening means the picker loads pictures without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final MultiImageSelectorActivity picker = openPicker();
        // the camera cell and the two pictures that are not webp
        waitUntil("the pictures", () -> cells(picker) == 3);

        picker.findViewById(R.id.lin_choice_fold).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View folders = picker.findViewById(R.id.frament_select_View);
        assertTrue(shownTexts(folders).containsAll(Arrays.asList("所有图片", "Camera", "Screenshots")));
        tappable(folders, "Camera").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker's folder label switches to the chosen folder.
        assertEquals("Camera", ProfileTest.text(picker, R.id.tv_folder_name));
        // a folder of its own has no camera cell
        assertEquals(1, cells(picker));

        // With no camera cell in this folder, the only child is IMG_0001.
        grid(picker).getChildAt(0).performClick();
        final MyCropImageActivity crop = startedActivity(MyCropImageActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.lin_done).performClick();
        // The crop's upload runs asynchronously; the screen finishes once it completes.
        waitUntil("the upload", crop::isFinishing);
        // Results are not delivered automatically, so the crop's result is handed to the picker,
        // which then finishes.
        shadowOf(picker).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        assertTrue(picker.isFinishing());
        // The server records an avatar address for user 1001 built from the uploaded file.
        assertEquals("http://img.shopdeals.example/avatar/1001/1.jpg", server.userFields("1001").get("avatar"));
        // both heads load the uploaded crop: red, as the picture was
        final ImageView profileHead = (ImageView) profile.findViewById(R.id.img_head);
        final ImageView mineHead = (ImageView) main.findViewById(R.id.img_head);
        // Images load asynchronously, so the test polls until both heads show red in the centre.
        waitUntil("the new avatar", () -> near(RED, ProfileTest.centreColour(profileHead.getDrawable()))
                && near(RED, ProfileTest.centreColour(mineHead.getDrawable())));
    }

    @Test
    public void aPictureReadAtHalfSizeSmallerThanTheSquareIsZoomedUpToCoverIt() throws Exception {
        // wider than the 360 px screen, so the crop screen reads it at half size: 190 px, under the 200 px square
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0002.jpg");
        // Only the size matters here; the pixels stay at their default.
        Bitmap bitmap = Bitmap.createBitmap(380, 380, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The crop is requested as a 200 by 200 square and saved as crop.jpg beside the source.
        MyCropImageActivity.start(main, picture.getAbsolutePath(), 200, 200, picture.getParent() + "/crop.jpg");
        MyCropImageActivity crop = startedActivity(MyCropImageActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        ImageView view = (ImageView) crop.findViewById(R.id.img_dislapy);
        RectF shown = new RectF(view.getDrawable().getBounds());
        // Mapping the drawable's bounds through the image matrix gives its on-screen size; a 190
        // px bitmap needs a scale of at least 200/190, about 1.053.
        view.getImageMatrix().mapRect(shown);
        assertTrue(shown.width() + " px", shown.width() >= 200 && shown.height() >= 200);
    }

    @Test
    public void thePickerAsksForStorageAccessAndClosesWhenRefused() throws Exception {
        MultiImageSelectorActivity refused = openPicker();
        // Without access, the picker asks for read access first and shows no cells while the
        // request is pending.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, cells(refused));
        // The result is delivered by hand with request code 1; a refusal must finish the picker.
        refused.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());

        // The profile is still open, so its avatar row opens a new picker.
        profile.findViewById(R.id.rl_head).performClick();
        final MultiImageSelectorActivity granted = startedActivity(MultiImageSelectorActivity.class);
        // Access is granted before the result is delivered, so any recheck of the permission also
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        granted.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil("the pictures", () -> cells(granted) == 3);
        assertFalse(granted.isFinishing());
    }

    @Test
    public void aPickerTurnedWhileItAsksForStorageAccessShowsThePicturesEachTimeItTurns() throws Exception {
        // The picker is built directly with ACTION_GET_HEAD and without access, so setup leaves it
        // waiting on the request.
        final ActivityController<MultiImageSelectorActivity> picker = Robolectric.buildActivity(MultiImageSelectorActivity.class,
                new Intent(MultiImageSelectorActivity.ACTION_GET_HEAD)).setup();
        // access is granted while the screen turns
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // recreate is how the test turns the screen; the new instance must load the pictures now
        // that access is granted.
        picker.recreate();
        waitUntil("the pictures", () -> cells(picker.get()) == 3);

        picker.recreate();
        // A second turn checks that the pictures load again, not only on the first turn after
        // access was granted.
        waitUntil("the pictures after turning", () -> cells(picker.get()) == 3);
    }

    /**
     * Extras MyCropImageActivity reads; the output is crop.jpg in the source's folder.
     */
    private static Intent cropping(File source) {
        return new Intent().putExtra("source_file_path", source.getPath())
                .putExtra("out_file_path", new File(source.getParentFile(), "crop.jpg").getPath());
    }

    @Test
    public void aFileThatIsNoPictureClosesTheCropScreen() throws Exception {
        File notes = new File(Environment.getExternalStorageDirectory(), "Download/notes.jpg");
        notes.getParentFile().mkdirs();
        // The bytes are not an image, so decoding fails and the crop screen must finish during
        // setup.
        Files.write(notes.toPath(), "not a picture".getBytes());

        assertTrue(Robolectric.buildActivity(MyCropImageActivity.class, cropping(notes)).setup().get().isFinishing());
    }

    @Test
    public void anUploadWithoutNetworkOrServerClosesItsProgressDialog() throws Exception {
        MyCropImageActivity crop = Robolectric.buildActivity(MyCropImageActivity.class,
                cropping(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager network = (ConnectivityManager) crop.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored after the offline attempt.
        NetworkInfo online = network.getActiveNetworkInfo();

        // With no active network, the first attempt fails offline.
        shadowOf(network).setActiveNetworkInfo(null);
        tapAndFail(crop, R.id.lin_done, R.string.msg_no_network);
        shadowOf(network).setActiveNetworkInfo(online);
        // With the network back but the server down, the second attempt fails on the upload
        // instead.
        takeServerDown();
        tapAndFail(crop, R.id.lin_done, R.string.msg_upload_failure);
        // Neither failure closes the crop screen, so the user can try again.
        assertFalse(crop.isFinishing());
    }
}
