/*
 * Shows a grid of home-screen background choices and reports the user's pick to a parent
 * WallpapersFragment. The grid holds action buttons (a color picker, plus a gallery picker when
 * the Config device check passes), up to three user images, and the built-in wallpapers.
 * WallpaperAdapter maps grid positions onto these groups and keeps exactly one item selected. A
 * gallery pick runs a pick intent, then a crop intent, and the cropped file becomes a new unsaved
 * image. User images live in three rotating save slots: setImageId loads them from disk once,
 * onDoneClicked writes pending ones into the next slots, and onCancelClicked discards them.
 */
package com.samsung.android.wms.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.wms.R;
import com.samsung.android.wms.gallery3d.common.BitmapUtils;
import com.samsung.android.wms.gallery3d.exif.ExifInterface;
import com.samsung.android.wms.preference.DeviceProperties;
import com.samsung.android.wms.service.notification.NS.util.Config;
import com.samsung.android.wms.util.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class WallpaperPaletteFragment extends Fragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = WallpaperPaletteFragment.class.getSimpleName();
    /**
     * File name of the crop output in the external cache directory; the same path is reused for
     * every crop and deleted once it has been decoded.
     */
    private static final String BG_CROPPED_NAME = "bg_cropped";
    /**
     * Request codes that let onActivityResult tell the gallery pick result apart from the crop
     * result that follows it.
     */
    private static final int REQUEST_CODE_GALLERY = 1;
    private static final int REQUEST_CODE_CROP = 2;

    private ViewGroup mLayoutView;
    private GridView mItemGrid;
    private WallpapersFragment mParentFragment;
    /**
     * Copied from the parent once. It chooses the wallpaper set, the crop aspect ratio, how saved
     * images are rotated on load, and which bitmap side WallpaperItem scales to the cell size.
     */
    private int mScreenOrientation;
    private int[] mWallpaperResIds;

    private GalleryButtonItem mGalleryBtnItem;
    private ColorButtonItem mColorBtnItem;
    private WallpaperAdapter mAdapter;
    /**
     * Side length in pixels of each square grid cell, used for every item's layout params.
     */
    private int mItemSize;
    private String mCroppedPath;
    /**
     * Save slot (0 to 2) that the next unsaved image is written to; it advances modulo 3 after
     * each successful save.
     */
    private int mNextSaveImageId;
    /**
     * True once saved images have been put into the adapter, so setImageId loads from disk only on
     * its first call after a reset. onActivityCreated and onCancelClicked clear it.
     */
    private boolean mImageLoaded;
    /**
     * True from the moment a crop result is handled until the next onResume, which runs after
     * onActivityResult when returning from the crop screen.
     */
    private boolean mInCroppingMode;

    /**
     * Must be called before onCreate, because onCreate reads the orientation stored here. Later
     * orientation changes in the parent are not copied again.
     */
    public void setParentFragment(WallpapersFragment parentFragment) {
        mParentFragment = parentFragment;
        mScreenOrientation = mParentFragment.getScreenOrientation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the adapter is built, since the adapter creates one WallpaperItem per
        // resource id.
        mWallpaperResIds = Wallpapers.getWallpapers(mScreenOrientation);
        mItemSize = getResources().getDimensionPixelSize(R.dimen.home_bg_item_size);
        String address = DeviceProperties.getDeviceAddress(getActivity());
        if (address != null && address.length() != 0) {
            address = address.replaceAll(":", "");
        }
        mCroppedPath = getActivity().getExternalCacheDir() + "/" + BG_CROPPED_NAME;

        // The layout is inflated once here with no parent, not in onCreateView. Every onCreateView
        // call therefore returns the same hierarchy, and the grid and adapter survive view
        // recreation.
        mLayoutView = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.activity_wallpaper_palette, null);
        mItemGrid = (GridView) mLayoutView.findViewById(R.id.gridview);
        mColorBtnItem = new ColorButtonItem();
        // Without the gallery button mGalleryBtnItem stays null and no loader is started;
        // onLoadFinished checks for that null.
        if (Config.isSamsungDevice()) {
            mGalleryBtnItem = new GalleryButtonItem();
            mAdapter = new WallpaperAdapter(new ButtonItem[] {
                mColorBtnItem, mGalleryBtnItem
            });
            // Loader 0 finds the newest photo to use as the gallery button's thumbnail;
            // onLoadFinished destroys it after the first result.
            getLoaderManager().initLoader(0, null, this);
        } else {
            mAdapter = new WallpaperAdapter(new ButtonItem[] {
                mColorBtnItem
            });
        }

        // The color is set before the adapter is attached, so the first draw of the color button
        // already shows it.
        mColorBtnItem.setColor(Wallpapers.getColorValue(getActivity()));
        mItemGrid.setAdapter(mAdapter);
        mItemGrid.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the bitmaps held by every button, image and wallpaper item.
        mAdapter.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        if (mItemGrid != null && mParentFragment != null) {
            // The parent computes the grid width from its column layout; the width is left alone
            // if the grid or the parent is not set yet.
            mItemGrid.getLayoutParams().width = mParentFragment.getGridWidth();
        }

        return mLayoutView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries all columns with newest DATE_TAKEN first, so the first row is the most recent
        // photo.
        return new CursorLoader(getActivity(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing the flag and the image list makes the next setImageId call reload saved images
        // from disk instead of only selecting among stale items.
        mImageLoaded = false;
        mAdapter.clearImages();
        mParentFragment.loadWallpapers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished");
        if (mGalleryBtnItem != null) {
            // Only the first row is used; moveToNext from the start position moves onto it, and an
            // empty cursor skips straight to destroying the loader.
            if (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                // Tries the cached micro thumbnail first and falls back to decoding the whole file
                // when none exists.
                Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                    getActivity().getContentResolver(),
                    imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                String imageFilePath = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeFile(imageFilePath);
                }
                // Rotates by the file's EXIF orientation so the thumbnail shows upright; a
                // rotation of 0 leaves the bitmap as it is.
                int rotation = getRotationFromExif(imageFilePath);
                if (rotation != 0 && bitmap != null) {
                    bitmap = BitmapUtils.rotateBitmap(bitmap, rotation, true);
                }
                if (bitmap != null) {
                    mGalleryBtnItem.setThumbnail(bitmap);
                }
                mAdapter.notifyDataSetChanged();
            }
            // The loader is destroyed after its first delivery, even when no image was found, so
            // the thumbnail is set at most once per fragment.
            getLoaderManager().destroyLoader(0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    void setWallpaperSelected(int index) {
        // Out-of-range indexes are ignored, so a stale index from the parent selects nothing.
        if (index >= 0 && index < mWallpaperResIds.length) {
            mAdapter.makeWallpaperSelected(index);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Each item decides what a click means: buttons open the palette or gallery, while
        // wallpapers and images select themselves and notify the parent.
        Item item = mAdapter.getItem(position);
        item.onClick();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The crop screen writes its result through EXTRA_OUTPUT into this cache
                        // file, which the REQUEST_CODE_CROP branch then reads.
                        Uri uri = Uri.fromFile(new File(mCroppedPath));
                        Intent crop = new Intent("com.android.camera.action.CROP");
                        // The intent is bound to one gallery package; if it is missing,
                        // startActivityForResult throws, and the catch below shows a toast
                        // instead.
                        crop.setPackage("com.sec.android.gallery3d");
                        crop.setDataAndType(intent.getData(), "image/*");
                        int cropW, cropH;
                        // Portrait asks for a 128 by 432 output and landscape swaps it to 432 by
                        // 128. The aspect extras use the same numbers, so the crop box keeps the
                        // output ratio.
                        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            cropW = 128;
                            cropH = 432;
                        } else {
                            cropW = 432;
                            cropH = 128;
                        }
                        crop.putExtra("outputX", cropW);
                        crop.putExtra("outputY", cropH);
                        crop.putExtra("aspectX", cropW);
                        crop.putExtra("aspectY", cropH);
                        crop.putExtra("min-height", 15);
                        crop.putExtra("noFaceDetection", true);
                        crop.putExtra("scale", true);
                        crop.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(crop, REQUEST_CODE_CROP);
                    } catch (Exception e) {
                        Log.w(TAG, e.getMessage(), e);
                        Toast.makeText(
                                getActivity(), "No app to crop image, on this device.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case REQUEST_CODE_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // Set before any decoding so the parent sees cropping mode even if the file
                    // turns out to be missing; onResume clears it.
                    mInCroppingMode = true;
                    File tempFile = new File(mCroppedPath);
                    if (tempFile.exists()) {
                        Bitmap bitmap = decodeCroppedBitmap(mCroppedPath);
                        ImageItem removeItem = null;
                        if (bitmap != null) {
                            // The new image goes to the front of the list, selected, with id -1
                            // and unsaved until Done. If this makes more than three images, the
                            // oldest is returned and recycled only after the parent has the new
                            // bitmap.
                            removeItem = mAdapter.addImageItem(bitmap, -1, false, true);
                            mAdapter.notifyDataSetChanged();
                            mParentFragment.onImageSelected(bitmap);
                            if (removeItem != null) {
                                removeItem.destroy();
                            }
                        }
                        // The temp file is deleted whether or not decoding worked, so a later crop
                        // never reads an old result.
                        tempFile.delete();
                    }
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Decodes the cropped file at its full size without sampling.
     */
    private static Bitmap decodeCroppedBitmap(String path) {
        // TODO:
        // Calculate size
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The first call after a reset loads saved images from disk; later calls only select the image
     * with this slot id. For example, nextSaveId 2 sets the next slot to (2 + 1) % 3 = 0. A
     * negative nextSaveId leaves the next slot unchanged. Returns the selected image's bitmap, or
     * null when none matches.
     */
    Bitmap setImageId(int id, int nextSaveId) {
        Bitmap image = null;
        if (mImageLoaded) {
            ImageItem item = mAdapter.makeImageSelected(id);
            if (item != null) {
                mAdapter.notifyDataSetChanged();
                image = item.getBitmap();
            }
        } else {
            if (nextSaveId >= 0) {
                mNextSaveImageId = (nextSaveId + 1) % 3;
            }
            mImageLoaded = true;
            image = loadImages(id, nextSaveId);
        }
        return image;
    }

    /**
     * Reads the saved slots and fills the adapter. A lastSavedId of -1 means nothing is saved, so
     * leftover files are deleted. Otherwise it returns the bitmap of image id when that image is
     * found, else null.
     */
    private Bitmap loadImages(final int id, final int lastSavedId) {
        Context context = mParentFragment.getActivity();
        File saveDir = new File(Wallpapers.getImageSavePath(context));
        Log.d(TAG, String.format("loadImages id : %d, lastSavedId : %d", id, lastSavedId));
        Bitmap image = null;
        if (saveDir.exists()) {
            if (saveDir.isFile()) {
                // This case should not be happened.
                // But to be sure, let's delete.
                saveDir.delete();
            } else if (lastSavedId == -1) {
                // Delete all
                File[] files = saveDir.listFiles();
                // listFiles returns null when the directory cannot be read, and then nothing is
                // deleted.
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            } else {
                // Slots are read starting just after the last saved one, oldest first. Each is
                // added at the front, so the newest ends up first. For example, lastSavedId 1
                // reads 2, 0, 1, and the list becomes 1, 0, 2.
                int idx = lastSavedId + 1;
                for (int i=0; i<3; i++) {
                    int imageId = (idx + i) % 3;
                    Bitmap loadedImage = Wallpapers.loadImage(context, imageId);
                    if (loadedImage != null) {
                        Log.d(TAG, String.format("image loaded id : %d", imageId));
                        // Turns the stored image to match the current orientation; the original is
                        // recycled only when a new bitmap was made.
                        Bitmap adjustedImage = Wallpapers.rotateIfNotMatched(mScreenOrientation, loadedImage);
                        if (adjustedImage != loadedImage) {
                            loadedImage.recycle();
                        }

                        // Loaded images are marked saved and not selected; selection happens after
                        // the loop so that only the id asked for is picked.
                        mAdapter.addImageItem(adjustedImage, imageId, true, false);
                    }
                }

                mAdapter.notifyDataSetChanged();
                // An id of -1 means no user image is the current background, so nothing is
                // selected.
                if (id != -1) {
                    ImageItem item = mAdapter.makeImageSelected(id);
                    if (item != null) {
                        image = item.getBitmap();
                    }
                }
            }
        }

        return image;
    }

    /**
     * Returns a pair of (type, index): 1 with the wallpaper index, or 2 with the image slot id. It
     * returns null when a button such as the color button is selected or nothing is.
     */
    Pair<Integer,Integer> getSelectedInfo() {
        Item item = mAdapter.getSelectedItem();
        return item == null ? null : item.getBgInfo();
    }

    void onColorSelected(final int color) {
        // makeSelected below also clears the old selection's flag, so only the color button stays
        // marked.
        mColorBtnItem.setColor(color);
        mColorBtnItem.setSelected(true);

        mAdapter.makeSelected(mColorBtnItem);
        mAdapter.notifyDataSetChanged();
    }

    void onDoneClicked() {
        // Writes each pending image into the next save slots and sends it to the parent.
        mAdapter.saveImages();
    }

    void onCancelClicked() {
        // Only unsaved images trigger a reset, after which the next setImageId call reloads the
        // saved set from disk.
        if (hasUnsavedImage()) {
            mImageLoaded = false;
            mAdapter.clearImages();
        }
    }

    boolean hasUnsavedImage() {
        return mAdapter.hasUnsavedImage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen ends cropping mode, including after the crop activity finishes.
        mInCroppingMode = false;
    }

    boolean isInCroppingMode() {
        return mInCroppingMode;
    }

    /**
     * Clicking asks the parent to show its palette. The chosen color comes back through
     * onColorSelected and is painted behind the button icon.
     */
    private class ColorButtonItem extends ButtonItem {
        private int mColor;
        @Override
        void onClick() {
            mParentFragment.showColorPalette();
        }
        void setColor(int color) {
            mColor = color;
        }
        @Override
        void adjustBgView(View bgView) {
            bgView.setBackgroundColor(mColor);
        }

        @Override
        int getIconResId() {
            return R.drawable.manager_settings_clors;
        }

        @Override
        int getTextResId() {
            return R.string.colors;
        }
    }

    private class GalleryButtonItem extends ButtonItem {
        /**
         * Wraps the newest photo's bitmap from onLoadFinished; it stays null until that loader
         * delivers one.
         */
        private BitmapDrawable mThumbnailDrawable;
        void setThumbnail(Bitmap bitmap) {
            mThumbnailDrawable = new BitmapDrawable(getResources(), bitmap);
        }

        @Override
        void onDestroy() {
            if (mThumbnailDrawable != null) {
                mThumbnailDrawable.getBitmap().recycle();
            }
        }

        @Override
        void onClick() {
            // The result returns as REQUEST_CODE_GALLERY, and onActivityResult then starts the
            // crop.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.putExtra("set-as-wallpaper", true);
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        }
        @Override
        void adjustBgView(View bgView) {
            // Before a thumbnail exists the drawable is null, which clears the background.
            bgView.setBackground(mThumbnailDrawable);
        }

        @Override
        int getIconResId() {
            return R.drawable.manager_settings_more;
        }

        @Override
        int getTextResId() {
            return R.string.settings_home_background_more;
        }
    }

    /**
     * Positions run buttons first, then user images, then wallpapers. For example, with 2 buttons,
     * 1 image and 4 wallpapers, getCount is 7: positions 0 and 1 are buttons, 2 is the image, and
     * 3 to 6 are wallpapers 0 to 3.
     */
    private class WallpaperAdapter extends BaseAdapter {
        static final int VIEW_TYPE_BUTTON = 0;
        static final int VIEW_TYPE_BACKGROUND = 1;
        static final int TOTAL_VIEW_TYPE_COUNT = 2;

        private final ButtonItem[] mButtons;
        private final WallpaperItem[] mWallpapers;
        /**
         * The only item whose selected flag is true; makeSelected moves it and clears the previous
         * item's flag.
         */
        private Item mSelectedItem;
        private ArrayList<ImageItem> mImages;

        public WallpaperAdapter(ButtonItem[] buttons) {
            mButtons = buttons;
            mWallpapers = new WallpaperItem[mWallpaperResIds.length];
            for (int i=0, len = mWallpaperResIds.length; i<len; i++) {
                mWallpapers[i] = new WallpaperItem(i);
            }

            mImages = new ArrayList<ImageItem>();
        }

        public void makeSelected(Item item) {
            if (mSelectedItem != null) {
                mSelectedItem.setSelected(false);
            }
            item.setSelected(true);
            mSelectedItem = item;
        }

        public Item getSelectedItem() {
            return mSelectedItem;
        }

        public void saveImages() {
            // Walks from the end of the list, where the oldest image sits, so older unsaved images
            // get slots first. A successful save advances the slot. On a failed save the item
            // leaves the grid, the file in the current slot is deleted, and the slot is not
            // advanced.
            ListIterator<ImageItem> iter = mImages.listIterator(mImages.size());
            while (iter.hasPrevious()) {
                ImageItem item = iter.previous();
                if (!item.isSaved()) {
                    if (item.save(mNextSaveImageId)) {
                        mNextSaveImageId =
                            (mNextSaveImageId + 1) % 3;
                    } else {
                        iter.remove();
                        notifyDataSetInvalidated();
                        Wallpapers.deleteImage(getActivity(), mNextSaveImageId);
                    }
                }
            }
        }

        public boolean hasUnsavedImage() {
            boolean has = false;
            for (ImageItem i : mImages) {
                if (!i.isSaved()) {
                    has = true;
                    break;
                }
            }

            return has;
        }

        public void clearImages() {
            // The list is swapped and the grid invalidated before the old items recycle their
            // bitmaps, so the grid never draws a recycled bitmap.
            List<ImageItem> oldImages = mImages;
            mImages = new ArrayList<ImageItem>();
            notifyDataSetInvalidated();
            for (ImageItem i : oldImages) {
                i.onDestroy();
            }
        }

        /**
         * Recycles the bitmaps of all three groups; the adapter must not be drawn after this.
         */
        public void onDestroy() {
            for (Item item : mButtons) {
                item.onDestroy();
            }

            for (ImageItem i : mImages) {
                i.onDestroy();
            }

            for (WallpaperItem item : mWallpapers) {
                item.onDestroy();
            }
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getViewType();
        }

        @Override
        public int getViewTypeCount() {
            // Buttons and background tiles use different layouts, so two view types keep
            // convertView reuse from giving a button layout to a tile or the reverse.
            return TOTAL_VIEW_TYPE_COUNT;
        }

        /**
         * Inserts at the front and selects the item before trimming. When the list grows past
         * three, the last (oldest) entry is removed and returned, and the caller must free it.
         */
        public ImageItem addImageItem(Bitmap image, int id, boolean isSaved, boolean makeSelected) {
            ImageItem item = new ImageItem(image, id, isSaved);
            mImages.add(0, item);
            if (makeSelected) {
                makeSelected(item);
            }

            ImageItem removedItem = null;
            final int numImages = mImages.size();
            if (numImages > 3) {
                removedItem = mImages.remove(numImages-1);
            }

            return removedItem;
        }

        /**
         * Selects the first image whose id equals the given one and returns it, or returns null
         * and leaves the selection unchanged when none matches.
         */
        public ImageItem makeImageSelected(int id) {
            ImageItem item = null;
            for (ImageItem i : mImages) {
                if (i.getId() == id) {
                    item = i;
                    makeSelected(item);
                    break;
                }
            }

            return item;
        }

        public void makeWallpaperSelected(int index) {
            makeSelected(mWallpapers[index]);
        }

        @Override
        public int getCount() {
            return mButtons.length + mWallpapers.length + mImages.size();
        }

        @Override
        public Item getItem(int pos) {
            Item item;
            // Subtracts each group's size in turn to turn the grid position into an index within
            // its group.
            if (pos < mButtons.length) {
                item = mButtons[pos];
            } else  {
                pos = pos - mButtons.length;
                if (pos < mImages.size()) {
                    item = mImages.get(pos);
                } else {
                    pos = pos - mImages.size();
                    item = mWallpapers[pos];
                }
            }

            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = getItem(position);
            View view = item.getView(convertView);
            if (item.isSelected()) {
                // setBackgroundResource can replace the view's padding with the drawable's
                // padding, so the current padding is saved and put back.
                int paddingStart = view.getPaddingLeft();
                int paddingTop = view.getPaddingTop();
                int paddingEnd = view.getPaddingRight();
                int paddingBottom = view.getPaddingBottom();
                view.setBackgroundResource(R.drawable.manager_palette);
                view.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
            } else {
                view.setBackgroundResource(0);
            }
            if (position >= mButtons.length) {
                // The spoken label counts from 0 across images and wallpapers together, skipping
                // the buttons.
                view.setContentDescription(getString(R.string.wallpaper_talkback, position - mButtons.length));
            } else {
                view.setContentDescription(null);
            }
            return view;
        }
    }

    /**
     * Shared state and hooks for every grid entry: the selected flag, its view, what a click does,
     * and the (type, index) pair reported as the background.
     */
    private abstract static class Item {
        boolean mIsSelected;

        void setSelected(boolean selected) {
            mIsSelected = selected;
        }

        boolean isSelected() {
            return mIsSelected;
        }

        void onDestroy() {
        }

        abstract void onClick();

        abstract View getView(View view);

        abstract int getViewType();

        abstract Pair<Integer,Integer> getBgInfo();
    }

    /**
     * Button cells share one layout and report no background pair; subclasses supply the
     * background, icon and label.
     */
    private abstract class ButtonItem extends Item {

        @Override
        final int getViewType() {
            return WallpaperAdapter.VIEW_TYPE_BUTTON;
        }

        @Override
        View getView(View view) {
            // Inflates only when no view is being reused. The button view type ensures any reused
            // view already has this layout.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_home_bg_btn, null);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(mItemSize, mItemSize);
                view.setLayoutParams(params);
            }

            View bgView = view.findViewById(R.id.bg);
            adjustBgView(bgView);

            View iconView = view.findViewById(R.id.icon);
            iconView.setBackgroundResource(getIconResId());

            TextView title = (TextView) view.findViewById(R.id.text);
            title.setText(getTextResId());

            return view;
        }

        @Override
        Pair<Integer, Integer> getBgInfo() {
            return null;
        }

        abstract void adjustBgView(View bgView);

        abstract int getIconResId();

        abstract int getTextResId();
    }

    /**
     * Background tiles do nothing on click unless a subclass overrides it, and they all share one
     * ImageView layout.
     */
    private abstract class BackgroundItem extends Item {
        @Override
        void onClick() {
        }

        @Override
        final int getViewType() {
            return WallpaperAdapter.VIEW_TYPE_BACKGROUND;
        }

        @Override
        View getView(View view) {
            // The cast holds because the background view type reuses only ImageViews made by this
            // method.
            ImageView iv = (ImageView)view;
            if (iv == null) {
                iv = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.item_home_bg, null);
                iv.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
            }

            adjustView(iv);

            return iv;
        }

        abstract void adjustView(ImageView iv);
    }

    private class WallpaperItem extends BackgroundItem {
        private final int mIndex;
        private final Bitmap mBitmap;
        private final Matrix mMatrix;
        /**
         * The scale fits the bitmap's width (portrait) or height (landscape) to the cell size. For
         * example, a bitmap 400 pixels wide in a 200-pixel cell gets a scale of 0.5.
         */
        public WallpaperItem(int index)  {
            mIndex = index;
            mBitmap = Wallpapers.getWallpaperBitmap(getActivity(), index, mScreenOrientation);
            mMatrix = new Matrix();
            if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                float scale = (float)mItemSize / mBitmap.getWidth();
                mMatrix.setScale(scale, scale);
            } else {
                float scale = (float)mItemSize / mBitmap.getHeight();
                mMatrix.setScale(scale, scale);
            }
        }

        @Override
        void adjustView(ImageView view) {
            view.setImageBitmap(mBitmap);
            view.setScaleType(ImageView.ScaleType.MATRIX);
            view.setImageMatrix(mMatrix);
        }

        @Override
        void onClick() {
            // Clicking the tile that is already selected does nothing, so the parent is not told
            // twice.
            if (!isSelected()) {
                mAdapter.makeWallpaperSelected(mIndex);
                mAdapter.notifyDataSetChanged();
                mParentFragment.onWallpaperSelected(mBitmap);
            }
        }

        @Override
        void onDestroy() {
            super.onDestroy();
            if (mBitmap != null) {
                mBitmap.recycle();
            }
        }

        @Override
        Pair<Integer, Integer> getBgInfo() {
            // Type 1 marks a built-in wallpaper, followed by its index in the wallpaper list.
            return new Pair<Integer,Integer>(1, mIndex);
        }
    }

    private class ImageItem extends BackgroundItem {
        private final Bitmap mImage;
        private int mId;
        private boolean mIsSaved;
        /**
         * id is the save slot (0 to 2) for images loaded from disk, and -1 for a freshly cropped
         * image until it is saved.
         */
        ImageItem(final Bitmap image, int id, boolean isSaved) {
            mImage = image;
            mId = id;
            mIsSaved = isSaved;
        }

        @Override
        void adjustView(ImageView view) {
            view.setImageBitmap(mImage);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        @Override
        void onClick() {
            if (!isSelected()) {
                mAdapter.makeImageSelected(mId);
                mAdapter.notifyDataSetChanged();
                mParentFragment.onImageSelected(mImage);
            }
        }

        /**
         * Already-saved images succeed at once. Otherwise a copy rotated for an undefined
         * orientation is written to slot id and sent to the parent, and both steps must succeed.
         * Only on success does the item take that slot id and become saved. A temporary rotated
         * copy is always recycled.
         */
        boolean save(int id) {
            boolean saveSuccess = false;
            if (mIsSaved) {
                saveSuccess = true;
            } else {
                Bitmap adjustedImage =
                    Wallpapers.rotateIfNotMatched(Configuration.ORIENTATION_UNDEFINED, mImage);
                if (Wallpapers.saveImage(getActivity(), adjustedImage, id) &&
                        mParentFragment.sendImage(adjustedImage)) {
                    saveSuccess = true;
                }

                if (saveSuccess) {
                    Log.d(TAG, "Save image id : " + id);
                    mIsSaved = true;
                    mId = id;
                }

                if (adjustedImage != mImage) {
                    adjustedImage.recycle();
                }
            }
            return saveSuccess;
        }

        int getId() {
            return mId;
        }

        boolean isSaved() {
            return mIsSaved;
        }

        Bitmap getBitmap() {
            return mImage;
        }

        @Override
        void onDestroy() {
            super.onDestroy();
            destroy();
        }

        /**
         * Kept apart from onDestroy so an image dropped by addImageItem can be freed by its caller
         * directly.
         */
        void destroy() {
            if (mImage != null) {
                mImage.recycle();
            }
        }

        @Override
        Pair<Integer, Integer> getBgInfo() {
            // Type 2 marks a user image, followed by its slot id, which is -1 while unsaved.
            return new Pair<Integer,Integer>(2, mId);
        }
    }

     /**
      * Returns the degrees in clockwise. Values are 0, 90, 180, or 270.
      */
     public static int getRotationFromExif(String imagePath) {
         // Resources.ID_NULL together with a null Resources means no resource source, so the
         // helper reads the file path.
         return getRotationFromExifHelper(imagePath, null, Resources.ID_NULL, null, null );
     }

     /**
      * Returns the degrees in clockwise. Values are 0, 90, 180, or 270.
      */
     public static int getRotationFromExif(Context context, Uri imageUri) {
         return getRotationFromExifHelper(null, null, Resources.ID_NULL, context, imageUri );
     }

     /**
      * Returns the degrees in clockwise. Values are 0, 90, 180, or 270.
      */
     public static int getRotationFromExif(Resources resources, int resId) {
         return getRotationFromExifHelper(null, resources, resId, null, null );
     }

     /**
      * Returns the degrees in clockwise. Values are 0, 90, 180, or 270.
      * One and only one source parameters should be set, others should be null ( or 0 in case of resource Id )
      */
     private static int getRotationFromExifHelper(String imagePath, Resources resources, int resId,
     Context context, Uri imageUri) {
         // Sources are tried in the order path, then URI, then resource; the result stays 0 when
         // none is given or no orientation is found.
         int degree = 0;
         ExifInterface exif = new ExifInterface();
         InputStream inputStream = null;
         try {
             if ( imagePath != null ) {
                 exif.readExif(imagePath);
             } else if ( imageUri != null ) {
                 inputStream = context.getContentResolver().openInputStream(imageUri);
                 BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
                 exif.readExif(bufferedStream);
             } else if ( resources != null ) {
                 inputStream = resources.openRawResource(resId);
                 BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
                 exif.readExif(bufferedStream);
             }
             // A missing orientation tag returns null here and leaves the degree at 0.
             Integer orientationValue = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
             if (orientationValue != null) {
                 degree = ExifInterface.getRotationForOrientationValue(orientationValue.shortValue());
             }
         } catch (IOException e) {
             Log.d(TAG, "No exif data, rotation = 0");
         } finally {
             // Only streams opened for the URI or resource sources are closed here; a close
             // failure is logged and the degree read so far is still returned.
             if (inputStream != null) {
                 try {
                     inputStream.close();
                 } catch (IOException e) {
                     Log.d(TAG, "Failed to close exif stream");
                 }
             }
         }

         return degree;
     }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the tablet configuration changes the grid on a configuration change: the parent
        // recomputes its grid, then the column count and width are applied here.
        if (DeviceInfo.useTabletConfiguration(getActivity()) &&
                mItemGrid != null && mParentFragment != null) {
            mParentFragment.resetGridValues();
            mItemGrid.setNumColumns(mParentFragment.getGridNumCol());
            mItemGrid.getLayoutParams().width = mParentFragment.getGridWidth();
        }

        super.onConfigurationChanged(newConfig);
    }
}
