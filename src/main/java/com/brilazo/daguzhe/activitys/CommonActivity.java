/*
 * Hosts several pages chosen by an integer type from the Intent: 1 and any unlisted value show
 * browse history, 2 shows help, 4 and 5 show messages, and 6 shows a goods search. onCreate reads
 * the type and its extras, and onPostCreate sets the title and toolbar button and then installs
 * the matching fragment, which is kept in currentFragment. On the browse history page, a toolbar
 * delete button clears the history on the server behind a progress dialog. Leaving a message page
 * can start the app's launch activity when the app's task holds one activity or fewer.
 */
package com.brilazo.daguzhe.activitys;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.brilazo.common.util.ViewUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.daguzhe.listener.DeleteListener;
import com.brilazo.daguzhe.fragments.BlannerGoodsFragment;
import com.brilazo.daguzhe.fragments.BrowseHisFragment;
import com.brilazo.daguzhe.fragments.MessageFragment;
import com.brilazo.daguzhe.fragments.ServiceFragment;
import com.brilazo.user.activity.BaseActivity;

/**
 * 按类型显示浏览历史、帮助、消息等页面
 */
public class CommonActivity extends BaseActivity {
    private Fragment currentFragment = null;

    /**
     * type picks the page as described above; no other extras are set.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent();
        intent.setClass(context, CommonActivity.class);
        intent.putExtra("_type", type);
        context.startActivity(intent);
    }

    /**
     * Used for type 6: searchName becomes the title and is forwarded to the fragment together with
     * endChoiceArg.
     */
    public static void startWithSearch(Context context, int type, String searchName, String endChoiceArg) {
        Intent intent = new Intent();
        intent.setClass(context, CommonActivity.class);
        intent.putExtra("_type", type);
        intent.putExtra("_search_name", searchName);
        intent.putExtra("_end_choice_arg", endChoiceArg);
        context.startActivity(intent);
    }

    /**
     * When newTask is true, FLAG_ACTIVITY_NEW_TASK is added so that a Context that is not an
     * Activity can start this screen.
     */
    public static void startWithFlags(Context context, int type, boolean newTask) {
        Intent intent = new Intent();
        intent.setClass(context, CommonActivity.class);
        intent.putExtra("_type", type);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    private int type;

    private String searchName, endChoiceArg;

    /**
     * Type 1, type 6 and unknown types fall through to the browse history title; onPostCreate sets
     * type 6's title from searchName instead.
     */
    private int getTitleRes() {
        switch (type) {
            case 4:
                return R.string.msg_sys_msg;
            case 5:
                return R.string.msg_personal_msg;
            case 2:
                return R.string.msg_help;
        }
        return R.string.msg_browse_his;
    }

    private AlertDialog deleteDialog;


    /**
     * Any earlier dialog is dismissed first, so that only one is showing.
     */
    private void deleteAllGoods() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }

        // Returns with no dialog and no request when the history fragment reports an empty list.
        if (currentFragment != null && currentFragment instanceof BrowseHisFragment) {
            if (((BrowseHisFragment) currentFragment).isListEmpty()) {
                return;
            }
        }
        deleteDialog = ViewUtils.createProgressDialog(context, context.getString(R.string.msg_delete_all_goods));
        deleteDialog.show();
        // The progress dialog stays up until the callback below dismisses it.
        ApiService.clearExplodeHistory(new DeleteListener() {
            @Override
            public void onDeleted(boolean isSuccess) {
                // The dialog and the fragment are touched only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (deleteDialog != null && deleteDialog.isShowing()) {
                            deleteDialog.dismiss();
                        }

                        // Only a delete the server confirmed empties the list shown here.
                        if (isSuccess && currentFragment != null && currentFragment instanceof BrowseHisFragment) {
                            ((BrowseHisFragment) currentFragment).clearList();
                        }

                    }
                });

            }
        });

    }

    /**
     * For message types, a count above 1 means finishing returns to an earlier screen of the app.
     * With 1 or 0 (also 0 when the task list cannot be read), the app's launch intent is started
     * before finishing.
     */
    private void exitToHome() {
        if (type == 5 || type == 4) {
            int taskCount = countAppTasks();
            if (taskCount > 1) {
                finish();
            } else {
                startActivity(getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Returns numActivities of the first of up to 10 running tasks whose base activity belongs to
     * this package. Returns 0 if no task matches or a SecurityException is thrown.
     */
    private int countAppTasks() {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(10)) {
                if (task.baseActivity.getPackageName().equals(context.getPackageName())) {
                    return task.numActivities;
                }
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        }
        return 0;
    }

    @Override
    public void goBack() {
        exitToHome();
    }

    /**
     * Only the browse history page (type 1) acts on the toolbar button, and onPostCreate shows
     * that button only for type 1.
     */
    @Override
    public void onSaveClick() {
        if (type == 1) {
            deleteAllGoods();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_his);
        // A missing extra gives 1, the browse history page.
        type = getIntent().getIntExtra("_type", 1);
        if (type == 4 || type == 5) {
            int number = countAppTasks();
            // Swipe-back is enabled only if countAppTasks finds a task belonging to this app.
            setSwipeBackEnabled(number > 0);
        } else if (type == 6) {
            searchName = getIntent().getStringExtra("_search_name");
            endChoiceArg = getIntent().getStringExtra("_end_choice_arg");
            if (TextUtils.isEmpty(searchName)) {
                finish();

            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        if (type == 6) {
            // For type 6 the title is the search text rather than a string resource.
            setTitle(searchName);
        } else {
            setTitle(getTitleRes());
        }

        if (type == 1) {
            // The button is set up before super.onPostCreate, just as the title is.
            setSaveButton(true, R.raw.ic_delete_16px, Color.WHITE);
        }
        super.onPostCreate(savedInstanceState);

        Fragment fragement;
        switch (type) {
            case 5:
            case 4:
                fragement = MessageFragment.newInstance(type);
                break;
            case 6:
                fragement = BlannerGoodsFragment.newInstance();
                ((BlannerGoodsFragment) fragement).setSearchArgs(searchName, endChoiceArg);
                break;
            case 2:
                fragement = ServiceFragment.newInstance();
                break;
            default:
                fragement = BrowseHisFragment.newInstance();
                break;
        }
        // Kept so that deleteAllGoods can reach the history fragment.
        currentFragment = fragement;
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragement).commitAllowingStateLoss();
    }


}
