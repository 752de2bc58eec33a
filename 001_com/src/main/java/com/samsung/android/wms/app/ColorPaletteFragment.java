/*
 * Shows a grid of preset background colors and reports a tapped color to the parent
 * WallpapersFragment. The layout and adapter are built in onCreate, and onCreateView returns that
 * same inflated view, sized to the parent's grid width. mSelectedColor holds a color set before
 * the fragment is added; once it is added, the adapter's selected position is used instead. On
 * tablet configuration changes the parent recomputes its grid values, and the column count and
 * width are applied again.
 */
package com.samsung.android.wms.app;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.util.DeviceInfo;

public class ColorPaletteFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Wraps each palette int in a ColorDrawable. getView reads the content description from the
	 * names array at the same position, so that array must be at least as long as the colors.
	 */
	private class ColorAdapter extends BaseAdapter {
		private final ColorDrawable[] mColors;
		private final String[] mColorNames;
		private final LayoutInflater mLayoutInflater;

		private final int mItemSize;
		/**
		 * INVALID_POSITION means nothing is chosen yet or the last requested color is not in the
		 * palette.
		 */
		private int mSelectedPosition = AdapterView.INVALID_POSITION;

		public ColorAdapter() {
			mColorNames = Wallpapers.getColorNames(getActivity());
			int[] colors = Wallpapers.getColors(getActivity());
			int N = colors.length;
			mColors = new ColorDrawable[N];
			for (int i = 0; i < N; i++) {
				mColors[i] = new ColorDrawable(colors[i]);
			}

			mItemSize = getResources().getDimensionPixelSize(R.dimen.home_bg_item_size);
			mLayoutInflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mColors.length;
		}

		/**
		 * Returns 0 when nothing is selected; otherwise returns the color int at the selected
		 * position.
		 */
		public int getSelectedColor() {
			return mSelectedPosition == AdapterView.INVALID_POSITION ? 0 : getItem(mSelectedPosition).intValue();
		}

		@Override
		public Integer getItem(int position) {
			return mColors[position].getColor();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses a linear search, so with duplicate colors the first index wins. A color that is not
		 * in the palette clears the selection. The grid is redrawn either way.
		 */
		public void setSelectedColor(int color) {
			mSelectedPosition = AdapterView.INVALID_POSITION;
			for (int i = 0; i < mColors.length; i++) {
				if (mColors[i].getColor() == color) {
					mSelectedPosition = i;
					break;
				}
			}

			notifyDataSetChanged();
		}

		public void setSelectedPosition(int position) {
			mSelectedPosition = position;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses a recycled ImageView when one is given; new ones get a square layout of
			// mItemSize pixels.
			ImageView imageView = (ImageView) view;
			if (imageView == null) {
				imageView = (ImageView) mLayoutInflater.inflate(R.layout.item_home_bg, null);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(mItemSize, mItemSize);
				imageView.setLayoutParams(params);
			}

			imageView.setImageDrawable(mColors[position]);

			// Setting a background resource can replace a view's padding with the drawable's own,
			// so the padding is saved and restored to keep the swatch the same size.
			if (position == mSelectedPosition) {
				int paddingLeft = imageView.getPaddingLeft();
				int paddingTop = imageView.getPaddingTop();
				int paddingRight = imageView.getPaddingRight();
				int paddingBottom = imageView.getPaddingBottom();
				imageView.setBackgroundResource(R.drawable.manager_palette);
				imageView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			} else {
				// Resource 0 removes the selection frame from a recycled view that showed it
				// before.
				imageView.setBackgroundResource(0);
			}

			imageView.setContentDescription(mColorNames[position]);

			return imageView;
		}
	}

	private WallpapersFragment mParentFragment;
	private GridView mItemGrid;
	private View mLayoutView;

	private ColorAdapter mAdapter;
	private int mSelectedColor;

	public ColorPaletteFragment() {
	}

	public void setParentFragment(WallpapersFragment parentFragment) {
		mParentFragment = parentFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated without a parent so that onCreateView can return the same view.
		mLayoutView = getActivity().getLayoutInflater().inflate(R.layout.activity_wallpaper_palette, null);
		mItemGrid = (GridView) mLayoutView.findViewById(R.id.gridview);

		mAdapter = new ColorAdapter();
		mItemGrid.setAdapter(mAdapter);
		mItemGrid.setOnItemClickListener(this);

		// Applies a color that was stored through setSelectedViewByColor before the fragment was
		// created.
		mAdapter.setSelectedColor(mSelectedColor);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (mItemGrid != null) {
			if (mParentFragment != null) {
				// Without a parent fragment the grid keeps the width from its layout.
				mItemGrid.getLayoutParams().width = mParentFragment.getGridWidth();
			}
		}
		return mLayoutView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mAdapter.setSelectedPosition(position);
		mSelectedColor = mAdapter.getItem(position);
		mParentFragment.onColorSelected(mSelectedColor);
	}

	/**
	 * Before the fragment is added, only the field is stored, and onCreate applies it later.
	 */
	void setSelectedViewByColor(int color) {
		mSelectedColor = color;
		if (isAdded()) {
			mAdapter.setSelectedColor(color);
		}
	}

	/**
	 * While added, returns the adapter's value, which is 0 if no palette color matched; otherwise
	 * returns the last stored color.
	 */
	int getSelectedColor() {
		return isAdded() ? mAdapter.getSelectedColor() : mSelectedColor;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only tablet configurations recompute the grid; other devices keep their column count and
		// width.
		if (DeviceInfo.useTabletConfiguration(getActivity())) {
			if (mItemGrid != null) {
				if (mParentFragment != null) {
					mParentFragment.resetGridValues();
					mItemGrid.setNumColumns(mParentFragment.getGridNumCol());
					mItemGrid.getLayoutParams().width = mParentFragment.getGridWidth();
				}
			}
		}

		super.onConfigurationChanged(newConfig);
	}
}
