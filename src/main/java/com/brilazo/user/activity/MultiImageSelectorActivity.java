/*
 * Hosts the picture grid fragment in one of two modes, chosen by the launching intent's action. In
 * head mode, a chosen or newly shot picture goes to MyCropImageActivity, which writes to
 * HEAD_IMAGE_PATH. In edit mode, the fragment broadcasts the chosen path and closes the screen. On
 * API 23+ storage read permission is requested first, and the fragment is created only once it is
 * granted; a denial closes the screen. The fragment's folder list feeds the MutiImageSelectView
 * drop-down, and the folder picked there is pushed back into the grid; camera-permission results
 * arrive here under code 100 and call the fragment's openCamera.
 */
package com.brilazo.user.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.tracker.PageTracker;
import com.brilazo.common.picture.ImageLoader;
import com.brilazo.common.util.ApiConfig;
import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.LogUtils;
import com.brilazo.common.util.ViewUtils;
import com.brilazo.user.R;
import com.brilazo.user.account.ImageFolder;
import com.brilazo.user.account.ImageItem;
import com.brilazo.user.view.MutiImageSelectView;

import java.io.File;
import java.util.List;

public class MultiImageSelectorActivity extends AppCompatActivity implements MultiImageSelectorFragment.OnImageSelectListener {
    public static String TAG = "MultiImageSelectorActivity";
    /**
     * Fixed output file for the cropped head picture; both onCameraShot here and the fragment's
     * head-mode click crop into it.
     */
    public static String HEAD_IMAGE_PATH = ApiConfig.appDir + "/head/head.jpg.temp";
    /**
     * These actions pick the mode in onCreate; ACTION_GET_EDIT is also the action of the broadcast
     * the fragment sends with a chosen picture path.
     */
    public static String ACTION_GET_HEAD = "com.brilazo.xuanbiaoqing.get.head.img";
    public static String ACTION_GET_EDIT = "com.brilazo.xuanbiaoqing.get.edit.img";

