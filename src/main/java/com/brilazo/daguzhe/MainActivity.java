/*
 * Hosts the app's five bottom tabs, each a fragment kept under a fixed tag in one container, and
 * starts background work once the view is ready. onCreate loads the layout and the update helper;
 * onPostCreate then finds the navigation view, adds the tabs, and runs the push, upload-service,
 * settings-sync, update and permission steps. Tab clicks and the back key both go through
 * switchTab, which hides every other tagged fragment and shows or adds the chosen one, tracking it
 * in currentFragment. Pressing back twice within three seconds on the first tab clears caches and
 * the session and finishes.
 */
package com.brilazo.daguzhe;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.bumptech.glide.Glide;
import com.brilazo.common.util.LogUtils;
import com.brilazo.daguzhe.fragments.BaseFragment;
import com.brilazo.daguzhe.fragments.ClassFragment;
import com.brilazo.daguzhe.fragments.CouponFragment;
import com.brilazo.daguzhe.fragments.IndexFragment;
import com.brilazo.daguzhe.fragments.MineFragment;
import com.brilazo.daguzhe.fragments.NingFreeShipFragment;
import com.brilazo.daguzhe.servers.BackGroundServer;
import com.brilazo.daguzhe.storage.PrefsHelper;
import com.brilazo.daguzhe.view.navigation.CustomBottomNavigationView;
import com.brilazo.daguzhe.view.navigation.OnItemSelectedListener;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.account.UserInfo2;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.pridelin.update.UpdateDialogHelper;

public class MainActivity extends AppCompatActivity {

    /**
     * Fragment manager tags for the five tabs; switchTab finds each fragment by these, so each tag
     * must stay unique and unchanged.
     */
    public static String TAG_RECOMMEND="recommand";
    public static String TAG_CLASS="class";
    public static String TAG_MINE="mine";
    public static String TAG_NINE_FREE_SHIP="nine_free_ship";
    public static String TAG_COUPON="coupon";
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always just show the toast.
     */
    long lastBackPressTime=0;
    private Context activityContext;
    private CustomBottomNavigationView navigationView;
    /**
     * The fragment switchTab last showed; reselecting a tab notifies it.
     */
    private Fragment currentFragment;
    /**
     * Created in onCreate and released in onDestroy; checkUpdate depends on it being set first.
     */
    private UpdateDialogHelper updateChecker;

    private void initNavigation(){
        // Must run before setupTabs and onKeyDown, which both use navigationView without a null
        // check.
        navigationView = (CustomBottomNavigationView)findViewById(R.id.design_navigation_view);
    }

