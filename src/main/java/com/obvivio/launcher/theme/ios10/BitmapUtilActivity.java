/*
 * Shows a swipeable preview of the theme's images and, on tap, applies the theme through the
 * launcher or helps get the launcher installed. onCreate builds one ImageView per entry in
 * imageViewsRes, and GuidePageAdapter serves those same instances to the ViewPager. Clicking the
 * use-theme layout applies the theme if the launcher package is installed. Otherwise it tries a
 * market intent, then a bundled APK, and finally shows a download dialog whose button is handled
 * by the same onClick. onResume and onPause report the session to the analytics agent.
 */
package com.obvivio.launcher.theme.ios10;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivio.launcher.theme.ios10.download.DownloadUtil;
import com.obvivio.launcher.theme.ios10.util.MarketUtil;
import com.obvivio.launcher.theme.ios10.util.PackageUtil;
import com.obvivio.launcher.theme.ios10.util.Util;
import com.obvivio.launcher.theme.ios10.util.WidgetNotificationManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class BitmapUtilActivity extends Activity implements View.OnClickListener {

    private ViewPager viewPager;
    private ViewGroup main, group;
    private ImageView imageView;
    private ImageView[] imageViews;
    private Context mContext;
    private ArrayList<View> pageViews;
    private Dialog mAlertDialog;
    private LinearLayout mLayUseTheme;

    /**
     * Array order is page order. Index 1 is the cover image, which initViews selects as the
     * starting page.
     */
    private Integer[] imageViewsRes = {R.drawable.theme_img_des_2, R.drawable.theme_img_cover,
            R.drawable.theme_img_des_1, R.drawable.theme_img_des_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        initViews();

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        // Suggests wallpaper dimensions equal to the screen size reported by ThemeApplication.
        wallpaperManager.suggestDesiredDimensions(ThemeApplication.getScreenWidth(), ThemeApplication.getScreenHeight());
    }

    private void initViews() {
        LayoutInflater inflater = getLayoutInflater();
        pageViews = new ArrayList<View>();

        // Each resource gets its own full-size ImageView stretched with FIT_XY. pageViews is
        // shared with the adapter, which adds and removes these exact instances.
        for (int i = 0; i < imageViewsRes.length; i++) {
            ImageView pageView = new ImageView(mContext);
            pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pageView.setImageResource(imageViewsRes[i]);
            pageView.setScaleType(ImageView.ScaleType.FIT_XY);
            pageViews.add(pageView);
        }

        imageViews = new ImageView[pageViews.size()];
        // Inflated without a parent and then set as the content view, so the later findViewById
        // calls in this method search this layout.
        main = (ViewGroup) inflater.inflate(R.layout.x_activity_main, null);
        group = main.findViewById(R.id.viewGroup);
        viewPager = main.findViewById(R.id.guidePages);

        setContentView(main);

        viewPager.setAdapter(new GuidePageAdapter());
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());

        // Starts on index 1, the cover image, which needs at least two entries in imageViewsRes.
        viewPager.setCurrentItem(1);

        TextView mThemeSize = findViewById(R.id.theme_size);
        TextView mThemeName = findViewById(R.id.theme_name);

        mLayUseTheme = findViewById(R.id.lay_use_theme);
        mLayUseTheme.setOnClickListener(this);

        // Fills the size label by formatting theme_size with this app's own APK size.
        mThemeSize.setText(getString(R.string.theme_size, Util.getSelfApkSize(this)));
        mThemeName.setText(getResources().getString(R.string.theme_name));
    }

    /**
     * 创建主题美化样式
     *
     * @param mPackageThumbnail
     *            原图
     * @param mThemeThumbnailBackground
     *            主题大背景
     */
    public Bitmap createThemeStyleBitmap(Bitmap mPackageThumbnail, Bitmap mThemeThumbnailBackground) {
        // Delegates to addThemeBackground, which returns the source bitmap unchanged when the
        // background is null.
        return addThemeBackground(mPackageThumbnail, mThemeThumbnailBackground);
    }

    /**
     * 叠加主题背景
     */
    private Bitmap addThemeBackground(Bitmap srcBitmap, Bitmap mThemeThumbnailBackground) {
        try {
            // Builds an ARGB_8888 bitmap the size of the background and draws the background over
            // it at full size. The source is then drawn inset by a tenth on every side and
            // stretched to fit. For a 400x300 background, x=40 and y=30, so the source fills
            // (40,30)-(360,270), which is 80% of each axis.
            if (mThemeThumbnailBackground != null) {
                int w = mThemeThumbnailBackground.getWidth();
                int h = mThemeThumbnailBackground.getHeight();

                Bitmap destBt = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                // 画布大小
                Canvas canvas = new Canvas();
                canvas.setBitmap(destBt);

                BitmapDrawable bd = new BitmapDrawable(mThemeThumbnailBackground);
                bd.setBounds(0, 0, mThemeThumbnailBackground.getWidth(), mThemeThumbnailBackground.getHeight());
                bd.draw(canvas);

                BitmapDrawable icon = new BitmapDrawable(srcBitmap);
                int x = w / 10;
                int y = h / 10;
                icon.setBounds(x, y, w - x, h - y);
                icon.draw(canvas);
                srcBitmap = destBt;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return srcBitmap;
    }

    private class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is the view itself, so an identity check is enough.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Removes the cached view at this position; instantiateItem later re-adds that same
         * instance, so views are reused, not rebuilt.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pageViews.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        /**
         * Returns the view as the page key, which is what isViewFromObject compares against.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageViews.get(arg1));
            return pageViews.get(arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * Returns null, so the adapter keeps no state across restores.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

    }

    /**
     * Every callback is empty, so page changes trigger nothing.
     */
    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_use_theme:

                // Calls getSelfThemeApkFile with this theme's path before any other step; its
                // return value is ignored here.
                Util.getSelfThemeApkFile(this, Util.getSelfThemeApkFilePath(mContext));
                final boolean launcherInstalled = PackageUtil.isInstalledApk(this, Util.LAUNCHER_PKG);
                if (launcherInstalled) {
                    applyTheme();
                } else {
                    try {
                        // When MarketUtil.judge returns false, the market intent is started and
                        // the click ends there. Exceptions are swallowed, so the code falls
                        // through to the bundled APK.
                        Intent i = MarketUtil.getIntent(Util.LAUNCHER_PKG);
                        if (!MarketUtil.judge(this, i)) {
                            startActivity(i);
                            return;
                        }
                    } catch (Exception e) {

                    }
                    // A bundled launcher APK is installed silently if possible. On success the
                    // launcher is started after a 2000 ms delay; otherwise the normal installer is
                    // used. The activity finishes either way.
                    File file = Util.getAssetLauncherApkFile();
                    if (file != null) {
                        String apkFilePath = file.getAbsolutePath();
                        //静默安装
                        boolean install = PackageUtil.installApkSilent(BitmapUtilActivity.this, apkFilePath);
                        if (install) {
                            PackageUtil.startAppDelay(BitmapUtilActivity.this, Util.LAUNCHER_PKG, 2000L);
                        } else {
                            PackageUtil.installApkNormal(apkFilePath);
                        }
                        finish();
                    } else {
                        // With no bundled APK, the user is offered a download instead.
                        showDialog();
                    }
                }
                break;
            // This id belongs to the button that showDialog wires to this listener.
            case R.id.dialog_down:
                Util.getSelfThemeApkFile(this, Util.getSelfThemeApkFilePath(mContext));
                final String downPath = "https://files.downloads.example/launcher.apk";
                if (!TextUtils.isEmpty(downPath)) {
                    WidgetNotificationManager.getInstance();
                    // Queues the launcher download with id 1, tagged with the launcher package,
                    // then dismisses the dialog if it exists.
                    DownloadUtil.getInstance().downloadUrlWithPkg(this, 1, downPath, Util.LAUNCHER_PKG, null, true);
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                    }
                }
                break;
        }
    }

    private void showDialog() {
        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.x_lay_dialog, findViewById(R.id.dialog));
        layout.findViewById(R.id.dialog_down).setOnClickListener(this);

        TextView content = layout.findViewById(R.id.dialog_content);

        content.setText(getString(R.string.dialog_content, getResources().getString(R.string.theme_name)));

        // Fixes the dialog width at four fifths of the screen width, so a 1080 px screen gives 864
        // px. The height wraps its content.
        int minWidth = mContext.getResources().getDisplayMetrics().widthPixels * 4 / 5;

        ViewGroup.LayoutParams slparams = new ViewGroup.LayoutParams(
                minWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mAlertDialog = new Dialog(mContext, R.style.MCustomDialog);

        mAlertDialog.setContentView(layout, slparams);
        mAlertDialog.show();
    }

    private void applyTheme() {
        // If the launcher is running, it is brought up and sent an action.changeTheme broadcast
        // carrying the theme path. The broadcast is skipped when the path is empty.
        if (PackageUtil.isLauncherRunning(this)) {
            String destThemePath = Util.getSelfThemeApkFile(this, Util.getSelfThemeApkFilePath(this));
            PackageUtil.startApp(Util.LAUNCHER_PKG);

            if (!destThemePath.equals("")) {
                Intent i = new Intent();
                i.setAction("action.changeTheme");
                i.putExtra("theme_path", destThemePath);
                sendBroadcast(i);
            }

        } else {
            // When the launcher is not running, the theme file is still prepared and the launcher
            // started, but no broadcast is sent.
            Util.getSelfThemeApkFile(this, Util.getSelfThemeApkFilePath(this));
            PackageUtil.startApp(Util.LAUNCHER_PKG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent can time each visible session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
