/*
 * Shows one category's content. The title, class id and parent id come from the launching Intent
 * in onCreate, and onPostCreate sets the title and puts a CommonFragment for that id pair into
 * frame_content.
 */
package com.brilazo.daguzhe.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.fragments.CommonFragment;
import com.brilazo.user.activity.BaseActivity;

public class ChidClassActivity extends BaseActivity {

    private String title;
    private String classId;
    private String parentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chid_class);
        // A missing extra gives null, which is passed on unchanged.
        title = getIntent().getStringExtra("_title");
        classId = getIntent().getStringExtra("_id");
        parentId = getIntent().getStringExtra("_parent");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        setTitle(title);
        super.onPostCreate(savedInstanceState);

        Fragment fragement = CommonFragment.newInstance(classId, parentId);
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragement).commitAllowingStateLoss();
    }


}
