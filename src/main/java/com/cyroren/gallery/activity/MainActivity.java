/*
 * Hosts four tabs under the shared title bar layout and swaps one fragment at a time into the
 * fragments container as tabs are clicked. Each tab's fragment is made on first use and kept in a
 * public field, so switching back reuses it. On creation it sets a result code for callers that
 * used startForResult, and it starts an incremental scan unless an initial scan is still needed.
 * Back presses are intercepted, and the app terminates only on a second press within five seconds.
 */
package com.cyroren.gallery.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.cyroren.gallery.R;
import com.cyroren.gallery.app.BaseApplication;
import com.cyroren.gallery.event.event_main_activity_back_pressed;
import com.cyroren.gallery.fragment.AlbumFragment;
import com.cyroren.gallery.fragment.AllPhotoFragment;
import com.cyroren.gallery.fragment.MeFragment;
import com.cyroren.gallery.fragment.SecMomentFragment;
import com.cyroren.gallery.service.AlbumManager;
import com.cyroren.gallery.utils.ToastUtils;
import com.cyroren.gallery.widget.NavigationTabs;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends BaseActivityWithTitleBar {

    private static final String TAG = "MainActivity";
    private NavigationTabs tabs;

    private FragmentManager fragmentManager;
    public SecMomentFragment momentFragment;
    public AlbumFragment albumFragment;
    public AllPhotoFragment allPhotoFragment;
    public MeFragment meFragment;

    private Context context = this;
    private MainActivity self = this;

    public static final int REQUEST_CODE_MAIN = 2001;

    private RelativeLayout contentLayout;

	public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

	public static void startForResult(BaseActivity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivityForResult(intent, REQUEST_CODE_MAIN);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Goes through BaseActivityWithTitleBar, which wraps activity_main with the title bar in
        // normal mode.
        setContentView(R.layout.activity_main);

        fragmentManager = getFragmentManager();

        initViews();
        // REQUEST_CODE_MAIN is passed as the result code, which callers of startForResult receive
        // when this activity finishes.
        setResult(REQUEST_CODE_MAIN);

        // Skipped while an initial scan is still needed; GuideActivity.startLoading starts that
        // scan.
        if (!AlbumManager.getInstance().needsInitialScan()) {
            AlbumManager.getInstance().startIncrementScan();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 通过传入的颜色资源，获取对应的颜色值，<br/>
     * 注意：如果传入的颜色id小于等于0，将抛出{@link IllegalArgumentException}
     */
    @Override
    public int getColorById(int colorId) {

        int retColor = 0;

        if(colorId > 0) {
            retColor = getResources().getColor(colorId);
        } else {
            throw new IllegalArgumentException("resource id can not be less 0");
        }
        return retColor;
    }

    @Override
    public void onPause() {
        super.onPause();
        // 清除内存中的图片缓存
        Fresco.getImagePipeline().clearMemoryCaches();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        initTabs();
    }

    private void initTabs() {
        tabs = (NavigationTabs) findViewById(R.id.nv_tabs);

        View.OnClickListener moment = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMomentTab();
            }
        };
        View.OnClickListener album = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAlbumTab();
            }
        };

        View.OnClickListener allPhoto = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAllPhotoTab();
            }
        };
        View.OnClickListener me = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMeTab();
            }
        };
        // Tabs are added in order, so indices 0 to 3 are timeline, smart album, all photos and me;
        // switchToAlbumTab relies on index 1 being the album tab.
        tabs.addTab(R.drawable.iv_tab_timeline_normal, R.drawable.iv_tab_timeline_active, "时间线", moment);
        tabs.addTab(R.drawable.iv_tab_smart_album_normal, R.drawable.iv_tab_smart_album_active, "智能相册", album);
        tabs.addTab(R.drawable.iv_tab_all_photo_normal, R.drawable.iv_tab_all_photo_active, "所有照片", allPhoto);
        tabs.addTab(R.drawable.iv_tab_me_normal, R.drawable.iv_tab_me_active, "我", me);
        // 默认显示第一个页
        tabs.setActive(0);
    }

    private void showMomentTab() {
        // The fragment is made on first use and kept, so replace swaps the same instance back in
        // rather than building a new one per click.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (momentFragment == null) {
            momentFragment = SecMomentFragment.newInstance();
        }
        transaction.replace(R.id.fragments, momentFragment);
        transaction.commit();
    }

    private void showAlbumTab() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (albumFragment == null) {
            albumFragment = AlbumFragment.newInstance();
        }
        transaction.replace(R.id.fragments, albumFragment);
        transaction.commit();
    }

    private void showAllPhotoTab() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (allPhotoFragment == null) {
            allPhotoFragment = AllPhotoFragment.newInstance();
        }
        transaction.replace(R.id.fragments, allPhotoFragment);
        transaction.commit();
    }

    private void showMeTab() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (meFragment == null) {
            meFragment = MeFragment.newInstance();
        }
        transaction.replace(R.id.fragments, meFragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isDispatch = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Posted on every back press, before the exit check, so subscribers see both the first
            // and the second press.
            org.greenrobot.eventbus.EventBus.getDefault().post(new event_main_activity_back_pressed());
        	//在主页，用户需要连续点击两次返回键才能退出
            {
                long currentBackPressTime = System.currentTimeMillis();
                // Example: presses at 10000 and 13000 ms differ by 3000, which is under 5000, so
                // the app terminates. A press at 16000 after one at 10000 instead shows the tip
                // again and restarts the window.
                long diff = currentBackPressTime - lastBackPressTime;
                
                // 如果距上次点击不到5秒，则退出
                if (diff < 5 * 1000) {
	                BaseApplication.getInstance().onTerminate();
                } else {
                    //output tip prompting user to press twice
                    ToastUtils.showCustomToast(self, "再按一次返回键退出");
	                lastBackPressTime = currentBackPressTime;
	            }
            }
            // Returning true consumes the back key, so the default finish does not run.
            break;
        default:
            isDispatch = super.onKeyDown(keyCode, event);
            break;
        }
        return isDispatch;
    }

    /**
     * Starts at 0, so the first back press is always far over five seconds and only shows the tip.
     */
    long lastBackPressTime = 0;

    @Override
    public Window getWindow() {

        return super.getWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    public void hideTabs () {
        // GONE rather than INVISIBLE, so the tab bar takes no layout space while hidden.
        tabs.setVisibility(View.GONE);
    }
		
    public void showTabs () {
        tabs.setVisibility(View.VISIBLE);
    }
    
    public void switchToAlbumTab () {
        showAlbumTab();
        // Marks tab 1 active after loading its fragment, matching the order the tabs were added.
        tabs.setActive(1);
    }
}
