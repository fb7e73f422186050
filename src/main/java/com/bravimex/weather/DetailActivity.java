/*
 * Splash screen that waits briefly, then opens either the add-city search for the shortcut action
 * or the main screen, forwarding the notification extras it read. On the welcome path a one-second
 * Runnable leads to navigateToMain; on the guide path a message sent after five seconds, or at
 * once on a tap, leads there. The two-page guide pager with dot indicators replaces the welcome
 * layout only when both the guide flag and the show_ac_link preference are true. A static
 * reference to the live instance lets other code close it through finishInstance.
 */
package com.bravimex.weather;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravimex.weather.core.service.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends Activity implements View.OnClickListener {
    private static final String WELCOME_ACTIVITY_TAG = "WelcomeActivity";
    private static final int LOGO_MAIN_ACTIVITY_MSG = 0;
    private boolean shouldShowGuide;
    /**
     * This and the next two fields are read from the launching intent and passed on unchanged to
     * the main screen.
     */
    private boolean fromNotification;
    private String notificationCityId;
    private long notificationTime;
    private ViewPager guidePager;
    private LinearLayout dotsLayout;
    /**
     * One dot per guide page; the dot at the selected page index is white.
     */
    private ImageView[] dotViews;
    private SharedPreferences startupPrefs;
    /**
     * Set in onCreate and cleared in onDestroy and finishInstance.
     */
    private static DetailActivity instance = null;
    /**
     * Handler on the thread that creates the activity; LOGO_MAIN_ACTIVITY_MSG, delayed or sent at
     * once by a tap, triggers navigation.
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGO_MAIN_ACTIVITY_MSG :
                    Logger2.debug(WELCOME_ACTIVITY_TAG, "mHandler, LOGO_MAIN_ACTIVITY_MSG.");
                    navigateToMain();
                    break;
                default :
                    break;
            }
        }
    };
    private Runnable navigateRunnable = new Runnable() {

        @Override
        public void run() {
            navigateToMain();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent system bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent flags are cleared first, as the bar colours only apply without them and
            // with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = getWindow().getDecorView();
            //make full transparent statusBar
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        instance = this;
        // Private preferences file that holds the guide flag written by saveGuideShown.
        startupPrefs = getSharedPreferences("startupInspectFlag", MODE_PRIVATE);
        boolean flag = isGuideShown();
        boolean showAcLink = PreferenceManager.getDefaultSharedPreferences(DetailActivity.this).getBoolean("show_ac_link", false);
        shouldShowGuide = flag;
        // Guide path: the flag is stored as false and navigation follows after 5,000 ms unless a
        // tap sends the message first.
        if (flag && showAcLink) {
            setContentView(R.layout.accu_guide);
            saveGuideShown(false);
            initGuide();
            mainHandler.sendEmptyMessageDelayed(LOGO_MAIN_ACTIVITY_MSG,
                    5000L);
        } else {
            setContentView(R.layout.welcome);
            mainHandler.postDelayed(navigateRunnable, 1000L);
        }
        // Extras are read after the delay is scheduled; they are used only when navigateToMain
        // runs later.
        readIntentExtras();
        Logger2.info(WELCOME_ACTIVITY_TAG, "onNewIntent, onCreate:" + fromNotification);
    }
    /**
     * Builds two blank ImageView pages, each of which navigates when tapped, plus matching dots;
     * the pager itself also listens for clicks.
     */
    private void initGuide() {
        guidePager = (ViewPager) findViewById(R.id.guide_viewpager);
        guidePager.setOnClickListener(this);
        dotsLayout = (LinearLayout) findViewById(R.id.dots);
        List<ImageView> pages = new ArrayList<ImageView>();
        ImageView p0 = createGuidePage();
        ImageView p1 = createGuidePage();
        pages.add(p0);
        pages.add(p1);
        initDots(pages.size());
        guidePager.setAdapter(new GuidePagerAdapter(pages));
        guidePager.addOnPageChangeListener(new PageChangeListener());
    }
    private ImageView createGuidePage() {
        ImageView img = new ImageView(this);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainHandler.sendEmptyMessage(LOGO_MAIN_ACTIVITY_MSG);
            }
        });
        return img;
    }
    /**
     * Rebuilds the dot row: old views are removed, then length square dots of guide_dot_width are
     * added, the first selected and each later one offset by guide_dot_margin; length 2 gives a
     * white dot and an unselected one with a left margin.
     */
    private void initDots(final int length) {
        if (dotsLayout != null) {
            dotsLayout.removeAllViews();
        }
        if (dotViews != null) {
            dotViews = null;
        }
        dotViews = new ImageView[length];
        for (int i = 0; i < length; i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(
                    R.dimen.guide_dot_width), (int) getResources().getDimension(
                    R.dimen.guide_dot_width));
            dotViews[i] = imageView;
            if (i == 0) {// default selected first item
                dotViews[i].setBackgroundResource(R.drawable.circle_select_white);
            } else {
                dotViews[i].setBackgroundResource(R.drawable.circle_unselect);
                params.leftMargin = (int) getResources().getDimension(R.dimen.guide_dot_margin);
                // layout_marginLeft
            }
            imageView.setLayoutParams(params);
            dotsLayout.addView(imageView);
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentExtras();
        Logger2.info(WELCOME_ACTIVITY_TAG, "onNewIntent, mFromNotification:"
                + fromNotification);
    }
    /**
     * super is not called, so Back does not close the splash.
     */
    @Override
    public void onBackPressed() {
        Logger2.debug(WELCOME_ACTIVITY_TAG, "onBackPressed.");
    }
    @Override
    protected void onDestroy() {
        Logger2.debug(WELCOME_ACTIVITY_TAG, "onDestroy.");
        super.onDestroy();
        // Drops a pending delayed navigation message once the activity is gone.
        mainHandler.removeMessages(LOGO_MAIN_ACTIVITY_MSG);
        instance = null;
    }

    /**
     * Missing extras default to false, null and 0; a null intent leaves the previous values.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            fromNotification = intent.getBooleanExtra("notification", false);
            notificationCityId = intent.getStringExtra("notification_city_id");
            notificationTime = intent.getLongExtra("notification_time", 0);
        }
    }
    /**
     * Does not finish this activity; other code can end it with finishInstance. The shortcut
     * add-city action opens the search screen in a new task with extra_shortcut_add_city set, and
     * any other action opens the main screen with the notification extras.
     */
    public void navigateToMain() {
        Logger2.info(WELCOME_ACTIVITY_TAG, "devuser action:%s", getIntent().getAction());
        if ("com.bravimex.weather.ACTION_SHORTCUT_ADD_CITY".equals(getIntent().getAction())) {
            Intent intent = new Intent(this, SearchCityActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_shortcut_add_city", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, DetailActivityMain.class);
            intent.putExtra("notification", fromNotification);
            intent.putExtra("notification_city_id", notificationCityId);
            intent.putExtra("notification_time", notificationTime);
            startActivity(intent);
        }
    }

    /**
     * Finishes only an instance that is neither destroyed nor already finishing, then clears the
     * reference.
     */
    public static void finishInstance() {
        if (instance != null && !instance.isDestroyed() && !instance.isFinishing()) {
            instance.finish();
            instance = null;
        }
    }

    /**
     * The guide page is currently never shown.
     */
    private boolean isGuideShown() {
        return false;
    }
    /**
     * Stored under the key showNewFunctionFlag2 with commit, so it is on disk before returning.
     */
    private void saveGuideShown(final Boolean isGuideShown) {
        SharedPreferences.Editor edit = startupPrefs.edit();
        edit.putBoolean("showNewFunctionFlag2", isGuideShown);
        edit.commit();
        Logger2.debug(WELCOME_ACTIVITY_TAG, "storage showNewFunctionFlag success.");
    }

    @Override
    public void onClick(final View v) {
        // A click on the pager navigates at once, like a tap on a guide page.
        switch (v.getId()) {
            case R.id.guide_viewpager : {
                mainHandler.sendEmptyMessage(LOGO_MAIN_ACTIVITY_MSG);
                break;
            }
            default :
                break;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            if (dotViews != null) {
                for (int i = 0; i < dotViews.length; i++) {
                    // The position modulo the dot count picks the dot to highlight; with two dots,
                    // page 3 highlights dot 1.
                    if (i == position % (dotViews.length)) {
                        dotViews[i].setBackgroundResource(R.drawable.circle_select_white);
                    } else {
                        dotViews[i].setBackgroundResource(R.drawable.circle_unselect);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(final int state) {

        }
    }

    /**
     * The pages are the prepared ImageViews; each is added to the container when instantiated and
     * returned as its own key, which isViewFromObject compares by identity.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        private List<ImageView> pages;

        GuidePagerAdapter(final List<ImageView> pages) {
            this.pages = pages;
        }
        @Override
        public int getCount() {
            // A null or empty list gives 0 pages.
            if (pages != null && pages.size() > 0) {
                return pages.size();
            }
            return 0;
        }
        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }
        @Override
        public int getItemPosition(final Object object) {
            // POSITION_NONE makes the pager recreate every page after a data change.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);
        }
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }
}
