/*
 * Screen with a back button and two tabs over a ViewPager. The first page is MyHourFragment and
 * the second is VolunteerRankFragment, and each tab's label comes from the titles list through
 * FragmentAdapter.
 */
package com.obvovo.volunteer.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.adapter.FragmentAdapter;
import com.obvovo.volunteer.fragment.MyHourFragment;
import com.obvovo.volunteer.fragment.VolunteerRankFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 志愿记录: my service hours and the volunteer ranking, one tab each.
 */
public class VolunteerRecordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_record);
        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // FragmentAdapter pairs titles and fragments by index, so both lists must have the same
        // order and length. A fragment without a matching title would make the title lookup throw.
        List<String> titles = new ArrayList<>();
        titles.add("我的志愿时");
        titles.add("志愿排行");
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MyHourFragment());
        fragments.add(new VolunteerRankFragment());
        ViewPager viewPager = (ViewPager) findViewById(R.id.mViewPager);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments, titles));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab);
        // setupWithViewPager creates one tab per adapter page, labelled with its page title, and
        // keeps the selected tab and the swiped page in step.
        tabLayout.setupWithViewPager(viewPager);
    }
}
