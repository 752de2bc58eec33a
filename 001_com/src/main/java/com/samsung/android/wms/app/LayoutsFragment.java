/*
 * Shows a stored layout, fetched from a bound service as a byte array, as a grid of named icons
 * that the user can reorder by dragging, and sends the new order back. Each byte picks a name and
 * a drawable from two parallel resource arrays. Long-press starts a drag and hides the pressed
 * cell, which becomes the vacant slot. Each slot the drag enters shifts the icons between it and
 * the vacant slot by one place, moving both list items and views. Done rebuilds a fixed-length
 * byte array from the list order and sends it with the clock's index. Cancel discards changes, and
 * nothing loads until onServiceBound stores the service.
 */
package com.samsung.android.wms.app;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.BaseFragment;
import com.samsung.android.wms.app.datareceiver.StatusDataReceiver;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.util.DeviceInfo;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.ThemedToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The {@code LayoutsFragment} class represents a fragment that has layouts. It
 * extends {@code com.samsung.android.wms.app.base.BaseFragment}.
 * 
 */
public class LayoutsFragment extends BaseFragment {

	/**
	 * Constant flag that gates the debug logs in onResume; being true, those logs always run.
	 */
	private static final boolean D = true;

	private static final String TAG = "LayoutsFragment";

	private Animation mAnimation;

	private Button mCancelBtn;

	/**
	 * Assigned by the IconAdapter constructor, so it is the same list object as mIconClassList,
	 * and edits through either name show in the grid.
	 */
	private ArrayList<Icon> mAppList;
	/**
	 * The grid shrinks to this scale when a drag starts and returns to 1 when the drag ends.
	 */
	final float mScaleFactor = 0.8f;

	Icon mIconObject;

	private GridView mGridView;
	private Button mDoneBtn;

	private String[] mAppNames;
	/**
	 * Rebuilt from the current list order on every call to getUpdateByteArray or updateByteArray.
	 */
	byte[] mUpdateByteArray = null;
	private IServiceInterface mServiceInterface;

	/**
	 * Grid index of the cell left empty by the dragged view; set on long-press and moved forward
	 * by animateToLeft and animateToRight.
	 */
	int mVacantPos = 0;
	int oldVacantPos = 0;
	int newPos = -1;
	float newX = 0;
	float newY = 0;

	private Animation mSnakeAnim;

	/**
	 * Set only in init, so the layout check in onResume runs only after the views and adapter
	 * exist.
	 */
	boolean mInitFlag;

	private FullScreenProgressDialog mProgressDialog;

