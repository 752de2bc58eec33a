/*
 * Runs the settings screen for the wake-up gesture: an action-bar switch turns the feature on or
 * off, and a row opens a single-choice dialog that picks which of two screens appears. Values
 * pushed in by the status receiver update the switch, the row's enabled state and its label, while
 * user changes go out through the bound service interface. The receiver is live only between
 * onResume and onPause, and the row becomes clickable only once the service is bound. The current
 * status is requested when the service interface is ready. The chosen screen is kept as a byte
 * code, 1 or 2, which the receiver, the label lookup and the dialog all share.
 */
package com.samsung.android.wms.app;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.BaseFragment;
import com.samsung.android.wms.app.datareceiver.StatusDataReceiver;
import com.samsung.android.wms.service.IServiceInterface;

import java.lang.ref.WeakReference;

public class SettingsWakeupGestureFragment extends BaseFragment implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Labels at index 0 and 1 match screen codes 1 and 2; they are filled in onCreate, so stringOf
     * and the dialog rely on onCreate having run.
     */
    private String[] mStrArrScreenShown;

    private Switch mSwitch;
    private View mScreenShownView;
    private TextView mScreenShownText;
    /**
     * Last known screen code, 0 until the device reports one or the user picks one; the dialog
     * uses it to preselect a row.
     */
    private byte mScreenShownValue;

    private IServiceInterface mServiceInterface;

    private final StatusDataReceiver mDataReceiver = new StatusDataReceiver() {
        @Override
        public void onWakeupByGestureEnabledReceived(boolean enabled) {
            // The listener is detached while device state is pushed in, so setChecked does not
            // fire onCheckedChanged and send the received value straight back to the service.
            mSwitch.setOnCheckedChangeListener(null);
            mSwitch.setChecked(enabled);
            mSwitch.setOnCheckedChangeListener(SettingsWakeupGestureFragment.this);
            mScreenShownView.setEnabled(enabled);
        }

        @Override
        public void onWakeupByGestureValueReceived(byte value) {
            // An unknown code shows an empty label but is still stored, so the dialog will
            // preselect the second row for it.
            mScreenShownText.setText(stringOf(value));
            mScreenShownValue = value;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_wakeup_gesture);

        final TextView descText = (TextView) findViewById(R.id.text_desc);
        mScreenShownText = (TextView) findViewById(R.id.text_shown);
        mScreenShownView = findViewById(R.id.select_screen_shown);
        // The row stays disabled until the switch state is known, either from the device or from
        // the user.
        mScreenShownView.setEnabled(false);

        mStrArrScreenShown = new String[] {
                getString(R.string.screen_shown_clock),
                getString(R.string.screen_shown_last_viewed)
        };

        String deviceName = getString(R.string.default_device_name);

        // The format string receives the same device name for all four of its arguments.
        descText.setText(getString(R.string.settings_wakeup_gesture_content, deviceName, deviceName, deviceName, deviceName));

        // start the frame animation set as the image background
        View imageView = findViewById(R.id.image);
        // The cast needs the layout to give the image an AnimationDrawable background; any other
        // drawable throws ClassCastException here.
        AnimationDrawable frameAnimation =
                (AnimationDrawable)imageView.getBackground();
        frameAnimation.start();
    }

    @Override
    protected void onActionBarCreated(View actionBarView) {
        // The switch exists only after the action-bar item from getActionBarItemLayoutResId is
        // inflated, so mSwitch is null before this callback.
        mSwitch = (Switch) findActionBarItem(R.id.onoff);
        mSwitch.setOnCheckedChangeListener(SettingsWakeupGestureFragment.this);
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.wake_up_gesture);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so received values touch the views only while
        // the fragment is in the foreground.
        mDataReceiver.unregister(this);
    }

    @Override
    public void onResume() {
        mDataReceiver.register(this);
        super.onResume();
    }

    @Override
    protected void onServiceBound(IServiceInterface serviceInterface) {
        super.onServiceBound(serviceInterface);
        mServiceInterface = serviceInterface;

        // The click listener is attached only after mServiceInterface is stored, so the dialog's
        // item handler can call the service without a null check.
        mScreenShownView.setOnClickListener(this);
    }

    @Override
    protected void onServiceInterfaceReady(IServiceInterface serviceInterface) {
        super.onServiceInterfaceReady(serviceInterface);
        // The answers arrive later through the mDataReceiver callbacks, not as a return value.
        serviceInterface.requestStatus(12);
    }

    /**
     * Maps code 1 to the first label and 2 to the second; any other code yields an empty label.
     * Example: stringOf((byte) 2) returns the last-viewed label.
     */
    public String stringOf(byte status) {
        String str = "";
        switch (status) {
            case 1:
                str = mStrArrScreenShown[0];
                break;
            case 2:
                str = mStrArrScreenShown[1];
                break;
        }
        return str;
    }

    @Override
    protected int getActionBarItemLayoutResId() {
        return R.layout.actionbar_item_switch;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if(isChecked) {
            mScreenShownView.setEnabled(true);
        } else {
            mScreenShownView.setEnabled(false);
        }

        // Before the service is bound, toggling only changes the row and nothing is sent; mSwitch
        // is the only button with this listener, so its state equals isChecked.
        if (mServiceInterface != null) {
            mServiceInterface.setWakeupByGestureEnabled(mSwitch.isChecked());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_screen_shown:
                showScreenShownDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Held weakly so the cached dialog can be collected; showScreenShownDialog rebuilds it when
     * needed.
     */
    private WeakReference<PopupDialog> mScreenShownDialogRef;

    private void showScreenShownDialog() {
        // The adapter and the item handler are set only when a new dialog is built; a cached
        // dialog is reused as is.
        if (mScreenShownDialogRef == null || mScreenShownDialogRef.get() == null) {
            PopupDialog dialog = new PopupDialog(this,
                    R.string.settings_select_screen_shown, R.layout.popup_content_list);
            mScreenShownDialogRef = new WeakReference<>(dialog);

            ListView listView = (ListView)dialog.getContentView();

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.list_item_radio_text, mStrArrScreenShown);

            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // 1 = clock, 2 = last viewed screen
                    mScreenShownValue = (position == 0) ? (byte) 1 : (byte) 2;
                    // The label is updated locally right away rather than waiting for the device
                    // to report the new value.
                    mServiceInterface.setWakeupByGesture(mScreenShownValue);
                    mScreenShownText.setText(mStrArrScreenShown[position]);

                    dialog.dismiss();
                }
            });
        }

        PopupDialog dialog = mScreenShownDialogRef.get();

        ListView listView = (ListView)dialog.getContentView();
        // Code 1 checks row 0; any other code, including the initial 0, checks row 1. Example:
        // after the device reports 2, row 1 is checked.
        listView.setItemChecked((mScreenShownValue == 1) ? 0 : 1, true);

        dialog.show();
    }
}