    private void setupTabs() {
        int onSelectColor = ContextCompat.getColor(activityContext, R.color.color_select_color);
        int unSelectColor = ContextCompat.getColor(activityContext, R.color.color_un_select_color);
        // switchTab maps indices 0 to 4 to recommend, class, nine-free-ship, coupon and mine, the
        // same order these items are added in.
        navigationView.addItem(getString(R.string.msg_recommand), R.raw.tab_ic_home_sel, R.raw.tab_ic_home_nor_24px, onSelectColor, unSelectColor);
        navigationView.addItem(getString(R.string.msg_class), R.raw.tab_ic_classify_sel_24, R.raw.tab_ic_classify_nor_24px, onSelectColor, unSelectColor);
        navigationView.addItem(getString(R.string.msg_nine_free_shipping), R.raw.tab_ic_9_9_sel, R.raw.tab_ic_9_9_nor_24px, onSelectColor, unSelectColor);
        navigationView.addItem(getString(R.string.msg_coupon), R.raw.tab_ic_coupon_sel_24px, R.raw.tab_ic_coupon_nor_24px, onSelectColor, unSelectColor);
        navigationView.addItem(getString(R.string.msg_mine), R.raw.tab_ic_my_sel_24px, R.raw.tab_ic_my_nor_24px, onSelectColor, unSelectColor);
        navigationView.setOnNavavigationClick(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int item) {
                switchTab(item);
            }

            @Override
            public void onItemReselected(int item) {
                // Reselecting the visible tab is passed on only if its fragment is a BaseFragment;
                // any other fragment gets no call.
                if (currentFragment != null && currentFragment instanceof BaseFragment) {
                    ((BaseFragment) currentFragment).onTabReselected();
                }
            }
        });
    }

    /**
     * Runs once from onPostCreate: turns push on or off from the saved preference, logs the push
     * registration, starts BackGroundServer with the upload action and _type 1, then syncs
     * settings, checks for updates and asks for storage permission.
     */
    private void initServices() {
        // 推送
        if (PrefsHelper.isNotifyEnabled(activityContext)) {
            MiPushClient.resumePush(activityContext.getApplicationContext(), null);
        } else {
            MiPushClient.pausePush(activityContext.getApplicationContext(), null);
        }
        LogUtils.log("TAG","tree mi push id:"+MiPushClient.getRegId(activityContext.getApplicationContext())
            +" 别名:"+MiPushClient.getAllAlias(activityContext));
        Intent intent = new Intent(BackGroundServer.uploadAction);
        intent.putExtra("_type",1);
        intent.setClass(activityContext,BackGroundServer.class);
        activityContext.startService(intent);
        // 同步设置
        syncUserSettings();
        // 自动更新
        checkUpdate();
        checkStoragePermission();
    }

    /**
     * Uploads gender and birthday only for a logged-in user with a uid, and only for a field not
     * yet marked synced whose value is not the placeholder "未设置".
     */
    private void syncUserSettings() {
        UserInfo2 userInfo = UserInfoHelper.loadUserInfo(activityContext);
        if (userInfo == null || TextUtils.isEmpty(userInfo.uid)) {
            return;
        } else {
            /** 同步性别 */
            if (!UserInfoHelper.isSexSynced(activityContext) && !"未设置".equals(userInfo.gender)) {
                UserInfoHelper.uploadSex(activityContext, UserInfo2.isMaleGender(userInfo.gender));
            }
            /** 同步出生日期 */
            if (!UserInfoHelper.isBirthdaySynced(activityContext) && !"未设置".equals(userInfo.birthday)) {
                UserInfoHelper.uploadBirthday(activityContext, userInfo.birthday);
            }
        }
    }

    private void checkUpdate(){
        //app更新，每次打开app都会自动检测更新
        updateChecker.checkVersion(false);
    }

    /**
     * Returns true when READ_EXTERNAL_STORAGE is already held or the device is below API 23;
     * otherwise it asks for it with request code 1 and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private boolean checkStoragePermission(){
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int permission = this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            } else {
                granted = true;
            }
        } else {
            granted = true;
        }
        return granted;
    }


    /**
     * 退出程序
     */
    public void exitApp(){
        // Clears Glide's memory cache, blanks the session token and shuts the trade SDK through
        // clearSession, then finishes this activity; the process is not killed here.
        Glide.get(activityContext).clearMemory();
        MyApplication.getInstance().clearSession();
        finish();
    }

    /**
     * 切换tab
     * @param idx
     */
    public void switchTab(int idx){
        // Each case hides the four other tagged fragments, then shows the chosen one if the
        // manager already has it, or else adds a new instance under its tag into frame_content,
        // and records it in currentFragment. Hiding rather than removing keeps each tab's state
        // alive. Indices outside 0 to 4 commit an empty transaction.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (idx){
            case 0:
                Fragment classF = manager.findFragmentByTag(TAG_CLASS);
                if(classF!=null){
                    transaction.hide(classF);
                }

                Fragment minerF = manager.findFragmentByTag(TAG_MINE);
                if (minerF != null) {
                    transaction.hide(minerF);
                }
                Fragment nineF = manager.findFragmentByTag(TAG_NINE_FREE_SHIP);
                if (nineF != null)
                    transaction.hide(nineF);
                Fragment couponF = manager.findFragmentByTag(TAG_COUPON);
                if(couponF!=null)
                    transaction.hide(couponF);

                Fragment indexFragment = manager.findFragmentByTag(TAG_RECOMMEND);
                if(indexFragment != null){
                    transaction.show(indexFragment);
                    // A fragment that was already added is told it is shown again; a newly added
                    // one gets no onTabShown call.
                    if(indexFragment instanceof BaseFragment){
                        ((BaseFragment) indexFragment).onTabShown();
                    }
                } else {
                    // The first visit creates the fragment; its tag lets later visits and a
                    // recreated activity find it again instead of adding a duplicate.
                    indexFragment = IndexFragment.newInstance();
                    transaction.add(R.id.frame_content, indexFragment,TAG_RECOMMEND);
                }
                currentFragment = indexFragment;
                break;
            case 1:
                Fragment indexF = manager.findFragmentByTag(TAG_RECOMMEND);
                if(indexF!=null){
                    transaction.hide(indexF);
                }

                Fragment minerF1 = manager.findFragmentByTag(TAG_MINE);
                if (minerF1 != null) {
                    transaction.hide(minerF1);
                }
                Fragment nineF1 = manager.findFragmentByTag(TAG_NINE_FREE_SHIP);
                if (nineF1 != null)
                    transaction.hide(nineF1);
                Fragment couponF1 = manager.findFragmentByTag(TAG_COUPON);
                if(couponF1!=null)
                    transaction.hide(couponF1);

                Fragment classFragment = manager.findFragmentByTag(TAG_CLASS);
                if(classFragment!=null) {
                    transaction.show(classFragment);
                    if(classFragment instanceof BaseFragment){
                        ((BaseFragment) classFragment).onTabShown();
                    }
                }else {
                    classFragment=ClassFragment.newInstance();
                    transaction.add(R.id.frame_content,classFragment,TAG_CLASS);
                }
                currentFragment = classFragment;
                break;
            case 2:
                Fragment indexF2 = manager.findFragmentByTag(TAG_RECOMMEND);
                if(indexF2!=null){
                    transaction.hide(indexF2);
                }

                Fragment couponF2 = manager.findFragmentByTag(TAG_COUPON);
                if(couponF2!=null){
                    transaction.hide(couponF2);
                }

                Fragment minerF2 = manager.findFragmentByTag(TAG_MINE);
                if (minerF2 != null) {
                    transaction.hide(minerF2);
                }

                Fragment classF2 = manager.findFragmentByTag(TAG_CLASS);
                if (classF2 != null) {
                    transaction.hide(classF2);
                }

                Fragment nineShipFF = manager.findFragmentByTag(TAG_NINE_FREE_SHIP);
                if(nineShipFF != null){
                    transaction.show(nineShipFF);
                    if(nineShipFF instanceof BaseFragment){
                        ((BaseFragment) nineShipFF).onTabShown();
                    }
                } else {
                    nineShipFF = NingFreeShipFragment.newInstance();
                    transaction.add(R.id.frame_content, nineShipFF, TAG_NINE_FREE_SHIP);
                }
                currentFragment = nineShipFF;
                break;
            case 3:
                Fragment indexF3 = manager.findFragmentByTag(TAG_RECOMMEND);
                if(indexF3!=null){
                    transaction.hide(indexF3);
                }

                Fragment mineF3 = manager.findFragmentByTag(TAG_MINE);
                if(mineF3 != null){
                    transaction.hide(mineF3);
                }

                Fragment classF3 = manager.findFragmentByTag(TAG_CLASS);
                if (classF3 != null) {
                    transaction.hide(classF3);
                }

                Fragment nineShipF3 = manager.findFragmentByTag(TAG_NINE_FREE_SHIP);
                if (nineShipF3 != null) {
                    transaction.hide(nineShipF3);
                }

                Fragment couponF3 = manager.findFragmentByTag(TAG_COUPON);
                if(couponF3 != null){
                    transaction.show(couponF3);
                    if(couponF3 instanceof BaseFragment){
                        ((BaseFragment)couponF3).onTabShown();
                    }
                } else {
                    couponF3 = CouponFragment.newInstance();
                    transaction.add(R.id.frame_content, couponF3, TAG_COUPON);
                }
                currentFragment = couponF3;
                break;
            case 4:
                Fragment classF4 = manager.findFragmentByTag(TAG_CLASS);
                if(classF4!=null){
                    transaction.hide(classF4);
                }

                Fragment indexF4 = manager.findFragmentByTag(TAG_RECOMMEND);
                if(indexF4!=null){
                    transaction.hide(indexF4);
                }

                Fragment nineShipF4 = manager.findFragmentByTag(TAG_NINE_FREE_SHIP);
                if (nineShipF4 != null) {
                    transaction.hide(nineShipF4);
                }

                Fragment couponF4 = manager.findFragmentByTag(TAG_COUPON);
                if(couponF4 != null){
                    transaction.hide(couponF4);
                }

                // Unlike the other four cases, showing an existing mine fragment here does not
                // call onTabShown.
                Fragment minerF4 = manager.findFragmentByTag(TAG_MINE);
                if (minerF4 != null) {
                    transaction.show(minerF4);
                } else {
                    minerF4 = MineFragment.newInstance();
                    transaction.add(R.id.frame_content, minerF4, TAG_MINE);
                }
                currentFragment = minerF4;
                break;
        }
        // Commits even after the activity state has been saved, avoiding IllegalStateException; a
        // switch made then can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the layout and update helper are set up here; navigation and services wait for
        // onPostCreate, which runs after onStart.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // activityContext is this activity itself, used by later steps for resources, preferences
        // and services.
        activityContext = this;
        updateChecker=new UpdateDialogHelper(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shuts the trade SDK and releases the update helper when the activity is destroyed.
        AlibcTradeSDK.destory();
        updateChecker.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // process records whether the key was handled here; if not, the event falls through to
        // super.onKeyDown.
        boolean process=false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on any tab other than the first returns to tab 0, switching the fragment and
            // then syncing the bar's selection, and consumes the key.
            if(navigationView.getCurrenSelect() !=0) {
                switchTab(0);
                navigationView.setSelecItem(0);
                process=true;
            }
            else {
                // Example: a press at 10000 ms shows the toast and stores 10000; a press at 12000
                // ms is 2000 ms later, within 3000, so the app exits; a press at 14000 ms would be
                // 4000 ms later and only toast again.
                long now=System.currentTimeMillis();
                if(now-lastBackPressTime>3000) {
                    Toast.makeText(activityContext,R.string.msg_press_exit,Toast.LENGTH_SHORT).show();
                    lastBackPressTime=now;
                    process=true;
                }else {
                    // exitApp leaves process false, so super.onKeyDown still receives this back
                    // press.
                    exitApp();
                }
            }
        }

        if(!process) {
            process= super.onKeyDown(keyCode, event);
        }
        return process;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Order matters: the navigation view must be found before tabs are added, and initServices
        // uses updateChecker, which onCreate has already built.
        initNavigation();
        setupTabs();
        initServices();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //申请成功，进行相应操作
                    LogUtils.log("MainActicty", "tree this is 授权成功");
                } else {

                    Toast.makeText(getBaseContext(), "请授相关访问权限",Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
}
