/*
 * Lets the user choose a home background (a color, a built-in wallpaper or an image), previews it,
 * and applies it through the bound service interface. onCreate must run first, since it sets the
 * preview view and the child fragment manager that every later method uses. The wallpaper palette
 * is always hosted in the palette container, and showColorPalette pushes the color palette over it
 * as a back-stack entry; back, done and cancel pop that entry. loadWallpapers records the applied
 * background in mSelectedBgType and mSelectedBgValue, and hasChanged compares the palettes'
 * current selection against them. onServiceBound must have run before sendImage or onDoneClicked,
 * because both call mServiceInterface.
 */
package com.samsung.android.wms.app;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.android.sdk.cup.ScupSpiCodec;
import com.samsung.android.wms.R;
import com.samsung.android.wms.service.IServiceInterface;

public class WallpapersFragment extends HomeScreenSubBaseFragment {
    private static final String TAG = WallpapersFragment.class.getSimpleName();

    private WallpaperPaletteFragment mWallpaperPaletteFragment;
    private ColorPaletteFragment mColorPaletteFragment;
    private FragmentManager mFragmentManager;
    private ImageView mPreviewView;

    /**
     * Lazily cached grid values; 0 means not yet computed, and resetGridValues puts both back to
     * 0.
     */
    private int mGridNumCol;
    private int mGridWidth;

    private IServiceInterface mServiceInterface;