	private final Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}
	};

	/**
	 * Weak reference to the cancel notice dialog.
	 */
	private WeakReference<PopupDialog> mCancelNoticePopupDialogRef;

	@Override
	public CharSequence getTitle() {
		return null;
	}

	/**
	 * mServiceInterface is set only in onServiceBound, so any caller needs the service bound
	 * first.
	 */
	public byte[] getHomeLayout() {
		return mServiceInterface.getHomeLayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// init finds the buttons and grid by id, so the content view is set before it runs.
		setContentView(R.layout.activity_layout);
		init();
		// Does nothing if the service is not bound yet; onServiceBound then loads the icons.
		loadIconData();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void init() {
		mInitFlag = true;
		// Indexed by layout byte values in createIcon, in step with the drawable array of the same
		// order.
		mAppNames = getResources().getStringArray(R.array.strings_home_layout_order);

		mDoneBtn = (Button) findViewById(R.id.button_done);
		mCancelBtn = (Button) findViewById(R.id.button_cancel);

		// The adapter keeps a reference to mIconClassList, so the later clear and add calls in
		// loadIconData change what the grid shows.
		mIconAdapter = new IconAdapter(getContentsActivity(), mIconClassList);
		mGridView = (GridView) findViewById(R.id.appsGrid);
		mGridView.setAdapter(mIconAdapter);
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v, int pos,
					long arg3) {
				// The pressed cell becomes the vacant slot that the shift animations measure from.
				mVacantPos = pos;

				// The pressed view is passed as the drag's local state; each onDrag reads it back
				// to find its parent grid and its index.
				v.startDrag(null, new MyShadowBuilder(v), v, 0);
				// Hiding the original makes its cell look empty while only the shadow moves.
				v.setVisibility(View.INVISIBLE);

				ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(mGridView, "scaleX", mScaleFactor);
				ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(mGridView, "scaleY", mScaleFactor);
				scaleDownX.setDuration(200);
				scaleDownY.setDuration(200);
				AnimatorSet scaleDown = new AnimatorSet();
				scaleDown.playTogether(scaleDownX, scaleDownY);
				scaleDown.start();

				return true;
			}
		});

		setButtonListner();

		// Fades from fully transparent to 0.8 opacity over 700 ms.
		mAnimation = new AlphaAnimation(0.0f, 0.8f);
		mAnimation.setDuration(700);
		mAnimation.setAnimationListener(mAnimationListener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The column count comes from an integer resource, so it is read again in case the new
		// configuration gives a different value.
		mGridView.setNumColumns(getActivity().getResources().getInteger(R.integer.home_layout_grid_columns));
		super.onConfigurationChanged(newConfig);

	}

	public IconAdapter mIconAdapter = null;
	ArrayList<Icon> mIconClassList = new ArrayList<Icon>(16);

	private void setButtonListner() {
		// Done starts disabled; Cancel is enabled only outside the tablet configuration.
		resetButtons();

		mDoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After saving, the stored layout matches the list, so both buttons go back to
				// their reset state.
				updateByteArray();
				resetButtons();
			}
		});

		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changed layouts need confirmation; an unchanged layout just closes the activity
				// on non-tablets and does nothing on tablets.
				if (checkUpdate()) {
					showCancelNoticePopupDialog();
				} else if (!DeviceInfo.useTabletConfiguration(getActivity())) {
					getActivity().finish();
				}
			}
		});
	}

	private void resetButtons() {
		mDoneBtn.setEnabled(false);
		mCancelBtn.setEnabled(!DeviceInfo.useTabletConfiguration(getActivity()));
	}

	private void showCancelNoticePopupDialog() {
		// The dialog is built once and reused while the weak reference still holds it, and is
		// rebuilt only if it has been collected.
		if (mCancelNoticePopupDialogRef == null || mCancelNoticePopupDialogRef.get() == null) {
			PopupDialog dialog = new PopupDialog(this, R.string.notice, R.layout.popup_content_text);

			mCancelNoticePopupDialogRef = new WeakReference<PopupDialog>(dialog);

			dialog.setOkButtonVisible(true);
			dialog.setOkButtonText(R.string.ok);
			TextView msg = (TextView) dialog.findViewById(R.id.text);
			msg.setText(R.string.home_all_change_will_be_discarded);
			dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
				@Override
				public boolean onFinished(PopupDialog dialog, int result) {
					// Only a result of -1 discards: on tablets the list is reloaded from the
					// service in place, otherwise the activity closes.
					if (result == -1) {
						if (DeviceInfo.useTabletConfiguration(getActivity())) {
							mIconClassList.clear();
							loadIconData();
							mIconAdapter.notifyDataSetInvalidated();
							resetButtons();
						} else {
							getActivity().finish();
						}
					}
					return true;
				}
			});
		}

		mCancelNoticePopupDialogRef.get().show();
	}

	private void loadIconData() {
		// Without a bound service the list is left as it is.
		if (mServiceInterface != null) {
			mIconClassList.clear();
			Logger.d(TAG, "Load Icon Data");
			TypedArray mDrawablesList = getResources().obtainTypedArray(R.array.drawable_home_layout_order);

			byte[] data = getHomeLayout();
			// Each byte indexes both resource arrays, and bytes equal to 12 are skipped; for
			// example [3, 0, 12, 12] yields two icons, for 3 and then 0.
			if (data != null && data.length != 0) {
				for (byte i = 0; i < data.length; i++) {
					if (data[i] != 12) {
						mIconClassList.add(createIcon(mDrawablesList, data[i]));
					}
				}
			} else {
				// An empty array leaves the list empty, since it was already cleared.
				Toast.makeText(getActivity(), "Byte Array Lenght is Zero", Toast.LENGTH_LONG).show();
			}

			// The TypedArray is recycled after its last use, as the platform API requires.
			mDrawablesList.recycle();
			mIconAdapter.notifyDataSetChanged();
		}
	}

	private Icon createIcon(TypedArray icons, int n) {
		// Resource id falls back to -1 if slot n has no resource; the byte n is kept as the icon's
		// position and written back by getUpdateByteArray.
		return new Icon(mAppNames[n], icons.getResourceId(n, -1), (byte) n);
	}

	private void setHomeLayout(byte[] data, byte clockPosition) {
		Logger.d(TAG, Arrays.toString(data));
		mServiceInterface.setHomeLayout(data, clockPosition);
		mServiceInterface.setHomeLayout(mUpdateByteArray, clockPosition);
	}

	/**
	 * The {@code StatusDataReceiver} that receives message among components.
	 */
	private final StatusDataReceiver mReceiver = new StatusDataReceiver() {

		@Override
		protected void onHomeLayoutChanged(byte[] b, byte mClockIndex) {
		}
	};

	@Override
	public void onPause() {

		// Pairs with the register call in onResume so the receiver is active only while the
		// fragment is resumed.
		mReceiver.unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		if (D)
			Logger.d(TAG, "LayoutFragment :: OnResume");

		mReceiver.register(this);
		Logger.d(TAG, "SharedPreference :: " + Arrays.toString(getHomeLayout()));

		if (D)
			Logger.d(TAG, "Loaded Layout :: " + Arrays.toString(getUpdateByteArray()));
		// Reloads when the stored layout and the edited list disagree on whether they contain byte
		// 0; for example stored [0, 3] against an edited list without 0 triggers reload.
		if (mInitFlag) {
			if (D)
				Logger.d(TAG, "Start OnResume and check CUP");

			byte[] loadData = getHomeLayout();
			ArrayList<Byte> loadDataList = byteArraytoArrayList(loadData);
			if (hasApp(loadDataList, (byte) 0)) {
				Logger.d(TAG, "check CUP : Have CUP");
				ArrayList<Byte> updateDataList = byteArraytoArrayList(getUpdateByteArray());
				if (!hasApp(updateDataList, (byte) 0)) {
					Logger.d(TAG, "update arrays don't have");
					reload();
				}
			} else {
				Logger.d(TAG, "check CUP : Don't have CUP");
				ArrayList<Byte> updateDataList = byteArraytoArrayList(getUpdateByteArray());
				if (hasApp(updateDataList, (byte) 0)) {
					Logger.d(TAG, "update arrays have");
					reload();
				}
			}
		}

		super.onResume();
	}

	@Override
	protected void onServiceBound(IServiceInterface service) {
		super.onServiceBound(service);

		mServiceInterface = service;
		// An empty layout from the service shows a full-screen progress dialog and starts the
		// polling timer; otherwise icons load at once.
		if (getHomeLayout().length == 0) {
			mProgressDialog = new FullScreenProgressDialog(getActivity());
			mProgressDialog.show();
			countTimer.start();
		} else {
			loadIconData();
		}
	}

	/**
	 * Polls once a second for up to three seconds; the first tick that sees a non-empty layout
	 * dismisses the progress dialog, loads icons and cancels the timer.
	 */
	CountDownTimer countTimer = new CountDownTimer(3000, 1000) {
		@Override
		public void onTick(long arg0) {
			Log.i(TAG, "onTick");
			if (getHomeLayout().length > 0) {

				Activity activity = getActivity();
				// Dismisses only while the activity is alive and the dialog is still showing.
				if (activity != null && !activity.isDestroyed()
						&& !mProgressDialog.isDismissed()) {
					mProgressDialog.dismiss();
				}
				loadIconData();
				countTimer.cancel();
			}
		}

		@Override
		public void onFinish() {
			Log.i(TAG, "onFinish");
			// Loads at timeout only when mInitFlag is false, which holds only if init has not run.
			if (!mInitFlag && getHomeLayout().length > 0) {
				Activity activity = getActivity();
				if (activity != null && !activity.isDestroyed()
						&& !mProgressDialog.isDismissed()) {
					mProgressDialog.dismiss();
				}
				loadIconData();
			}

		}
	};

	/**
	 * The byte is boxed, and contains compares with equals, so this matches by value.
	 */
	private boolean hasApp(ArrayList<Byte> byteList, byte byteApp) {
		return byteList.contains(byteApp);
	}

	private ArrayList<Byte> byteArraytoArrayList(byte[] byteArray) {
		ArrayList<Byte> byteList = new ArrayList<Byte>();
		for (int i = 0; i < byteArray.length; i++) {
			byteList.add(byteArray[i]);
		}

		return byteList;
	}

	/**
	 * Unboxes each element in list order into an array of the same size.
	 */
	private byte[] arrayListToByteArray(ArrayList<Byte> byteList) {
		byte[] returnValue = new byte[byteList.size()];
		for (int i = 0; i < byteList.size(); i++) {
			returnValue[i] = byteList.get(i).byteValue();
		}
		return returnValue;
	}

	private static final String APK_CHECK_INTENT = "com.samsung.android.sdk.cup";

	/**
	 * Queries activities that handle the APK_CHECK_INTENT action and checks their packages with
	 * findCupHost, type 0.
	 */
	private boolean findCupActivity() {
		Log.i(TAG, "findCupActivity()");
		Intent intent = new Intent();
		intent.setAction(APK_CHECK_INTENT);

		Iterator<?> it = getContentsActivity().getPackageManager().queryIntentActivities(intent, 0).iterator();

		return findCupHost(it, 0);
	}

	/**
	 * Same check as findCupActivity, but over services, using type 1.
	 */
	private boolean findCupService() {
		Log.i(TAG, "findCupService()");
		Intent intent = new Intent();
		intent.setAction(APK_CHECK_INTENT);

		Iterator<?> it = getContentsActivity().getPackageManager().queryIntentServices(intent, 0).iterator();

		return findCupHost(it, 1);
	}

	/**
	 * Returns whether any resolved package declares the SAMSUNG_CUP_APP meta-data.
	 * An appType of 0 reads activity info, any other value reads service info.
	 */
	private boolean findCupHost(Iterator<?> it, int appType) {
		boolean cupExist = false;
		while (it.hasNext()) {
			ResolveInfo resolveinfo = (ResolveInfo) it.next();
			ApplicationInfo applicationInfo;
			try {
				// The package manager is fetched for each entry, and a null one skips that entry.
				PackageManager pm = getContentsActivity().getPackageManager();
				if (pm == null) {
					Log.d(TAG, "PackageManager is null");
					continue;
				}

				if (appType == 0)
					applicationInfo = pm.getApplicationInfo(
							resolveinfo.activityInfo.applicationInfo.packageName,
							PackageManager.GET_META_DATA);
				else
					applicationInfo = pm.getApplicationInfo(
							resolveinfo.serviceInfo.applicationInfo.packageName,
							PackageManager.GET_META_DATA);

			} catch (PackageManager.NameNotFoundException e) {
				// A package that cannot be found is skipped, not treated as a failure.
				e.printStackTrace();
				continue;
			}

			Bundle bundle = applicationInfo.metaData;
			if (bundle == null) {
				Log.d(TAG, "bundle is null.");
				continue;
			}

			// The first package whose meta-data holds this string ends the loop with true; if none
			// does, the result stays false.
			String cuipInfoData = bundle.getString("SAMSUNG_CUP_APP");
			if (cuipInfoData != null) {
				cupExist = true;
				break;
			} else {
				Log.d(TAG, "cuipInfoData is null.");
				continue;
			}

		}
		return cupExist;
	}

	/**
	 * The {@code <code>IconAdapter</code>} class represents an adapter of icon.
	 * 
	 */
	private class IconAdapter extends BaseAdapter {

		private final Context context;
		TextView mAppName;

		public IconAdapter(Context context, ArrayList<Icon> list) {
			this.context = context;
			mAppList = list;
		}

		protected ArrayList<Icon> getItems() {
			return mAppList;
		}

		@Override
		public int getCount() {
			// The count follows the shared icon list, so clearing it empties the grid after a
			// notify call.
			return mAppList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAppList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Recycled views are reused, and a new one is inflated only when none is passed in.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.app_view, null);
			}

			if (mAppList.get(position) != null) {
				mAppName = (TextView) convertView.findViewById(R.id.appLabel);
				// The name is the label text and the drawable is drawn above it.
				mAppName.setText(mAppList.get(position).getIconNane());
				mAppName.setCompoundDrawablesRelativeWithIntrinsicBounds(
						null,
						context.getResources().getDrawable(mAppList.get(position).getIconImageResId()), null, null);
			} else {
				mAppName = null;
			}

			// A new listener is attached on each getView call, replacing any earlier one on a
			// recycled view.
			convertView.setOnDragListener(new View.OnDragListener() {
				int newPos;

				@Override
				public boolean onDrag(View v, final DragEvent e) {
					// Both positions are child indexes in the grid that holds the dragged view,
					// found again on every event.
					mViewUnderDrag = (View) e.getLocalState();
					GridView grid = (GridView) mViewUnderDrag.getParent();
					int targetPosition = grid.indexOfChild(v);
					int sourcePositon = grid.indexOfChild(mViewUnderDrag);

					switch (e.getAction()) {
					case DragEvent.ACTION_DRAG_LOCATION:
					case DragEvent.ACTION_DRAG_EXITED:
						break;
					case DragEvent.ACTION_DROP: {
						// A drop onto the dragged view's own cell is not handled.
						if (mViewUnderDrag == v) {
							return false;
						}
						mIconAdapter.notifyDataSetChanged();

						ArrayList<Icon> list = mIconAdapter.getItems();

						// If either the source or target item holds the clock value, mClockIndex
						// takes that item's grid index.
						if (list.get(sourcePositon).getIconPosition() == LAUNCHER_APP_TYPE_CLOCK) // Clock
							mClockIndex = (byte) sourcePositon;
						if (list.get(targetPosition).getIconPosition() == LAUNCHER_APP_TYPE_CLOCK) // Clock
							mClockIndex = (byte) targetPosition;

						break;
					}
					case DragEvent.ACTION_DRAG_STARTED:
						// Records the dragged view's index when the drag begins.
						newPos = sourcePositon;
						break;
					case DragEvent.ACTION_DRAG_ENDED: {
						// Posted so it runs after this event: it scales the grid back to 1 and
						// makes every child visible again, including the hidden dragged view.
						v.post(new Runnable() {
							@Override
							public void run() {

								ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(mGridView, "scaleX", 1f);
								ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(mGridView, "scaleY", 1f);

								scaleUpX.setDuration(200);
								scaleUpY.setDuration(200);

								AnimatorSet scaleDown = new AnimatorSet();
								scaleDown.playTogether(scaleUpX, scaleUpY);
								scaleDown.start();

								int i = 0;
								while (mGridView.getChildAt(i) != null) {
									mGridView.getChildAt(i).setVisibility(View.VISIBLE);
									i++;
								}
							}
						});
						// Buttons are enabled only when the reordered list differs from the stored
						// layout.
						if (checkUpdate()) {
							mDoneBtn.setEnabled(true);
							mCancelBtn.setEnabled(true);
						} else {
							resetButtons();
						}
						return false;
					}

					case DragEvent.ACTION_DRAG_ENTERED: {
						// Entering a cell to the right of the vacant slot shifts the items between
						// them one place left; entering one to the left shifts them right.
						if (mVacantPos < targetPosition) { // When move to an
															// empty position at
															// the right of an
															// original position
							animateToLeft(newPos, targetPosition);
						} else if (mVacantPos > targetPosition) { // When move
																	// to an
																	// empty position
																	// at the
																	// left of
																	// an
																	// original
																	// position
							animateToRight(newPos, targetPosition);
						}
						break;
					}
					default:
						// Other drag actions are reported as not handled.
						return false;
					}
					return true;
				}
			});

			return convertView;
		}
	}

	/**
	 * Moves items vacant+1 through newPosition one place left; for example, vacant 2 and target 5
	 * moves the items at 3, 4 and 5 to 2, 3 and 4, and the vacant slot ends at 5.
	 */
	protected void animateToLeft(int oldPosition, int newPosition) {

		for (int i = mVacantPos + 1; i <= newPosition; i++) {
			float oldX = mGridView.getChildAt(i).getX();
			float oldY = mGridView.getChildAt(i).getY();

			float newX = mGridView.getChildAt(i - 1).getX();
			float newY = mGridView.getChildAt(i - 1).getY();

			ArrayList<Icon> list = mIconAdapter.getItems();

			Icon temp = list.get(i); // To shift icons, require to use temporary
										// value

			list.remove(i);
			list.add(i - 1, temp);
			mIconAdapter.notifyDataSetChanged();

			// Starts at the offset from the view's old cell to its new one and ends at zero, so
			// the icon seems to slide from where it was.
			mSnakeAnim = new TranslateAnimation(0 - newX + oldX, 0, 0 - newY + oldY, 0);
			mSnakeAnim.setDuration(200);
			mGridView.getChildAt(i - 1).startAnimation(mSnakeAnim);

			mGridView.getChildAt(i - 1).setVisibility(View.VISIBLE);
			mGridView.getChildAt(i).setVisibility(View.INVISIBLE);

			// Advanced on each step so the next item moves into the cell just freed.
			mVacantPos = i;
		}
	}

	protected void animateToRight(int oldPosition, int newPosition) {
		// Moves items vacant-1 down to newPosition one place right; for example, vacant 5 and
		// target 2 moves the items at 4, 3 and 2 to 5, 4 and 3, and the vacant slot ends at 2.
		for (int i = mVacantPos - 1; i >= newPosition; i--) {
			float oldX = mGridView.getChildAt(i).getX();
			float oldY = mGridView.getChildAt(i).getY();

			float newX = mGridView.getChildAt(i + 1).getX();
			float newY = mGridView.getChildAt(i + 1).getY();

			ArrayList<Icon> list = mIconAdapter.getItems();

			Icon temp = list.get(i); // To shift icons, require to use temporary
										// value

			list.remove(i);
			list.add(i + 1, temp);

			mIconAdapter.notifyDataSetChanged();

			// Same offset-to-zero slide as in animateToLeft, measured from the cell to the left.
			mSnakeAnim = new TranslateAnimation(0 - newX + oldX, 0, 0 - newY + oldY, 0);
			mSnakeAnim.setDuration(200);
			mGridView.getChildAt((i + 1)).startAnimation(mSnakeAnim);

			mGridView.getChildAt(i + 1).setVisibility(View.VISIBLE);
			mGridView.getChildAt(i).setVisibility(View.INVISIBLE);
		}

		mVacantPos = newPosition;
	}

	/**
	 * The {@code <code>Icon</code>} class represents an icon.
	 * 
	 */
	class Icon {

		int iconImageResId;
		String iconName;
		/**
		 * The default -1 is always overwritten by the constructor.
		 */
		byte mPosition = -1;

		public Icon(String label, int id, byte position) {
			iconImageResId = id;
			iconName = label;
			mPosition = position;
		}

		public void setIconName(String name) {
			iconName = name;
		}

		public void setIconImageResId(int id) {
			iconImageResId = id;
		}

		public void setIconPosition(byte position) {
			mPosition = position;
		}

		public String getIconNane() {
			return iconName;
		}

		public int getIconImageResId() {
			return iconImageResId;
		}

		public byte getIconPosition() {
			return mPosition;
		}
	}

	/**
	 * Uses a shadow the same size as the dragged view, drawn as a light gray rectangle under the
	 * view's normal drawing, both scaled to 0.8.
	 */
	private class MyShadowBuilder extends View.DragShadowBuilder {

		public MyShadowBuilder(View v) {
			super(v);
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			int v_width = getView().getWidth();
			int v_height = getView().getHeight();

			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Set the blending mode for the paint object
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));

			Shader s = new LinearGradient(0.0f, 0.0f, 0.0f, 20.0f,
					Color.LTGRAY, Color.LTGRAY, Shader.TileMode.CLAMP);
			p.setShader(s);
			// Draws a rectangle using the paint object on the canvas
			canvas.scale(0.8f, 0.8f);
			canvas.drawRect(new Rect(0, 0, v_width, v_height), p);
			super.onDrawShadow(canvas);
		}

		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			int v_width = getView().getWidth();
			int v_height = getView().getHeight();

			size.set(v_width, v_height);
			// The touch point is the shadow's centre; a 100 by 80 view gives (50, 40).
			touch.set((size.x / 2), (size.y / 2));
		}
	}

	/**
	 * Icon position value of the clock app in the layout byte array.
	 */
	public static final byte LAUNCHER_APP_TYPE_CLOCK = 1;
	/**
	 * The view that is being dragged.
	 */
	private View mViewUnderDrag;

	/**
	 * Check whether there is any difference between original layout and layout
	 * changed by user
	 */
	private boolean checkUpdate( ) {
		// Compares element by element across the edited array's full 12 entries against the stored
		// array.
		boolean changedLayout = false;
		byte[] updateByteArray = getUpdateByteArray();
		byte[] loadedByteArray = getHomeLayout();

		Logger.d(TAG, "updateByteArray : " + Arrays.toString(updateByteArray));
		Logger.d(TAG, "getHomeLayout() : " + Arrays.toString(loadedByteArray));

		try {
			for (int i = 0; i < updateByteArray.length; i++) {
				if (updateByteArray[i] != loadedByteArray[i]) {
					changedLayout = true;
					break;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			Logger.w(TAG, e.getMessage());
			changedLayout = false;
		} catch (Exception e) {
			Logger.w(TAG, e.getMessage());
			changedLayout = false;
		}

		return changedLayout;
	}

	byte mClockIndex = -1;

	/**
	 * Builds a 12-entry array of list position bytes, padded with 12, and sets mClockIndex as a
	 * side effect; positions [3, 1] give [3, 1, 12, ...] and clock index 1.
	 */
	private byte[] getUpdateByteArray( ) {

		mUpdateByteArray = new byte[totalData];

		for (int i = 0; i < totalData; i++) {
			if (i < mAppList.size()) {
				mUpdateByteArray[i] = mAppList.get(i).getIconPosition();
				if (mAppList.get(i).getIconPosition() == LAUNCHER_APP_TYPE_CLOCK) {
					mClockIndex = (byte) i;
				}
			} else {
				mUpdateByteArray[i] = 12;
			}
		}

		return mUpdateByteArray;
	}

	/**
	 * Fixed length of every array built for the service.
	 */
	int totalData = 12;

	private void updateByteArray( ) {

		mUpdateByteArray = new byte[totalData];

		for (int i = 0; i < totalData; i++) {
			if (i < mAppList.size()) {
				mUpdateByteArray[i] = mAppList.get(i).getIconPosition();
				if (mAppList.get(i).getIconPosition() == LAUNCHER_APP_TYPE_CLOCK) {
					mClockIndex = (byte) i;
				}
			} else {
				mUpdateByteArray[i] = 12;
			}
		}

		// If no item holds the clock value, mClockIndex keeps its earlier value, which starts at
		// -1.
		setHomeLayout(mUpdateByteArray, mClockIndex);
		ThemedToast.makeText(getContentsActivity(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
		printSentLayout();
	}

	private void printSentLayout( ) {
	}

	/**
	 * Drops the edited order, loads the stored layout again, redraws the grid and resets the
	 * buttons.
	 */
	private void reload( ) {
		mIconClassList.clear();
		loadIconData();
		mIconAdapter.notifyDataSetInvalidated();
		resetButtons();
	}
}
