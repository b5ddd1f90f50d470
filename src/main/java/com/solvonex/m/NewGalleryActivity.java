/*
 * Hosts one of two image fragments under a matching title: GalleryTab when the intent's type extra
 * is galleryTab, otherwise CollectTab, including when the extra is missing. The fragment is added
 * to case_content only when that container is empty; after a recreation the restored fragment is
 * kept, so two copies never stack.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.widget.TextView;

import com.solvonex.m.fragment.CollectTab;
import com.solvonex.m.fragment.GalleryTab;

/**
 * 家居美图界面(灵感图册)
 * 分界面有 GalleryTab 和 CollectTab
 * 
 *
 */
@SuppressLint("NewApi")
public class NewGalleryActivity extends BaseActivity {

    private TextView titleTextView;
    private Fragment fragment;
    private FragmentManager fragmentManager;

    @Override
    public int contentViewID() {
        return R.layout.new_case;
    }

    @Override
    public void initView() {
        titleTextView = (TextView) findViewById(R.id.view_header_title_txt);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onCreateBody() {
        String type = getIntent().getStringExtra("type");

        fragmentManager = getFragmentManager();
        Fragment restored = fragmentManager.findFragmentById(R.id.case_content);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if ("galleryTab".equals(type)) {
            titleTextView.setText("家居美图");
            fragment = new GalleryTab();
        } else {
            titleTextView.setText("灵感图册");
            fragment = new CollectTab();
        }
        // The transaction is committed only here; when a fragment was restored, it replaces the
        // newly built one in the fragment field and the new one is never added.
        if (restored == null) {
            transaction.add(R.id.case_content, fragment);
            transaction.commit();
        } else {
            fragment = restored;
        }

    }
}
