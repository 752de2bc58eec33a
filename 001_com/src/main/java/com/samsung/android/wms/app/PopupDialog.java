/*
 * Wraps a themed Dialog with a title bar, OK and Cancel text buttons, and a ViewStub into which
 * the caller's content layout is inflated. OK, Cancel and a dialog cancel all go through finish.
 * finish asks the optional OnDialogFinishListener and dismisses only if there is no listener or it
 * returns true. Button visibility shapes the layout when the dialog starts. On phones the content
 * gets an explicit width taken from the screen width.
 */
package com.samsung.android.wms.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.BaseFragment;
import com.samsung.android.wms.util.DeviceInfo;

public final class PopupDialog {
    
    public static final int RESULT_CANCEL = -2;
    public static final int RESULT_OK = -1;
    /**
     * Turns a cancel of the dialog, such as the back key while it is cancelable, into a
     * RESULT_CANCEL finish. Outside touches never cancel it.
     */
    private final DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            finish(RESULT_CANCEL);
        }
    };
    private final Dialog mDialog;
    
    private final View.OnClickListener mButtonClickListener = new View.OnClickListener() {

                
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.text_cancel:
                finish(RESULT_CANCEL);
                break;
            case R.id.text_ok:
                finish(RESULT_OK);
                break;
            }
        }
    };
    private final TextView mOkBtn;
    private final TextView mCancelBtn;
    private final View mTitleBar;
    private final TextView mTitleText;
    private View mContentView;
    
    private OnDialogFinishListener mOnFinishListener;
    
	/**
	 * Returning true lets the dialog dismiss, and returning false keeps it open for this result.
	 */
	public interface OnDialogFinishListener {
		boolean onFinished(PopupDialog dialog, int result);
	}
	
	public PopupDialog(Context context, int titleId, int contentLayout) {
		this(context, context.getString(titleId), contentLayout);
	}

	public PopupDialog(BaseFragment fragment, int titleId, int contentLayout) {
		this(fragment.getActivity(), titleId, contentLayout);
	}
	
	public PopupDialog(BaseFragment fragment, CharSequence title, int contentLayout) {
        this(fragment.getActivity(), title, contentLayout);
    }
	
	public PopupDialog(Context context, CharSequence title, int contentLayout) {

        // onStart runs on each show, so visibility set before show() is taken into account then. A
        // divider appears when both buttons are visible, and the button row is hidden when neither
        // is. These changes only go one way: the divider is never hidden again and the row never
        // shown again here.
        mDialog = new Dialog(context, R.style.PopupDialogTheme) {
            protected void onStart() {
                final boolean hasOkBtn = (mOkBtn.getVisibility() == View.VISIBLE);
                final boolean hasCancelBtn = (mCancelBtn.getVisibility() == View.VISIBLE);

                mOkBtn.setOnClickListener(mButtonClickListener);
                mCancelBtn.setOnClickListener(mButtonClickListener);

                if (hasOkBtn && hasCancelBtn) {
                    super.findViewById(R.id.view_button_divider).setVisibility(View.VISIBLE);
                }

                if (!hasOkBtn && !hasCancelBtn) {
                    super.findViewById(R.id.buttons_container).setVisibility(View.GONE);
                }
            }
        };
        
        if (DeviceInfo.useTabletConfiguration(context)) {
            mDialog.setContentView(R.layout.popup_dialog);
        } else {

	        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);		
			DisplayMetrics metrics = new DisplayMetrics();		
			wm.getDefaultDisplay().getMetrics(metrics);
	        
			LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );		
			View root = inflater.inflate(R.layout.popup_dialog, null);
			
			// Example: a 1080px-wide screen at density 3 gives 12dp = 36px, so the width is
			// (int)(1026 + 36) = 1062px.
			float paddingSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
			int width = (int) (metrics.widthPixels * 0.95f + paddingSize);
	        mDialog.setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(mCancelListener);
        
        mOkBtn = (TextView) mDialog.findViewById(R.id.text_ok);
        mCancelBtn = (TextView) mDialog.findViewById(R.id.text_cancel);
        mTitleBar = mDialog.findViewById(R.id.title_bar);
        mTitleText = (TextView) mDialog.findViewById(R.id.text_title);
        
        // A null title hides the whole title bar. A later setTitle changes the text but does not
        // show the bar again.
        if (title == null) {
            mTitleBar.setVisibility(View.GONE);
        } else {
            mTitleText.setText(title);
        }

        // Must follow the dialog's setContentView, because the stub lives in that layout. A
        // ViewStub inflates only once, so this runs only here.
        setContentView(contentLayout);
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }
	
	public void setTitle(CharSequence title) {
		mTitleText.setText(title);
	}
	
	public void setTitle(int resId) {
		mTitleText.setText(resId);
	}
	
	/**
	 * Setting the OK label also makes the button visible. The Cancel label setter leaves
	 * visibility unchanged.
	 */
	public void setOkButtonText(int resId) {
		mOkBtn.setText(resId);
		setOkButtonVisible(true);
	}
	
	public void setCancelButtonText(int resId) {
		mCancelBtn.setText(resId);
	}
	
    public void setCancelButtonEnable(boolean value) {
        mCancelBtn.setEnabled(value);
    }
	
	public void setOnDialogFinishListener(OnDialogFinishListener l) {
		mOnFinishListener = l;
	}
	
	private void finish(int result) {
		// The listener is asked first. With none set, every result dismisses the dialog.
		if ((mOnFinishListener == null) || mOnFinishListener.onFinished(this, result)) {
			dismiss();
		}
	}
	
	public void show() {
		mDialog.show();
	}
	
	public void dismiss() {
	    mDialog.dismiss();
	}
	
	public boolean isDismissed() {
	    return !mDialog.isShowing();
	}
	
	public void setOkButtonVisible(boolean isVisible) {
		mDialog.findViewById(R.id.text_ok).setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	public void setOkButtonEnable(boolean isEnable) {
	    mDialog.findViewById(R.id.text_ok).setEnabled(isEnable);
	}
	
	public void setCancelButtonVisible(boolean isVisible) {
		mDialog.findViewById(R.id.text_cancel).setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	public void setButtonsVisible(boolean isVisible) {
		mDialog.findViewById(R.id.buttons_container).setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	private void setContentView(int resId) {
		final ViewStub contentStub = (ViewStub) mDialog.findViewById(R.id.stub_content);
		contentStub.setLayoutResource(resId);
		mContentView = contentStub.inflate();
	}
	
	public View getContentView() {
		return mContentView;
	}
	
	/**
	 * Searches only the inflated content, not the title bar or the buttons.
	 */
	public View findViewById(final int resId) {
	    return mContentView.findViewById(resId);
	}
	
	public boolean isShowing() {
	    return mDialog.isShowing();
	}
}