    private Context context;
    //是否选择头像
    private boolean isHeadMode = false;
    //是否选择编辑模式
    private boolean isEditMode = false;
    /**
     * Stays null until storage permission is held and the fragment is built, so getFolders and
     * onSaveInstanceState check it first.
     */
    private MultiImageSelectorFragment fragment;
    private MutiImageSelectView selectView;
    private TextView folderNameView;
    private View folderChoiceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muti_img_select_layout);
        context = this;
        // An empty or unknown action leaves both flags false, which the fragment reads as neither
        // head nor edit mode, so its camera cell stays on.
        if (getIntent() != null) {
            String action = getIntent().getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ACTION_GET_HEAD)) {
                    isHeadMode = true;
                } else if (ACTION_GET_EDIT.equals(action)) {
                    isEditMode = true;
                }
            }
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Below API 23, or when read permission is already held, the grid is built at once;
        // otherwise request code 1 defers building it to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MultiImageSelectorActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            // After recreation, a saved camera path whose file now exists is treated as a finished
            // shot, so in head mode the photo still reaches the crop step.
            if (savedInstanceState != null) {
                String cameraPath = savedInstanceState.getString("_cammer_path", "");
                File f = new File(cameraPath);
                if (f.exists()) {
                    onCameraShot(f);
                }
            }
            fragment = MultiImageSelectorFragment.newInstance(isHeadMode, isEditMode);
            // replace() swaps out any fragment already in R.id.fragment_grid, including one the
            // fragment manager restored after recreation.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_grid, fragment).commit();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and sets the toolbar again, this time with the custom title bar
        // view.
        initActionBar();
        findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectView = (MutiImageSelectView) findViewById(R.id.frament_select_View);
        folderNameView = (TextView) findViewById(R.id.tv_folder_name);
        int radius = AppUtils.dpToPx(context, 24f);
        ViewUtils.setTintedIcon(this, R.id.img_choice_all, R.raw.ic_dropdown_24px, Color.parseColor("#f0f1f3"), radius);

        folderChoiceView = findViewById(R.id.lin_choice_fold);
        folderChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder button toggles the drop-down; it opens only once the fragment exists
                // and its loader has filled the folder list, so earlier taps do nothing.
                if (selectView.isShowing()) {
                    selectView.hide();
                } else {
                    if (getFolders() != null) {
                        selectView.setData(getFolders());
                        selectView.show();
                    }
                }
            }
        });
        selectView.setISelectListens(new MutiImageSelectView.OnImageSelectListener() {
            @Override
            public void onImageSelected(List<ImageItem> imageItems, String folderName, boolean isAll) {
                // isAll is passed on as the fragment's camera flag, so the camera cell shows only
                // while the all-pictures entry is selected.
                fragment.setImages(imageItems, isAll);
                folderNameView.setText(isAll ? "全部图片" : folderName);
            }
        });
        if (android.os.Build.VERSION.SDK_INT > 21) {
            View bottomToobar = findViewById(R.id.lin_bottom_bar);
            bottomToobar.setElevation(getResources().getDimensionPixelOffset(R.dimen.bottom_navigation_elevation));
        }
    }

    /**
     * Returns null while the fragment is not built; the fragment's own list is also null until its
     * first load finishes.
     */
    private List<ImageFolder> getFolders() {
        if (fragment != null) {
            return fragment.getFolders();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The inflated bar is given MATCH_PARENT width as the action bar's custom view; its back
        // icon is tinted white at 24dp.
        View actionbar = View.inflate(context, R.layout.actionbar_command_layout, null);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionbar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = (TextView) actionbar.findViewById(R.id.tv_title);
        title.setText("选择图片");
        title.setTextColor(Color.WHITE);
        ImageView back = (ImageView) actionbar.findViewById(R.id.img_back);
        int size = AppUtils.dpToPx(context, 24f);
        ImageLoader.setPicture(context, back, R.raw.ic_back_topbar_24px, Color.BLACK, Color.WHITE, size, size);
    }

    /**
     * The mode travels only as the intent action: true gives head mode, false gives edit mode, in
     * which the fragment starts without the camera cell.
     */
    public static void start(Context context, boolean isHead) {
        Intent intent = new Intent(isHead ? ACTION_GET_HEAD : ACTION_GET_EDIT);
        intent.setClass(context, MultiImageSelectorActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCameraShot(File file) {
        LogUtils.log(TAG, "onCameraShot" + HEAD_IMAGE_PATH + " isSelectHeadImage:" + isHeadMode);
        // Called by the fragment after a successful capture and by onCreate on restore; outside
        // head mode the shot is ignored here. Any old crop output is deleted before the photo goes
        // to a 48dp-square crop into HEAD_IMAGE_PATH.
        if (file != null && isHeadMode) {
            File crop = new File(HEAD_IMAGE_PATH);
            crop.getParentFile().mkdirs();
            if (crop.exists()) {
                crop.delete();
            }
            int size = AppUtils.dpToPx(getBaseContext(), 48f);
            MyCropImageActivity.start(this, file.getAbsolutePath(), size, size, crop.getAbsolutePath());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(this);
    }

    @Override
    public void setBottomBarVisible(boolean visible) {
        // The fragment hides this bar when a load finds no pictures and shows it again when a load
        // yields pictures or in head mode.
        View bottomToobar = findViewById(R.id.lin_bottom_bar);
        bottomToobar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open folder drop-down and consumes the key; only a press with the
        // drop-down closed leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && selectView.isShowing()) {
            selectView.hide();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 100 comes from the fragment's camera request, which is made on this activity,
            // so the result lands here and is passed on by calling openCamera directly.
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fragment.openCamera();
                } else {
                    Toast.makeText(context, "需求授权,才能使用相机", Toast.LENGTH_SHORT).show();
                }
                break;
            // Code 1 is the storage request from onCreate: a denial closes the screen, a grant
            // builds the fragment if onCreate skipped it. commitAllowingStateLoss does not throw
            // if the activity's state was already saved.
            case 1:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }else{
                    permissionGranted=true;
                    if(fragment==null){
                        fragment = MultiImageSelectorFragment.newInstance(isHeadMode, isEditMode);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_grid, fragment).commitAllowingStateLoss();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 1 closes the selector; results of requests the fragment
        // started are routed to the fragment by the super call.
        if(resultCode==RESULT_OK&&requestCode==1){
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pending camera path so onCreate can pick up the shot after recreation;
        // skipped while the fragment does not exist.
        if (fragment != null) {
            outState.putString("_cammer_path", fragment.getCameraPath());
        }
    }

    boolean permissionGranted=false;
}
