/*
 * Lets the user crop a local image and upload the crop as the profile avatar, then hands the
 * result back to the caller. start launches the screen with request code 1. onCreate reads the
 * extras, initViews decodes a scaled bitmap, and showImage rotates it from EXIF and sizes the crop
 * and cover views once layout is known. Tapping done runs SaveCropTask to write the crop to
 * outPath off the main thread. On the main thread, uploadAvatar then posts that file and
 * handleUploadResult stores the returned URLs, notifies listeners and finishes. The cropping flag,
 * shared by cropAndSave and the task, keeps a second crop from starting while one runs.
 */
package com.brilazo.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.tracker.PageTracker;
import com.brilazo.common.picture.ImageLoader;
import com.brilazo.common.http.HttpClient;
import com.brilazo.common.util.ApiConfig;
import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.LogUtils;
import com.brilazo.common.util.TaskExecutor;
import com.brilazo.user.R;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.alias.UserEventDispatcher;
import com.brilazo.user.view.MyCoverView;
import com.brilazo.user.view.MyCropImageView;
import com.brilazo.view.dialog.DialogHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCropImageActivity extends AppCompatActivity {

    private MyCropImageView cropView;

    private String sourcePath;
    private int imageWidth;
    private int imageHeight;
    private String outPath;
    private Toolbar toolbar;
    /**
     * Set on the first pre-draw pass in showImage, so the measured size is pushed to the crop and
     * cover views only once.
     */
    boolean laidOut = false;
    private Context context;
    String tag = getClass().getSimpleName();
    /**
     * Set in the SaveCropTask constructor and cleared in handleCropResult; cropAndSave ignores
     * taps while it is true.
     */
    boolean cropping = false;

    /**
     * Returns the rotated copy and recycles the input, or returns the input itself when
     * createBitmap runs out of memory. Callers must therefore only use the returned bitmap
     * afterwards.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int rotation) {

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // keep the unrotated bitmap when there is not enough memory
        }
        if (null == bmp) {
            bmp = bitmap;
        }
        // Recycle only when a distinct copy was made; when createBitmap hands back the same
        // object, recycling it would destroy the returned image.
        if (bitmap != bmp) {
            bitmap.recycle();
            bitmap = bmp;
        }
        return bitmap;
    }

    /**
     * Filled by initViews; null means the source could not be decoded and the activity is
     * finishing.
     */
    private Bitmap bitmap;

    /**
     * The extra keys, including the "ima_heigh" spelling, must match the ones onCreate reads. The
     * caller receives the result under request code 1.
     */
    public static void start(Activity activity, String source, int width, int height, String outfile) {
        Intent i = new Intent();
        i.setClass(activity, MyCropImageActivity.class);
        i.putExtra("source_file_path", source);
        i.putExtra("ima_width", width);
        i.putExtra("ima_heigh", height);
        i.putExtra("out_file_path", outfile);
        activity.startActivityForResult(i, 1);
    }

    AlertDialog progressDialog = null;

    /**
     * Shows a progress dialog, checks the network and the cropped file, then posts the file as a
     * multipart form. OkHttp calls back on a background thread, and observeOn moves onNext and
     * onError to the main thread so the dialog and toasts can be touched. Each path dismisses the
     * dialog: no network, missing file, a response or a failure.
     */
    private void uploadAvatar(final String avatarPath) {

        // Dismiss any dialog left from an earlier upload before the reference is replaced, so it
        // cannot stay on screen unreachable.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = DialogHelper.createProgressDialog(context, "正在上传...");
        progressDialog.show();

        if (!ApiConfig.isNetworkAvailable(context)) {
            progressDialog.dismiss();
            Toast.makeText(context, getString(R.string.msg_no_network), Toast.LENGTH_SHORT).show();
        } else {

            File file = new File(avatarPath);
            if (!file.exists()) {
                progressDialog.dismiss();
                Toast.makeText(context, getString(R.string.msg_cut_image_failure), Toast.LENGTH_SHORT).show();
                return;
            }
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
            MultipartBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("avaterfile", "newhead.jpg", fileBody)
                    .build();
            final Request request = new Request.Builder()
                    .url(ApiConfig.profileUploadUrl)
                    .post(multipartBody)
                    .build();

            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(final ObservableEmitter<String> emitter) {
                    HttpClient.getInstance(context).getClient().newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            emitter.onError(e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read whatever the HTTP status, so error replies also
                            // reach onNext and are parsed as JSON in handleUploadResult.
                            String json = response.body().string();
                            Log.e("TAG", "kiwi json:" + json);
                            emitter.onNext(json);
                        }
                    });

                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                public void handleResponse(String responseData) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    handleUploadResult(responseData);
                }

                @Override
                public void onNext(String s) {
                    handleResponse(s);
                }

                @Override
                public void onError(Throwable e) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, R.string.msg_upload_failure, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                }

                @Override
                public void onComplete() {

                }
            });
        }

    }

    /**
     * Finishes when decoding fails; onCreate checks bitmap afterwards and stops. Otherwise, if the
     * shorter side exceeds 200dp, the zoom shrinks it to that size. For example, at density 3 the
     * target is 600px, so a shorter side of 1200 gives zoom 0.5. Smaller images keep the view's
     * default zoom.
     */
    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        cropView = (MyCropImageView) findViewById(R.id.img_dislapy);
        bitmap = loadScaledBitmap();
        if (bitmap == null) {
            finish();
        } else {
            int len;
            if (bitmap.getWidth() < bitmap.getHeight()) {
                len = bitmap.getWidth();
            } else {
                len = bitmap.getHeight();
            }
            int targetSize = AppUtils.dpToPx(context, 200);
            if (len > targetSize) {
                float zoom = targetSize * 1.0f / len;
                cropView.setZoom(zoom);
            }
        }
    }

    private void handleUploadResult(String responseData) {
        try {
            Log.e(this.getClass().getSimpleName(), "kiwi json:" + responseData);
            JSONObject jb = new JSONObject(responseData);
            boolean isSuccess = jb.getBoolean("status");
            int code = jb.getInt("code");
            String msg = jb.getString("msg");

            if (isSuccess) {
                JSONObject jo = jb.getJSONObject("data");
                String avatarUrl = jo.getString("avatar");
                String avatarHdUrl = jo.getString("avatarhd");
                if (!avatarUrl.contains("http")) {
                    avatarUrl = "http://" + avatarUrl;
                }
                Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
                // Renames the freshly written crop to a ".temp" path; that path is what gets saved
                // locally and returned as "_path".
                String path = backupExistingFile(outPath);
                avatarHdUrl = TextUtils.isEmpty(avatarHdUrl) ? avatarUrl : avatarHdUrl;
                UserInfoHelper.saveThumb(context, avatarHdUrl, path);
                UserEventDispatcher.getInstance().notifyAvatarChanged(avatarHdUrl);
                Intent i = new Intent();
                i.putExtra("_path", path);
                i.putExtra("_url", avatarUrl);
                setResult(RESULT_OK, i);
                finish();
            } else if (code == 10001) {
                UserInfoHelper.logout(this);
                Toast.makeText(context, R.string.msg_login_expired, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns path unchanged when no file exists there; otherwise renames the file to path plus
     * ".temp" and returns the new path.
     */
    private String backupExistingFile(String path) {
        File dest = new File(path);
        if (dest.exists()) {
            path = dest.getAbsolutePath() + ".temp";
            File temp = new File(path);
            dest.renameTo(temp);
        }
        return path;
    }

    /**
     * Replaces the title with a custom view. Back finishes without setting a result, so the caller
     * gets the default RESULT_CANCELED; done triggers cropAndSave.
     */
    private void initActionBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View vCustom = View.inflate(context, R.layout.actionbar_other_layout, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(vCustom, layoutParams);
        ImageView imgBack = (ImageView) vCustom.findViewById(R.id.img_back);
        TextView textView = (TextView) vCustom.findViewById(R.id.tv_title);
        textView.setText("剪裁图片");
        int dpSize = AppUtils.dpToPx(context, 24);
        textView.setTextColor(Color.WHITE);
        ImageLoader.setPicture(context, imgBack, R.raw.ic_back_topbar_24px, Color.BLACK, Color.WHITE, dpSize, dpSize);

        View vBack = vCustom.findViewById(R.id.lin_back);
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View vSave = vCustom.findViewById(R.id.lin_done);
        vSave.setVisibility(View.VISIBLE);
        vSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSave();
            }
        });
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. A missing tag, flips, unknown values and
     * read errors all give 0, so the image is shown unrotated.
     */
    private int readExifRotation(String path) {
        int ret = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    ret = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    ret = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    ret = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void showImage() {

        // Must run after initViews, since rotateBitmap recycles and replaces the bitmap it
        // decoded.
        int rotation = readExifRotation(sourcePath);
        cropView.setImageBitmap(rotateBitmap(bitmap, rotation));
        // The listener stays registered and returns true on every frame so drawing proceeds;
        // laidOut makes the size push happen once, on the first pass where the view has real
        // dimensions.
        cropView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!laidOut) {
                    int width = cropView.getWidth();
                    int height = cropView.getHeight();
                    cropView.setViewSize(width, height);
                    MyCoverView coverView = (MyCoverView) findViewById(R.id.fl_display_parent);
                    coverView.setSize(width, height);
                    laidOut = true;
                }
                return true;
            }
        });


    }

    private void cropAndSave() {
        if (cropping) {
            ;
        } else {
            new SaveCropTask().executeOnExecutor(TaskExecutor.getInstance().getExecutor());
        }
    }

    /**
     * Decodes the whole file once just to learn its size, and returns null if that fails. Images
     * with either side under 200dp are decoded at full size and scaled up so the shorter side
     * reaches that minimum. Larger images are decoded at full size if they fit the screen width
     * and the height left after 81dp of bars; otherwise they are subsampled by 2. On
     * OutOfMemoryError the decode is retried at 3.
     */
    public Bitmap loadScaledBitmap() {
        Bitmap source = null;
        Bitmap bitmap = null;
        int min = AppUtils.dpToPx(context, 200);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        source = BitmapFactory.decodeFile(sourcePath);
        if (source == null) {
            bitmap = null;
        } else {
            int width = source.getWidth();
            int height = source.getHeight();
            // Usable height excludes 48dp plus 33dp from the screen height, the space taken above
            // and below the crop area.
            int dh = getResources().getDisplayMetrics().heightPixels - AppUtils.dpToPx(context, 48 + 33);
            int dw = getResources().getDisplayMetrics().widthPixels;

            // Cleared so the decodes below that pass opt return pixels rather than only bounds.
            opt.inJustDecodeBounds = false;
            float scale;
            if (width < min || height < min) {
                opt.inSampleSize = 1;
                Bitmap bit = BitmapFactory.decodeFile(sourcePath, opt);
                float ws = 1.0f;
                float hs = 1.0f;
                // Only the shorter side's factor moves off 1, so scale is that factor. Example
                // with a 600px minimum: 400x800 gives ws 1.5 and hs 1, so the result is 600x1200.
                if (width < height) {
                    ws = min * 1.0f / width;
                } else {
                    hs = min * 1.0f / height;
                }
                if (ws > hs) {
                    scale = ws;
                } else {
                    scale = hs;
                }
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                bitmap = Bitmap.createBitmap(bit, 0, 0, width, height, matrix, false);
                bit.recycle();
            } else {
                if (width <= dw && height <= dh) {
                    scale = 1;
                    opt.inSampleSize = 1;
                } else {
                    scale = 2;
                    // A sample size of 2 halves each dimension, so a 4000x3000 source decodes at
                    // 2000x1500.
                    opt.inSampleSize = 2;
                }
                try {
                    bitmap = BitmapFactory.decodeFile(sourcePath, opt);
                } catch (OutOfMemoryError e) {
                    // Retries with sample size 3; a second OutOfMemoryError is not caught and
                    // leaves this method.
                    scale++;
                    opt.inSampleSize = (int) scale;
                    bitmap = BitmapFactory.decodeFile(sourcePath, opt);
                }
            }

            source.recycle();
        }
        return bitmap;
    }

    /**
     * Width and height extras default to 100 when absent. An empty or nonexistent source path
     * finishes the screen before any view work.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_crop_layout);
        context = this;
        if (getIntent() == null) {
            this.finish();
        }
        Intent intent = getIntent();
        sourcePath = intent.getStringExtra("source_file_path");
        outPath = intent.getStringExtra("out_file_path");
        imageWidth = intent.getIntExtra("ima_width", 100);
        imageHeight = intent.getIntExtra("ima_heigh", 100);
        outPath = intent.getStringExtra("out_file_path");

        if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
            this.finish();
            return;
        }
        // initViews must run before showImage, which uses the bitmap and cropView it sets. It
        // finishes when the source cannot be decoded, and there is no image to show then.
        initViews();
        if (bitmap == null) {
            return;
        }
        initActionBar();
        showImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * PageTracker pause and resume are paired with the activity lifecycle so the page's visible
     * time is tracked.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(context);
    }

    /**
     * Runs saveCroppedImage on TaskExecutor's executor and reacts on the main thread through
     * onPostExecute.
     */
    private class SaveCropTask extends AsyncTask<Void, Void, Boolean> {
        Intent i;

        /**
         * The constructor runs on the tapping thread before the task is queued, so cropping is
         * already true for a quick second tap.
         */
        SaveCropTask() {
            cropping = true;
            i = new Intent();
        }

        protected Boolean cropInBackground(Void... voids) {
            // Writes the current crop to outPath off the main thread; the boolean says whether the
            // file was written.
            boolean result = cropView.saveCroppedImage(outPath);
            i.putExtra("img_path", sourcePath);
            i.putExtra("isok", result);
            return result;
        }

        /**
         * On success the crop file goes straight to uploadAvatar; on failure a toast is shown.
         * cropping is cleared in both cases so done can be tapped again.
         */
        protected void handleCropResult(Boolean aBoolean) {
            if (aBoolean) {
                LogUtils.log(tag, "kiwi this is crop success");
                uploadAvatar(outPath);
            } else {
                Toast.makeText(context, getString(R.string.msg_cut_image_failure), Toast.LENGTH_SHORT).show();
                LogUtils.log(tag, "kiwi this is crop faild");
            }
            cropping = false;
            super.onPostExecute(aBoolean);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return cropInBackground(voids);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            handleCropResult(aBoolean);

        }
    }


}