    /**
     * Last applied background, or -1 until loadWallpapers or onDoneClicked sets it; the type uses
     * the 0/1/2 codes from loadWallpapers, and the value is a color, a wallpaper id or an image
     * id.
     */
    private int mSelectedBgType = -1;
    private int mSelectedBgValue = -1;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpapers);
        // 0 : horizontal preview, otherwise vertical preview
        if (getScreenOrientation() == 0) {
            mPreviewView = (ImageView) findViewById(R.id.preview);
        } else {
            mPreviewView = (ImageView) findViewById(R.id.vertical_preview);
        }
        mPreviewView.setVisibility(View.VISIBLE);
        mFragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The palettes are created once and reused when the view is recreated, so their selection
        // state survives.
        if (mWallpaperPaletteFragment == null) {
            mWallpaperPaletteFragment = new WallpaperPaletteFragment();
            mWallpaperPaletteFragment.setParentFragment(this);
            mPreviewView.setImageResource(Wallpapers.getWallpaperResId(getActivity(),
                    0, getScreenOrientation()));
        }

        if (mColorPaletteFragment == null) {
            mColorPaletteFragment = new ColorPaletteFragment();
            mColorPaletteFragment.setParentFragment(this);
        }

        // Dropping a color palette left on the back stack means the replace below leaves only the
        // wallpaper palette showing.
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStack();
        }

        mFragmentManager.beginTransaction()
                .replace(R.id.palette, mWallpaperPaletteFragment)
                .commit();
        // Runs the replace now, so the wallpaper palette is attached when this method returns
        // rather than on a later pass.
        mFragmentManager.executePendingTransactions();
        mPreviewView.setImageDrawable(null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void showColorPalette() {
        // Skips the add when the color palette is already shown, so repeated taps cannot add it
        // twice.
        if (isDetached() || mColorPaletteFragment.isAdded()) {
            return;
        }

        String fragmentName = ColorPaletteFragment.class.getSimpleName();
        mFragmentManager.beginTransaction()
            .add(R.id.palette, mColorPaletteFragment, fragmentName)
            .addToBackStack(fragmentName)
            .commitAllowingStateLoss();
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    protected void onServiceBound(IServiceInterface serviceInterface) {
        super.onServiceBound(serviceInterface);
        mServiceInterface = serviceInterface;
    }

    /**
     * The image step below runs for every background type, so the wallpaper palette always gets
     * the last saved image id; imageId is -1 unless the type is 2.
     */
    void loadWallpapers() {
        Context context = getActivity();

        // background type : 0 = color, 1 = wallpaper, 2 = image
        final int bgType = Wallpapers.getCurrentBgType(context);
        if (bgType == 0) {
            final int color = Wallpapers.getColorValue(context);
            mSelectedBgType = bgType;
            mSelectedBgValue = color;
            mColorPaletteFragment.setSelectedViewByColor(color);
            mWallpaperPaletteFragment.onColorSelected(color);
            mPreviewView.setImageDrawable(new ColorDrawable(color));
        } else if (bgType == 1) {
            final int id = Wallpapers.getWallpaperId(context);
            Log.d(TAG, "onHomeBgWallpaperReceived : id : " + id);
            mSelectedBgType = bgType;
            mSelectedBgValue = id;
            mPreviewView.setImageResource(Wallpapers.getWallpaperResId(getActivity(),
                    id, getScreenOrientation()));
            mWallpaperPaletteFragment.setWallpaperSelected(id);
            // A color of 0 means "no color selected", which is the value onDoneClicked and
            // hasChanged test for.
            mColorPaletteFragment.setSelectedViewByColor(0);
        }

        final boolean hasImage = (bgType == 2);
        int imageId = (hasImage ? Wallpapers.getSelectedImageId() : -1);
        int savedId = Wallpapers.getLastSavedImageId();

        Bitmap bitmap = mWallpaperPaletteFragment.setImageId(imageId, savedId);
        Log.d(TAG, "onHomeBgImageReceived : id : " + imageId + ", last saved id : " + savedId);
        // The image is previewed and recorded only when every part is present; for example, type 2
        // with a saved id of -1 leaves the earlier state unchanged.
        if (hasImage && imageId != -1 && savedId != -1 && bitmap != null) {
            mPreviewView.setImageBitmap(bitmap);
            mSelectedBgType = bgType;
            mSelectedBgValue = imageId;
            mColorPaletteFragment.setSelectedViewByColor(0);
        }
    }

    boolean sendImage(Bitmap bitmap) {
        // Produces two encodings of the same source: 432x128 for the image and 324x96 for the
        // preview, each without alpha.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 432, 128, true);

        byte[] image = ScupSpiCodec.encodeWithoutAlpha(scaled);
        if (image == null) {
            Log.d(TAG, "encode failed : image");
        }

        Bitmap previewBitmap = Bitmap.createScaledBitmap(bitmap, 324, 96, true);
        byte[] preview = ScupSpiCodec.encodeWithoutAlpha(previewBitmap);
        if (preview == null) {
            Log.d(TAG, "encode failed : preview");
        }

        previewBitmap.recycle();
        // createScaledBitmap can hand back the source itself, and the caller's bitmap must not be
        // recycled here.
        if (scaled != bitmap) {
            scaled.recycle();
        }

        if (image == null || preview == null) {
            return false;
        }

        // The id -1 goes with the encoded data; onDoneClicked instead sends a real id with null
        // data.
        return mServiceInterface.setHomeBgImage(-1, image, preview);
    }

    void onColorSelected(int color) {
        mPreviewView.setImageDrawable(new ColorDrawable(color));
        mWallpaperPaletteFragment.onColorSelected(color);
        updateDefaultButtonState();
    }

    void onWallpaperSelected(Bitmap bitmap) {
        mPreviewView.setImageBitmap(bitmap);
        mColorPaletteFragment.setSelectedViewByColor(0);
        updateDefaultButtonState();
    }

    void onImageSelected(Bitmap bitmap) {
        mPreviewView.setImageBitmap(bitmap);
        mColorPaletteFragment.setSelectedViewByColor(0);
        updateDefaultButtonState();
    }

    @Override
    public boolean onBackPressed() {
        if (!isResumed()) {
            return true;
        }
        mFragmentManager.executePendingTransactions();
        // Pending transactions are flushed first so a freshly added color palette can be popped;
        // the method returns false when something was popped and true when nothing was.
        return !mFragmentManager.popBackStackImmediate();
    }

    public int getGridNumCol() {
        if (mGridNumCol == 0) {
            mGridNumCol = getResources().getInteger(R.integer.home_bg_column_num);
        }
        return mGridNumCol;
    }

    public int getGridWidth() {
        // Either cache being 0 forces a recompute; for example, item 100px, spacing 10px and 3
        // columns give 100*3 + 2*10 = 320.
        if (mGridWidth == 0 || mGridNumCol == 0) {
            int itemWidth = getResources().getDimensionPixelSize(R.dimen.home_bg_item_size);
            int hspacing = getResources().getDimensionPixelSize(R.dimen.home_bg_item_hspacing);
            int numCol = getGridNumCol();
            mGridWidth = itemWidth * numCol + (numCol - 1) * hspacing;
        }
        return mGridWidth;
    }

    public void resetGridValues() {
        mGridWidth = 0;
        mGridNumCol = 0;
    }

    @Override
    protected boolean onDoneClicked() {
        mWallpaperPaletteFragment.onDoneClicked();

        // A wallpaper-palette selection wins over the color palette: type 1 applies a wallpaper by
        // id, and any other type applies an image by id.
        Pair<Integer, Integer> info = mWallpaperPaletteFragment.getSelectedInfo();
        if (info != null) {
            if (info.first == 1) {
                mServiceInterface.setHomeBgWallpaper(info.second);
            } else {
                mServiceInterface.setHomeBgImage(info.second, null, null);
            }
            mSelectedBgType = info.first;
            mSelectedBgValue = info.second;
        } else {
            int color = mColorPaletteFragment.getSelectedColor();
            // With no palette selection and color 0, nothing is sent, but the color palette is
            // still popped below.
            if (color != 0) {
                mSelectedBgType = 0;
                mSelectedBgValue = color;
                mServiceInterface.setHomeBgColor(color);
            }
        }

        mFragmentManager.executePendingTransactions();
        mFragmentManager.popBackStackImmediate();
        return true;
    }

    @Override
    protected boolean onCancelClicked() {
        // When nothing changed, this returns false without touching the palettes.
        if (hasChanged()) {
            mWallpaperPaletteFragment.onCancelClicked();
            mFragmentManager.executePendingTransactions();
            mFragmentManager.popBackStackImmediate();
            // Reloading from Wallpapers restores the preview and both palettes to the applied
            // background.
            loadWallpapers();
            return true;
        }
        return false;
    }

    @Override
    protected boolean hasChanged() {
        if (mWallpaperPaletteFragment.hasUnsavedImage()) {
            return true;
        }

        Log.d(TAG, String.format("selected %d, %d", mSelectedBgType, mSelectedBgValue));

        Pair<Integer, Integer> info = mWallpaperPaletteFragment.getSelectedInfo();
        if (info != null) {
            Log.d(TAG, String.format("wallpaper selected %d, %d", info.first, info.second));
            // For example, applied type 1 with id 5 against a palette selection of (1, 7) counts
            // as a change.
            if (info.first != mSelectedBgType || info.second != mSelectedBgValue) {
                return true;
            }
        }

        int color = mColorPaletteFragment.getSelectedColor();
        // A nonzero color is a change when the applied background isn't a color or is a different
        // color.
        if (color != 0 && (mSelectedBgType != 0 || color != mSelectedBgValue)) {
            return true;
        }
        return false;
    }
}
