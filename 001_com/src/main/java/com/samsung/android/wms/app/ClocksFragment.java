/*
 * Lets the user choose the watch clock from a list of built-in clocks, bundled style clocks read
 * from app assets and style clocks supplied by other installed packages, and previews the checked
 * one over the current wallpaper. onCreate fills a ClockAdapter with header and clock items,
 * starts a background scan of installed packages, and listens for package add and remove
 * broadcasts so the list follows installs. Once the scan has finished and the service is bound,
 * requestClockType asks for home data; the clock-type reply delivered to mHomeDataReceiver marks
 * the matching item checked and remembers it as mSelectedOnDevice. Done applies the checked item
 * through the service, Cancel restores the check to mSelectedOnDevice, and style-clock transfers
 * show a non-cancelable progress dialog that blocks list clicks until the result callback
 * dismisses it.
 */
package com.samsung.android.wms.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.BaseFragment;
import com.samsung.android.wms.app.datareceiver.HomeDataReceiver;
import com.samsung.android.wms.external.Environment;
import com.samsung.android.wms.external.WeatherDaemonConnector;
import com.samsung.android.wms.protocol.HomeProtocol.ClockType;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.service.notification.NS.util.Config;
import com.samsung.android.wms.util.SysInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClocksFragment extends HomeScreenSubBaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private static final String TAG = ClocksFragment.class.getSimpleName();

    private ClockAdapter mAdapter;
    private IServiceInterface mInterface;
    /**
     * Item drawn with the installed icon in its row, besides items whose isInstalled returns true;
     * set from clock-type replies, successful style-clock results and a successful default-style
     * apply.
     */
    private IItem mInstalledStyleClock;
    /**
     * Held weakly and starts empty; once the referent is gone, showStyleClockProgress builds a new
     * dialog, and isClockDownloadingAvailable treats a missing dialog as not showing.
     */
    private WeakReference<PopupDialog> mStyleClockProgressDialog = new WeakReference<PopupDialog>(null);
    /**
     * Last selection confirmed by the service; Cancel restores it and hasChanged compares against
     * it. It is null until a reply matches an item, and it is cleared when its package is removed.
     */
    private IItem mSelectedOnDevice;
    private ImageView mPreviewView;
    private ImageView mVerticalPreviewView;
    /**
     * Set only at the end of StyleClockLoadingTask so the clock-type request is sent after
     * external style clocks are in the adapter and a reply naming one of them can be matched.
     */
    private boolean mIsClockLoaded;
    /**
     * -1 means nothing applied yet, so the first loadWallpaper call sees a change unless
     * Wallpapers itself reports -1 for both type and value.
     */
    private int mBgType = -1;
    private int mBgValue = -1;
    private Drawable mDefaultBackground;
    /**
     * Both wallpaper bitmaps belong to this fragment: setBackgroundBitmap recycles the previous
     * pair on replacement and onDestroy recycles the last pair.
     */
    private Bitmap mBackgroundBitmap;
    private Bitmap mVerticalBackgroundBitmap;

    /**
     * StyleClockItem.showSetting passes 101 when the item whose settings open is the checked one,
     * and 100 otherwise.
     */
    private static final int REQUEST_CODE_FOR_STYLE_CLOCK_SETTING = 100;
    private static final int REQUEST_CODE_FOR_SELETED_STYLE_CLOCK_SETTING = 101;
    /**
     * Null unless the weather clock was added in addBasicClocks; onResume uses it together with
     * mCurrentWeatherResId to swap previews when the temperature unit changes.
     */
    private BasicClockItem mWeatherItem;
    private int mCurrentWeatherResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default icon background for rows with a custom background or when no wallpaper drawable
        // is set on the adapter.
        setContentView(R.layout.activity_clocks);
        mDefaultBackground = new ColorDrawable(getResources().getColor(android.R.color.black));
        mPreviewView = (ImageView) findViewById(R.id.preview);
        mVerticalPreviewView = (ImageView) findViewById(R.id.vertical_preview);
        ListView listview = (ListView) findViewById(R.id.list);
        mAdapter = new ClockAdapter(this);

        // Order matters: mItems becomes basic header, sorted basic clocks, style header, default
        // style clock, bundled clocks, and ClockAdapter.removeItem relies on index 1 being the
        // first basic clock.
        addBasicClocks();
        addPredefinedStyleClocks();
        listview.setOnItemClickListener(this);
        listview.setAdapter(mAdapter);
        mHomeDataReceiver.register(this);
        // Runs the package scan off the main thread; its onPostExecute adds the found items and
        // then calls requestClockType.
        new StyleClockLoadingTask().execute();

        // footer view
        if (SysInfo.isPlayStoreAvailable(getActivity())) {
            View moreView = LayoutInflater.from(getActivity()).inflate(R.layout.style_clock_footer, null);
            listview.addFooterView(moreView);
            moreView.findViewById(R.id.more).setOnClickListener(this);
        }

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // With the "package" data scheme the broadcast data is a package URI, which
        // mPackageInstallReceiver reads as a package name.
        packageFilter.addDataScheme("package");

        // Registered on the application context, so onDestroy must unregister on that same context
        // or the receiver keeps running after the fragment is gone.
        getActivity().getApplicationContext().registerReceiver(mPackageInstallReceiver, packageFilter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Before any clock-type reply no item is checked, so refreshPreview changes nothing and
        // only the list rows are rebound.
        mAdapter.notifyDataSetChanged();
        refreshPreview();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // first load
        mBgType = -1;
        mBgValue = -1;
    }

    /**
     * Reads the current wallpaper type and value and applies them only when either differs from
     * the cached pair. Type 0 treats the value as a color for the row icons and both previews,
     * type 1 loads a wallpaper bitmap by that value, and type 2 loads an image by it. Any other
     * type is cached but draws nothing.
     */
    private void loadWallpaper() {
        final int bgType = Wallpapers.getCurrentBgType(getActivity());
        final int bgValue = Wallpapers.getCurrentBgValue(getActivity());

        if (mBgType != bgType || mBgValue != bgValue) {
            // reload / update
            mBgType = bgType;
            mBgValue = bgValue;

            switch (bgType) {
                case 0:
                    // The value is logged as hex, so an opaque black value of -16777216 prints as
                    // 0xFF000000.
                    Log.i(TAG, String.format("onHomeBgColorReceived : 0x%X", bgValue));
                    mAdapter.setBackground(new ColorDrawable(bgValue));
                    mPreviewView.setBackgroundColor(bgValue);
                    mVerticalPreviewView.setBackgroundColor(bgValue);
                    break;

                case 1:
                    setBackgroundBitmap(Wallpapers.getWallpaperBitmap(getActivity(), bgValue));
                    break;

                case 2:
                    setBackgroundBitmap(Wallpapers.loadImage(getActivity(), bgValue));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Swaps in a new wallpaper bitmap for the list rows and both preview views. The old bitmaps
     * are recycled only after the views and adapter point at the new drawables, so no view is left
     * drawing a recycled bitmap. A null bitmap clears all three backgrounds, and the rows then
     * fall back to mDefaultBackground.
     */
    private void setBackgroundBitmap(Bitmap bitmap) {
        Bitmap oldBitmap = mBackgroundBitmap;
        Bitmap oldVerticalBitmap = mVerticalBackgroundBitmap;
        mBackgroundBitmap = bitmap;
        if (mBackgroundBitmap != null) {
            // The horizontal preview uses a copy turned to ROTATION_0, while the vertical preview
            // uses one turned to ROTATION_90; both come from the same source bitmap.
            mBackgroundBitmap = Wallpapers.rotateIfNotMatched(Surface.ROTATION_0, bitmap);
            mVerticalBackgroundBitmap = Wallpapers.rotateIfNotMatched(Surface.ROTATION_90, bitmap);
            mAdapter.setBackground(new BitmapDrawable(getResources(), mBackgroundBitmap));
            mPreviewView.setBackground(new BitmapDrawable(getResources(), mBackgroundBitmap));
            mVerticalPreviewView.setBackground(new BitmapDrawable(getResources(), mVerticalBackgroundBitmap));
        } else {
            mVerticalBackgroundBitmap = null;
            mAdapter.setBackground(null);
            mPreviewView.setBackground(null);
            mVerticalPreviewView.setBackground(null);
        }
        mAdapter.notifyDataSetChanged();
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }
        if (oldVerticalBitmap != null) {
            oldVerticalBitmap.recycle();
        }
    }

    /**
     * Shows only one preview view at a time, chosen by the checked item's preview orientation:
     * ROTATION_0 uses the horizontal view and any other value uses the vertical one. The hidden
     * view's image is cleared. With nothing checked, both views are left as they were.
     */
    private void refreshPreview() {
        IItem item = mAdapter.getCheckedItem();
        if (item != null) {
            if (item.getPreviewOrientation() == Surface.ROTATION_0) {
                item.adjustPreviewView(mPreviewView);
                mPreviewView.setVisibility(View.VISIBLE);
                mVerticalPreviewView.setImageDrawable(null);
                mVerticalPreviewView.setVisibility(View.GONE);
            } else {
                item.adjustPreviewView(mVerticalPreviewView);
                mVerticalPreviewView.setVisibility(View.VISIBLE);
                mPreviewView.setImageDrawable(null);
                mPreviewView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        // Runs before the weather check so a changed wallpaper is already applied when the weather
        // preview is redrawn.
        loadWallpaper();
        if (mWeatherItem != null) {
            final int newWeatherResId = getWeatherPreviewResId();
            // The resource id changes only when the temperature unit setting flips, so both of the
            // item's preview ids are updated together to keep the horizontal and vertical images
            // in the same unit.
            if (mCurrentWeatherResId != newWeatherResId) {
                mCurrentWeatherResId = newWeatherResId;
                mWeatherItem.mPreviewResId = newWeatherResId;
                mWeatherItem.mVerticalPreviewResId = getWeatherVerticalPreviewResId(newWeatherResId);
                // The preview view is redrawn only when the weather clock is the checked item; the
                // list rows are rebound either way.
                if (mAdapter.getCheckedItem() == mWeatherItem) {
                    refreshPreview();
                }
                mAdapter.notifyDataSetChanged();
            }
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases bitmaps held by the items in mItems before this fragment recycles its own
        // wallpaper bitmaps.
        mAdapter.onDestroy();
        mHomeDataReceiver.unregister(this);
        if (mBackgroundBitmap != null) {
            mBackgroundBitmap.recycle();
        }
        if (mVerticalBackgroundBitmap != null) {
            mVerticalBackgroundBitmap.recycle();
        }
        getActivity().getApplicationContext().unregisterReceiver(mPackageInstallReceiver);
    }

    @Override
    protected void onServiceBound(IServiceInterface serviceInterface) {
        super.onServiceBound(serviceInterface);
        // requestClockType needs both a bound service and a finished scan, so whichever of this
        // callback and the loading task's onPostExecute runs second sends the request.
        mInterface = serviceInterface;
        requestClockType();
    }

    private void requestClockType() {
        // Example: if the service binds while the scan is still running, this call does nothing
        // and the request is sent later from onPostExecute.
        if (mInterface != null && mIsClockLoaded) {
            mInterface.requestHomeData(1);
        }
    }

    private final HomeDataReceiver mHomeDataReceiver = new HomeDataReceiver() {

        @Override
        public void onClockTypeReceived(ClockType newClockType, String styleClockId) {
            Log.i(TAG, String.format("onClockTypeReceived : %s, styleClockId : %s", newClockType, styleClockId));
            mSelectedOnDevice = mAdapter.findClock(newClockType, styleClockId);
            if (styleClockId == null) {
                mInstalledStyleClock = mAdapter.findClock(ClockType.DEFAULT_STYLE, null);
            } else {
                mInstalledStyleClock = mAdapter.findClock(ClockType.STYLE, styleClockId);
            }
            mAdapter.setChecked(mSelectedOnDevice);
            mAdapter.notifyDataSetChanged();
            refreshPreview();
        }

        @Override
        protected void onSetStyleClockResultReceived(int result) {
            dismissStyleClockProgress();
            if (result != 0) {
                PopupDialog dialog = new PopupDialog(getActivity(), R.string.paired_connection_fail_popup,
                        R.layout.popup_content_text);
                TextView textMessage = (TextView) dialog.findViewById(R.id.text);
                textMessage.setText(R.string.failed_download_clock);
                dialog.setOkButtonVisible(true);
                dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                    @Override
                    public boolean onFinished(PopupDialog dialog, int result) {
                        // A finish result of -1 applies the checked item again, which can show the
                        // progress dialog once more. Any other result falls back to the default
                        // style item, checks it and redraws the preview.
                        if (result == -1) {
                            mAdapter.getCheckedItem().apply();
                        } else {
                            mSelectedOnDevice = mInstalledStyleClock = mAdapter.findClock(ClockType.DEFAULT_STYLE, null);
                            mAdapter.setChecked(mSelectedOnDevice);
                            mAdapter.notifyDataSetChanged();
                            refreshPreview();
                        }
                        return true;
                    }
                });
                dialog.show();
                return;
            } else {
                mSelectedOnDevice = mInstalledStyleClock = mAdapter.getCheckedItem();
                mAdapter.notifyDataSetChanged();
                updateDefaultButtonState();
            }
        }
    };
    /**
     * Reads the ClockItem that ClockItem.getView stores as the settings button's tag; that tag is
     * set only on rows whose item has settings.
     */
    private final View.OnClickListener mSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                ClockItem item = (ClockItem) v.getTag();
                item.showSetting();
            }
        }
    };

    /**
     * Built-in clock identified only by its ClockType. The preview ids can change so onResume can
     * swap the weather images. A null fragment class means the row has no settings button.
     * isInstalled returns true, so each basic row shows the installed icon.
     */
    private class BasicClockItem extends ClockItem {
        int mPreviewResId;
        final int mTitleResId;
        private final Class<? extends BaseFragment> mFragment;
        private final ClockType mClockType;
        int mVerticalPreviewResId;

        public BasicClockItem(int previewResId, int verticalPreviewResId,
                              int titleResId, Class<? extends BaseFragment> fragmentClass, ClockType clockType) {
            mPreviewResId = previewResId;
            mVerticalPreviewResId = verticalPreviewResId;
            mTitleResId = titleResId;
            mFragment = fragmentClass;
            mClockType = clockType;
        }

        @Override
        String getName() {
            return getString(mTitleResId);
        }

        @Override
        public boolean apply() {
            // Returns the service result directly with no progress dialog, so a true result lets
            // onDoneClicked record this item as the confirmed selection.
            return mInterface.setClockType(mClockType);
        }

        @Override
        void adjustListItemView(ViewHolder viewHolder) {
            viewHolder.mTextClockName.setText(getName());
            viewHolder.mImageClockIcon.setImageDrawable(getResources().getDrawable(mPreviewResId));
        }

        @Override
        boolean hasSetting() {
            return mFragment != null;
        }

        @Override
        boolean hasCustomBackground() {
            return false;
        }

        @Override
        public boolean isMatchedWith(ClockType newClockType, String styleClockId) {
            // Ignores the style id, so any reply carrying this item's type matches it.
            return mClockType == newClockType;
        }

        @Override
        void showSetting() {
            showContent(mFragment);
        }

        @Override
        public void onDestroy() {
        }

        /**
         * Picks the image by the current screen orientation. getPreviewOrientation returns that
         * same orientation, so refreshPreview gives the horizontal view the horizontal image and
         * the vertical view the vertical one.
         */
        @Override
        public void adjustPreviewView(ImageView previewView) {
            if (getScreenOrientation() == Surface.ROTATION_0) {
                previewView.setImageDrawable(getResources().getDrawable(mPreviewResId));
            } else {
                previewView.setImageDrawable(getResources().getDrawable(mVerticalPreviewResId));
            }
        }

        @Override
        public int getPreviewOrientation() {
            return getScreenOrientation();
        }

        @Override
        boolean isInstalled() {
            return true;
        }

        @Override
        public boolean hasChanged() {
            return false;
        }
    }

    /**
     * Adds the basic header and the basic clocks sorted by their localized names. The dual clock
     * is added only when the Config device check passes, and the weather clock also needs
     * Environment.isWeatherAvailable.
     */
    private void addBasicClocks() {
        mAdapter.addItem(new HeaderItem(R.string.basic_clocks_uppercase));
        // Capacity 5 matches the most clocks added here: three fixed ones plus dual and weather.
        List<ClockItem> list = new ArrayList<ClockItem>(5);
        list.add(new BasicClockItem(R.drawable.home_clock_digital_bg,
                R.drawable.home_clock_digital_bg_v, R.string.clocks_digital_clock,
                DigitalClockFragment.class, ClockType.DIGITAL));
        list.add(new BasicClockItem(R.drawable.home_clock_event_bg,
                R.drawable.home_clock_event_bg_v, R.string.clocks_event_clock,
                EventClockFragment.class, ClockType.EVENT));
        list.add(new BasicClockItem(R.drawable.home_clock_pedometer_clock_bg,
                R.drawable.home_clock_pedometer_clock_bg_v, R.string.clocks_pedometers_clock,
                null, ClockType.PEDOMETER));
        if (Config.isSamsungDevice()) {
            list.add(new BasicClockItem(R.drawable.home_clock_dual_clock_bg,
                    R.drawable.home_clock_dual_clock_bg_v, R.string.clocks_dual_clock,
                    DualClockFragment.class, ClockType.DUAL));
            if (Environment.isWeatherAvailable(getActivity())) {
                mCurrentWeatherResId = getWeatherPreviewResId();
                mWeatherItem = new BasicClockItem(mCurrentWeatherResId, getWeatherVerticalPreviewResId(mCurrentWeatherResId),
                        R.string.clocks_weather_clock, WeatherClockFragment.class, ClockType.WEATHER);
                list.add(mWeatherItem);
            }
        }
        // String.compareTo is case-sensitive, so a name starting with "Z" sorts before one
        // starting with "a".
        Collections.sort(list, new Comparator<ClockItem>() {
            @Override
            public int compare(ClockItem lhs, ClockItem rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        mAdapter.addItems(list);
    }

    /**
     * Numbers the bundled clocks after the default style clock, which calls itself number 1: each
     * ++clockNum yields 2 for Clock02 up to 10 for Clock10-v. All items share one try, so if the
     * asset for Clock05 fails to open, the earlier items stay and Clock06-v onward are skipped.
     */
    private void addPredefinedStyleClocks() {
        mAdapter.addItem(new HeaderItem(R.string.clock_style_and_downloaded));
        mAdapter.addItem(new DefaultStyleClockItem());
        int clockNum = 1;
        try {
            mAdapter.addItem(new PredefinedDownloadableItem("Clock02", ++clockNum));
            mAdapter.addItem(new PredefinedDownloadableItem("Clock03", ++clockNum));
            mAdapter.addItem(new PredefinedDownloadableItem("Clock04", ++clockNum));
            mAdapter.addItem(new PredefinedDownloadableItem("Clock05", ++clockNum));
            mAdapter.addItem(new PredefinedDownloadableItem("Clock06-v", ++clockNum));
            mAdapter.addItem(new PredefinedDownloadableItem("Clock07-v", ++clockNum));
            mAdapter.addItem(new PredefinedDownloadableItem("Clock08-v", ++clockNum));
            mAdapter.addItem(new PredefinedDownloadableItem("Clock09-v", ++clockNum));
            mAdapter.addItem(new PredefinedDownloadableItem("Clock10-v", ++clockNum));
        } catch (IOException e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    private int getWeatherPreviewResId() {
        // Centigrade maps to the plain weather image and any other setting to the _f variant.
        return WeatherDaemonConnector.isCentigrade(getActivity())
                ? R.drawable.home_clock_weather_bg
                : R.drawable.home_clock_weather_bg_f;
    }

    private int getWeatherVerticalPreviewResId(int thumbnailResId) {
        // Maps a horizontal weather image id to its vertical pair; any id other than the
        // centigrade one maps to the _f vertical image.
        return thumbnailResId == R.drawable.home_clock_weather_bg
                ? R.drawable.home_clock_weather_bg_v
                : R.drawable.home_clock_weather_bg_f_v;
    }

    /**
     * Style clock bundled in the app's assets and identified by its asset folder name. The decoded
     * asset is the preview, and the list thumbnail is the same bitmap or a copy rotated to
     * ROTATION_0.
     */
    private class PredefinedDownloadableItem extends ClockItem {

        private final String mPath;
        private final Bitmap mPreview;
        private final Bitmap mThumbnail;
        private final int mClockId;
        private final int mOrientation;

        public PredefinedDownloadableItem(String path, int clockId) throws IOException {
            mClockId = clockId;
            AssetManager assetManager = getResources().getAssets();
            // Example: path "Clock02" opens "clocks/Clock02/thumbnail.png".
            InputStream in = assetManager.open(String.format("clocks/%s/thumbnail.png", path));
            try {
                mPreview = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            mThumbnail = makeThumbnail(mPreview);
            mPath = path;
            mOrientation = orientationOf(mPreview);
        }

        @Override
        public void adjustPreviewView(ImageView previewView) {
            previewView.setImageBitmap(mPreview);
        }

        @Override
        void adjustListItemView(ViewHolder viewHolder) {
            viewHolder.mTextClockName.setText(getName());
            viewHolder.mImageClockIcon.setImageBitmap(mThumbnail);
        }

        @Override
        String getName() {
            return getString(R.string.clock_style_clock, mClockId);
        }

        @Override
        public boolean apply() {
            // On false the progress dialog is shown and false returned, so onDoneClicked leaves
            // mSelectedOnDevice unchanged and the outcome arrives through
            // onSetStyleClockResultReceived. On true no dialog is shown.
            if (!mInterface.setStyleClock(mPath)) {
                showStyleClockProgress();
                return false;
            }
            return true;
        }

        @Override
        boolean hasSetting() {
            return false;
        }

        @Override
        boolean hasCustomBackground() {
            return false;
        }

        @Override
        public boolean isMatchedWith(ClockType newClockType, String styleClockId) {
            // Matches a style reply whose id is this asset path, such as "Clock03".
            return newClockType == ClockType.STYLE && mPath.equals(styleClockId);
        }

        @Override
        public void onDestroy() {
            // makeThumbnail returns the preview itself when no rotation is needed, so this
            // identity check keeps one bitmap from being recycled twice.
            if (mThumbnail != mPreview) {
                mThumbnail.recycle();
            }
            if (mPreview != null) {
                mPreview.recycle();
            }
        }

        @Override
        public int getPreviewOrientation() {
            return mOrientation;
        }

        @Override
        boolean isInstalled() {
            return false;
        }

        @Override
        public boolean hasChanged() {
            return false;
        }
    }

    /**
     * Entry for the default style clock, named as style clock 1 and shown with a fixed drawable.
     * It matches any DEFAULT_STYLE reply whatever the id, and a successful apply marks it as the
     * installed style clock right away.
     */
    private class DefaultStyleClockItem extends ClockItem {

        @Override
        public void adjustPreviewView(ImageView previewView) {
            previewView.setImageResource(R.drawable.home_clock_default_style);
        }

        @Override
        String getName() {
            return getString(R.string.clock_style_clock, 1);
        }

        @Override
        public boolean apply() {
            if (mInterface.setClockType(ClockType.DEFAULT_STYLE)) {
                mInstalledStyleClock = this;
                mAdapter.notifyDataSetChanged();
                return true;
            }
            return false;
        }

        @Override
        void adjustListItemView(ViewHolder viewHolder) {
            viewHolder.mTextClockName.setText(getName());
            viewHolder.mImageClockIcon.setImageResource(R.drawable.home_clock_default_style);
        }

        @Override
        boolean hasSetting() {
            return false;
        }

        @Override
        boolean hasCustomBackground() {
            return false;
        }

        @Override
        public boolean isMatchedWith(ClockType newClockType, String styleClockId) {
            return ClockType.DEFAULT_STYLE == newClockType;
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getPreviewOrientation() {
            return Surface.ROTATION_0;
        }

        @Override
        boolean isInstalled() {
            return false;
        }

        @Override
        public boolean hasChanged() {
            return false;
        }
    }

    /**
     * Style clock supplied by another installed package, identified by that package name. The
     * preview drawable comes from the package's resources, and a settings activity is offered only
     * when createPlugInItem found one. hasCustomBackground returns true, so its row icon uses
     * mDefaultBackground instead of the wallpaper.
     */
    private class StyleClockItem extends ClockItem {
        private final String mPackageName;
        private final String mTitle;
        private final String mSettingActivityName;
        private final Drawable mThumbnailDrawable;
        private final Drawable mPreviewDrawable;
        private final int mOrientation;

        public StyleClockItem(String packageName, Drawable previewDrawable, String title, String settingActivityName) {
            mThumbnailDrawable = makeThumbnail(getResources(), previewDrawable);
            mPackageName = packageName;
            mPreviewDrawable = previewDrawable;
            mTitle = title;
            mSettingActivityName = settingActivityName;
            mOrientation = orientationOf(mPreviewDrawable);
        }

        @Override
        public void adjustPreviewView(ImageView previewView) {
            previewView.setImageDrawable(mPreviewDrawable);
        }

        @Override
        String getName() {
            return mTitle;
        }

        @Override
        public boolean apply() {
            // Shows the progress dialog and returns false whatever setCustomClock does, so the
            // selection is confirmed only by onSetStyleClockResultReceived.
            showStyleClockProgress();
            mInterface.setCustomClock(mPackageName);
            return false;
        }

        @Override
        void adjustListItemView(ViewHolder viewHolder) {
            viewHolder.mTextClockName.setText(mTitle);
            viewHolder.mImageClockIcon.setImageDrawable(mThumbnailDrawable);
        }

        @Override
        void showSetting() {
            // Explicit intent to the package's own settings activity; failures such as a missing
            // activity are logged and no activity starts.
            try {
                Intent intent = new Intent();
                intent.setClassName(mPackageName, mSettingActivityName);
                if (mAdapter.getCheckedItem() == this) {
                    startActivityForResult(intent, REQUEST_CODE_FOR_SELETED_STYLE_CLOCK_SETTING);
                } else {
                    startActivityForResult(intent, REQUEST_CODE_FOR_STYLE_CLOCK_SETTING);
                }
            } catch (Exception e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }

        @Override
        boolean hasSetting() {
            return mSettingActivityName != null;
        }

        @Override
        boolean hasCustomBackground() {
            return true;
        }

        @Override
        public boolean isMatchedWith(ClockType newClockType, String styleClockId) {
            return newClockType == ClockType.STYLE && mPackageName.equals(styleClockId);
        }

        @Override
        public void onDestroy() {
            // Only a bitmap-backed preview is recycled; other drawable types are left alone.
            if (mPreviewDrawable instanceof BitmapDrawable) {
                BitmapDrawable bmpDrawable = (BitmapDrawable) mPreviewDrawable;
                bmpDrawable.getBitmap().recycle();
            }
        }

        @Override
        public int getPreviewOrientation() {
            return mOrientation;
        }

        @Override
        boolean isInstalled() {
            return false;
        }

        @Override
        public boolean hasChanged() {
            // Returning true makes the fragment's hasChanged report a change whenever this item is
            // checked, even when it is already the confirmed selection.
            return true;
        }
    }

    /**
     * Common contract for list rows: headers and clocks both supply a view and a view type, and
     * clocks also supply a preview, apply behavior and matching against service replies.
     */
    private interface IItem {
        void adjustPreviewView(ImageView previewView);

        boolean apply();

        /**
         * Compare Gear Fit's clock type and id with this one
         */
        boolean isMatchedWith(ClockType newClockType, String packageName);

        void onDestroy();

        View getView(View convertView, ClockAdapter adapter);

        int getViewType();

        int getPreviewOrientation();

        boolean hasChanged();
    }

    /**
     * Binds the shared clock row layout and leaves the name and icon to subclasses. getViewType is
     * final and returns VIEW_TYPE_CLOCK, so the list passes only clock rows back as convertView
     * and the ViewHolder tag cast holds.
     */
    private abstract class ClockItem implements IItem {

        void showSetting() {
        }

        abstract String getName();

        @Override
        public final View getView(View convertView, final ClockAdapter adapter) {
            View view = convertView;
            ViewHolder viewHolder;
            if (view == null) {
                view = adapter.getLayoutInflater().inflate(R.layout.list_item_clock, null);

                viewHolder = new ViewHolder();
                viewHolder.mImageClockIcon = (ImageView) view.findViewById(R.id.clock_icon);
                viewHolder.mTextClockName = (TextView) view.findViewById(R.id.text_clock_name);
                viewHolder.mCheckBox = (CheckBox) view.findViewById(R.id.check_box);
                viewHolder.mDivider = view.findViewById(R.id.divider);
                viewHolder.mViewSettingButton = view.findViewById(R.id.setting);
                // The click listener is attached once when the row is inflated; the button's tag
                // is refreshed on every bind so a recycled row opens the right item's settings.
                viewHolder.mViewSettingButton.setOnClickListener(mSettingClickListener);

                view.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) view.getTag();

            // Example: with a wallpaper drawable set, a basic clock's icon sits on the wallpaper,
            // while an external style clock's icon sits on the black default.
            if (!hasCustomBackground() && adapter.getClockBackground() != null) {
                viewHolder.mImageClockIcon.setBackground(adapter.getClockBackground());
            } else {
                viewHolder.mImageClockIcon.setBackground(mDefaultBackground);
            }

            if (hasSetting()) {
                viewHolder.mDivider.setVisibility(View.VISIBLE);
                viewHolder.mViewSettingButton.setVisibility(View.VISIBLE);
                viewHolder.mViewSettingButton.setTag(this);
            } else {
                viewHolder.mDivider.setVisibility(View.GONE);
                viewHolder.mViewSettingButton.setVisibility(View.GONE);
            }
            viewHolder.mCheckBox.setChecked(mAdapter.getCheckedItem() == this);
            viewHolder.mTextClockName.setCompoundDrawablesWithIntrinsicBounds(
                    isInstalled() || this == mInstalledStyleClock ? R.drawable.wt_manager_clock_fit : 0, 0, 0, 0);
            adjustListItemView(viewHolder);
            return view;
        }

        @Override
        public final int getViewType() {
            return ClockAdapter.VIEW_TYPE_CLOCK;
        }

        abstract void adjustListItemView(ViewHolder viewHolder);

        abstract boolean hasSetting();

        abstract boolean hasCustomBackground();

        abstract boolean isInstalled();
    }

    /**
     * Non-clickable section title. onItemClick skips it by view type, it matches no reply, and
     * apply returns true with no effect. getView casts the inflated row to TextView, so the header
     * layout's root must be a TextView.
     */
    private static class HeaderItem implements IItem {

        private final int mTitleResId;

        HeaderItem(int titleResId) {
            mTitleResId = titleResId;
        }

        @Override
        public void adjustPreviewView(ImageView previewView) {

        }

        @Override
        public boolean apply() {
            return true;
        }

        @Override
        public boolean isMatchedWith(ClockType newClockType, String styleClockId) {
            return false;
        }

        @Override
        public View getView(View convertView, ClockAdapter adapter) {
            View view = convertView;
            if (view == null) {
                view = adapter.getLayoutInflater().inflate(R.layout.list_item_header, null);
            }
            TextView textView = (TextView) view;
            textView.setText(mTitleResId);
            return view;
        }

        @Override
        public int getViewType() {
            return ClockAdapter.VIEW_TYPE_HEADER;
        }

        @Override
        public int getPreviewOrientation() {
            return Surface.ROTATION_0;
        }

        @Override
        public boolean hasChanged() {
            return false;
        }

        @Override
        public void onDestroy() {
        }
    }

    private static class ViewHolder {
        ImageView mImageClockIcon;
        TextView mTextClockName;
        CheckBox mCheckBox;
        View mDivider;
        View mViewSettingButton;
    }

    /**
     * Concatenates two lists into one position space: positions below mItems.size() map to mItems,
     * later ones to mStyleClockItems. Example: with three basic clocks mItems holds 15 entries
     * (two headers, three basic, one default, nine bundled), so position 15 is the first external
     * style clock. Only mStyleClockItems grows or shrinks after onCreate.
     */
    private static class ClockAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private final List<IItem> mItems;
        private final List<IItem> mStyleClockItems;
        private IItem mChecked;
        private Drawable mBackgroundDrawable;

        static final int VIEW_TYPE_HEADER = 0;
        static final int VIEW_TYPE_CLOCK = 1;
        /**
         * getItemViewType must stay below this count, so both view type constants must be smaller
         * than 2.
         */
        static final int TOTAL_VIEW_TYPE_COUNT = VIEW_TYPE_CLOCK + 1;

        /**
         * Calls onDestroy on every entry of mItems.
         */
        public void onDestroy() {
            for (IItem item : mItems) {
                item.onDestroy();
            }
        }

        public ClockAdapter(BaseFragment fragment) {
            mInflater = LayoutInflater.from(fragment.getActivity());
            mItems = new ArrayList<IItem>();
            mStyleClockItems = new ArrayList<IItem>();
        }

        public void setChecked(IItem newItem) {
            mChecked = newItem;
        }

        public void setBackground(Drawable backgroundDrawable) {
            mBackgroundDrawable = backgroundDrawable;
        }

        public Drawable getClockBackground() {
            return mBackgroundDrawable;
        }

        public LayoutInflater getLayoutInflater() {
            return mInflater;
        }

        public IItem getCheckedItem() {
            return mChecked;
        }

        /**
         * Returns the first entry in mItems matching both type and id, then falls back to the
         * external style clocks by id alone, ignoring the type. With a null id and no match in
         * mItems, the fallback returns null because no package name equals null.
         */
        public IItem findClock(ClockType newClockType, String styleClockId) {
            for (int i = 0; i < mItems.size(); i++) {
                IItem item = mItems.get(i);
                if (item.isMatchedWith(newClockType, styleClockId)) {
                    return item;
                }
            }
            return findStyleClock(styleClockId);
        }

        public IItem findStyleClock(final String packageName) {
            for (int i = 0; i < mStyleClockItems.size(); i++) {
                IItem item = mStyleClockItems.get(i);
                if (item.isMatchedWith(ClockType.STYLE, packageName)) {
                    return item;
                }
            }

            return null;
        }

        @Override
        public int getCount() {
            return mItems.size() + mStyleClockItems.size();
        }

        @Override
        public IItem getItem(int position) {
            // Positions outside both lists, such as the footer row, give null, which onItemClick
            // checks.
            if (position >= 0 && position < mItems.size() + mStyleClockItems.size()) {
                return position < mItems.size() ? mItems.get(position) : mStyleClockItems.get(position - mItems.size());
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void addItems(List<? extends IItem> list) {
            mItems.addAll(list);
        }

        public void addItem(IItem item) {
            mItems.add(item);
        }

        /**
         * Removes only from the external style clocks. If the removed item was checked, the check
         * moves to mItems.get(1), the first basic clock after the header given addBasicClocks'
         * order. notifyDataSetInvalidated runs only when something was removed.
         */
        public void removeItem(IItem item) {
            boolean checked = (item == getCheckedItem());
            if (mStyleClockItems.remove(item)) {
                if (checked) {
                    mChecked = mItems.get(1);
                }
                notifyDataSetInvalidated();
            }
        }

        public void addStyleClockItem(IItem item) {
            mStyleClockItems.add(item);
        }

        public void addStyleClockItems(List<? extends IItem> list) {
            mStyleClockItems.addAll(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Assumes a valid position; a null item here would throw.
            return getItem(position).getView(convertView, this);
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getViewType();
        }

        @Override
        public int getViewTypeCount() {
            return TOTAL_VIEW_TYPE_COUNT;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored while the transfer dialog is showing. Otherwise only the local check,
        // preview and list change; nothing is sent until Done.
        if (isClockDownloadingAvailable()) {
            IItem item = mAdapter.getItem(position);
            if (item != null && item.getViewType() != ClockAdapter.VIEW_TYPE_HEADER
                    && mAdapter.getCheckedItem() != item) {
                mAdapter.setChecked(item);
                refreshPreview();
                mAdapter.notifyDataSetChanged();
                updateDefaultButtonState();
            }
        }
    }

    private boolean isClockDownloadingAvailable() {
        PopupDialog dialog = mStyleClockProgressDialog.get();
        // True when no dialog was ever made, it has been collected, or it is not showing.
        return dialog == null || !dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more:
                Intent playStore = new Intent();
                playStore.setAction(Intent.ACTION_VIEW);
                // Opens a store search through ACTION_VIEW; the footer carrying this button exists
                // only when the store check in onCreate passed.
                playStore.setData(Uri.parse("market://search?q=SAMSUNG_GEAR_FIT_CLOCK"));
                startActivity(playStore);
                break;

            default:
                break;
        }
    }

    /**
     * Returns true only when apply succeeds immediately. Example: a basic clock whose setClockType
     * returns true becomes mSelectedOnDevice here, while an external style clock returns false and
     * is confirmed later by the result callback.
     */
    @Override
    protected boolean onDoneClicked() {
        IItem item = mAdapter.getCheckedItem();
        if (item != null && item.apply()) {
            mSelectedOnDevice = mAdapter.getCheckedItem();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onCancelClicked() {
        // Returns true only when the check actually moves back; a null mSelectedOnDevice leaves no
        // row checked.
        if (mAdapter.getCheckedItem() != mSelectedOnDevice) {
            mAdapter.setChecked(mSelectedOnDevice);
            mAdapter.notifyDataSetChanged();
            refreshPreview();
            return true;
        }
        return false;
    }

    @Override
    protected boolean hasChanged() {
        IItem item = mAdapter.getCheckedItem();
        // Example: with the digital clock both checked and confirmed this is false, but with an
        // external style clock in the same state it is true because its hasChanged returns true.
        return item != null && (item != mSelectedOnDevice || item.hasChanged());
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    /**
     * Reuses the dialog while the weak reference still holds it; a new one is non-cancelable with
     * no cancel button, so only dismissStyleClockProgress closes it.
     */
    private void showStyleClockProgress() {
        PopupDialog progressDialog = mStyleClockProgressDialog.get();
        if (progressDialog == null) {
            progressDialog = new PopupDialog(this, null, R.layout.popup_content_progress);
            TextView textTitle = (TextView) progressDialog.findViewById(R.id.text);
            textTitle.setText(R.string.clock_downloading);
            progressDialog.setCancelable(false);
            progressDialog.setCancelButtonVisible(false);
            mStyleClockProgressDialog = new WeakReference<PopupDialog>(progressDialog);
        }
        progressDialog.show();
    }

    private void dismissStyleClockProgress() {

        PopupDialog progressDialog = mStyleClockProgressDialog.get();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private static int orientationOf(Bitmap bitmap) {
        return Wallpapers.orientationOf(bitmap);
    }

    private static int orientationOf(Drawable drawable) {
        // Non-bitmap drawables report 0, the value of Surface.ROTATION_0, so they are previewed in
        // the horizontal view.
        return drawable instanceof BitmapDrawable ? orientationOf(((BitmapDrawable) drawable).getBitmap()) : 0;
    }

    private static Bitmap makeThumbnail(Bitmap preview) {
        final int orientation = orientationOf(preview);
        // Returns the same instance when the bitmap is already ROTATION_0, which
        // PredefinedDownloadableItem.onDestroy relies on to avoid recycling it twice.
        return orientation != Surface.ROTATION_0 ? Wallpapers.rotateIfNotMatched(Surface.ROTATION_0, preview) : preview;
    }

    private static Drawable makeThumbnail(Resources res, Drawable drawable) {
        // Only bitmap drawables are rotated and wrapped anew; other drawables are used unchanged
        // as their own thumbnail.
        return drawable instanceof BitmapDrawable
                ? new BitmapDrawable(res, makeThumbnail(((BitmapDrawable) drawable).getBitmap())) :
                drawable;
    }

    /**
     * Builds an item from another package's resources, looked up by name in that package.
     * getIdentifier returns 0 when a name is missing, so a package without both the preview
     * drawable and the title string yields null. The settings activity is the first declared
     * activity guarded by the style-clock setting permission string; without one, the item has no
     * settings button.
     */
    private StyleClockItem createPlugInItem(final PackageManager pm, final PackageInfo pi)
            throws PackageManager.NameNotFoundException {
        Resources res = pm.getResourcesForApplication(pi.packageName);

        final int previewResId = res.getIdentifier("gearfit_clock_preview", "drawable", pi.packageName);
        final int titleResId = res.getIdentifier("gearfit_clock_name", "string", pi.packageName);

        Log.i(TAG, String.format("preview res id : %d, title res id : %d", previewResId, titleResId));

        StyleClockItem item = null;

        if (previewResId != 0 && titleResId != 0) {
            String settingActivityName = null;
            if (pi.activities != null) {
                inner:
                for (ActivityInfo activityInfo : pi.activities) {
                    if ("com.samsung.android.gearfit.STYLE_CLOCK_SETTING".equals(activityInfo.permission)) {
                        settingActivityName = activityInfo.name;
                        Log.i(TAG, "has activity " + activityInfo.name);
                        break inner;
                    }
                }
            }

            item = new StyleClockItem(
                    pi.packageName,
                    res.getDrawable(previewResId),
                    res.getString(titleResId),
                    settingActivityName
            );
        }

        return item;
    }

    /**
     * Accepts only packages that request the style-clock permission string and otherwise returns
     * null. Lookup and resource errors are logged and also give null, so one broken package does
     * not stop the scan. It is called from the background task and from the package broadcast
     * receiver.
     */
    private StyleClockItem createItemIfStyleClock(final PackageManager pm, final String packageName) {

        StyleClockItem item = null;
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES
                    | PackageManager.GET_PERMISSIONS);

            if (pi.requestedPermissions != null) {
                for (String per : pi.requestedPermissions) {
                    if ("com.samsung.android.gearfit.STYLE_CLOCK".equals(per)) {
                        Log.i(TAG, "has permission " + packageName);
                        item = createPlugInItem(pm, pi);
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
        return item;
    }

    /**
     * Scans installed packages for style clocks while a full-screen progress dialog is shown.
     * Results are sorted by title, added to the adapter on the main thread, and then
     * mIsClockLoaded is set and the clock type requested.
     */
    private class StyleClockLoadingTask extends AsyncTask<Void, Void, List<StyleClockItem>> {

        private FullScreenProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new FullScreenProgressDialog(getActivity());
            mProgressDialog.show();
        }

        @Override
        protected List<StyleClockItem> doInBackground(Void... v) {
            // A null activity makes the task return null; onPostExecute then adds nothing but
            // still marks the clocks as loaded.
            Context context = getActivity();
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                List<StyleClockItem> result = new ArrayList<StyleClockItem>();
                // Each package is fetched again by name with activities and permissions, because
                // this list is requested with flags 0.
                for (PackageInfo pi : pm.getInstalledPackages(0)) {
                    StyleClockItem newItem = createItemIfStyleClock(pm, pi.packageName);
                    if (newItem != null) {
                        result.add(newItem);
                    }
                }
                Collections.sort(result, new Comparator<StyleClockItem>() {
                    @Override
                    public int compare(StyleClockItem lhs, StyleClockItem rhs) {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                });

                Log.i(TAG, "StyleClockLoadingTask finished");
                return result;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<StyleClockItem> result) {
            super.onPostExecute(result);
            Log.i(TAG, "StyleClockLoadingTask onPostExecute");

            if (result != null && result.size() > 0) {
                mAdapter.addStyleClockItems(result);
                mAdapter.notifyDataSetChanged();
            }
            // Checked first so a dialog already closed elsewhere is not dismissed twice.
            if (!mProgressDialog.isDismissed()) {
                mProgressDialog.dismiss();
            }
            // Set even when the scan found nothing, so requestClockType can proceed.
            mIsClockLoaded = true;
            requestClockType();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i(TAG, "StyleClockLoadingTask onCancelled");

            Activity activity = getActivity();
            if (activity != null) {
                if (!mProgressDialog.isDismissed()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Keeps the external style clock list in step with installs. An added package is checked and
     * appended if it is a style clock; any other action in the filter, that is a removal, drops
     * the matching item. Clearing mSelectedOnDevice keeps Cancel and hasChanged from referring to
     * a removed item.
     */
    private final BroadcastReceiver mPackageInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "" + intent.getAction());
            if (intent.getData() != null) {
                // With the "package" scheme the scheme-specific part is the package name, so
                // "package:com.example.clock" gives "com.example.clock".
                final String packageName = intent.getData().getSchemeSpecificPart();
                Log.i(TAG, packageName);

                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    StyleClockItem newlyInstalledItem = createItemIfStyleClock(context.getPackageManager(), packageName);
                    if (newlyInstalledItem != null) {
                        mAdapter.addStyleClockItem(newlyInstalledItem);
                        mAdapter.notifyDataSetInvalidated();
                    }
                } else {
                    IItem item = mAdapter.findStyleClock(packageName);
                    if (item != null) {
                        if (mSelectedOnDevice == item) {
                            mSelectedOnDevice = null;
                        }
                        mAdapter.removeItem(item);
                    }
                }
            }
        }
    };
}
