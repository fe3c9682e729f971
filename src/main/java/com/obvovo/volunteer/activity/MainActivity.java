/*
 * Hosts the two main tabs, home and personal info, as pages of a ViewPager tied to a TabLayout.
 * initViewPager adds custom tab views, gives the pager a FragmentAdapter holding both fragments,
 * and links the two so swiping moves the selected tab and tapping a tab moves the pager. A page
 * change also restarts the visible fragment. onKeyDown swallows the menu key and needs two back
 * presses within INTERVAL to close the screen.
 */
package com.obvovo.volunteer.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovo.volunteer.R;
import com.obvovo.volunteer.adapter.FragmentAdapter;
import com.obvovo.volunteer.application.MainApplication;
import com.obvovo.volunteer.fragment.HomeFragment;
import com.obvovo.volunteer.fragment.MyInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity{

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private long mExitTime;
    /**
     * Milliseconds allowed between the two back presses that close the screen.
     */
    private static final int INTERVAL = 2000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mTabLayout = (TabLayout) findViewById(R.id.tab);
        this.initViewPager();
    }

    /**
     * init ViewPager
     */
    private void initViewPager() {
        // The titles list stays empty; the tabs show their custom views instead.
        List<String> titles = new ArrayList<>();
        // Tab order must match the fragments list below, since tabs and pages are paired by
        // position.
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabIcon("首页",R.drawable.tab_home,0)));
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabIcon("我的",R.drawable.tab_my,1)));
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new MyInfoFragment());
        FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(mFragmentAdapter);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        //fragment切换刷新
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Takes the fragment at the selected position in the fragment manager's list and
                // calls onStart so that page reloads; this relies on that list being in pager
                // order.
                Fragment fragment = getSupportFragmentManager().getFragments().get(position);
                fragment.onStart();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        mTabLayout.setTabTextColors(Color.BLACK, Color.RED);

        //垂直分割线
        LinearLayout linearLayout = (LinearLayout) mTabLayout.getChildAt(0);

        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);//SHOW_DIVIDER_NONE无；
        // SHOW_DIVIDER_BEGINNING开始；SHOW_DIVIDER_MIDDLE中间；SHOW_DIVIDER_END结尾
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.layout_divider_vertical));
    }

    //底部切换条
    private View tabIcon(String name,int iconID,int i) {
        // Inflated without a parent; the tab attaches the view when it is set as the custom view.
        View newTab = LayoutInflater.from(this).inflate(R.layout.icon_view, null);
        TextView tv = (TextView) newTab.findViewById(R.id.tab_text);
        tv.setText(name);
        ImageView im = (ImageView) newTab.findViewById(R.id.tab_icon);
        im.setImageResource(iconID);
        return newTab;
    }

    /**
     * Back handling: the first press shows confirm_back and records the time, and a second press
     * within 2000 ms finishes. Presses at 0 and 1500 ms close the screen; presses at 0 and 2500 ms
     * only show the toast again. Since mExitTime starts at 0, the first press always shows the
     * toast.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
                MainApplication.getApp().showToast(getResources().getString(R.string.confirm_back));
                mExitTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
        } else{
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

}
