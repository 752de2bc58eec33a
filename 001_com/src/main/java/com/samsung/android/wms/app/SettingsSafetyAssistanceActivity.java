/*
 * Settings screen whose action-bar switch turns the safety assistance feature on and off through a
 * bound service. While the screen is resumed, mReceiver reports the enabled state and whether
 * contacts exist, and the switch is moved to match. Switching on first goes through a one-time
 * agreement screen, whose acceptance is kept in private preferences, and then needs at least one
 * contact before the service is asked to enable. Changes sent to the service move the switch only
 * when the service call returns true.
 */
package com.samsung.android.wms.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.WingtipBaseActivity;
import com.samsung.android.wms.app.datareceiver.StatusDataReceiver;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.util.Logger;

import java.lang.ref.WeakReference;

public class SettingsSafetyAssistanceActivity extends WingtipBaseActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = SettingsSafetyAssistanceActivity.class.getSimpleName();

    public static final String PACKAGE_NAME_SAFETY_ASSURANCE = "com.sec.android.app.safetyassurance";

    private TextView mSafetyAssistance;
    private IServiceInterface mServiceInterface;

    private Switch mSwitch;
    /**
     * The last value onCheckedChanged saw, from the user or from setChecked calls that pass
     * through the listener; the contact callback uses it to decide whether to keep the switch on.
     */
    private boolean mSwitchChecked;
    /**
     * Set only by the contact callback, so it is false until that arrives; switching on after
     * agreement before then shows the no-contacts dialog.
     */
    private boolean mContactsExist;
    private boolean mSafetyAssistanceEnabled;

    /**
     * Held weakly; showNoContactsDialog reuses the dialog while it is still reachable and builds a
     * new one otherwise.
     */
    private WeakReference<PopupDialog> mNoContactsDialogRef;
    private static final int REQUEST_CODE_AGREEMENT = 1;
    private static final String PREF_NAME = "SAFETY_ASSISTANCE";
    private static final String KEY_AGREEMENT = "AGREEMENT";

    private final int mMessageIntervalNum = 3;

    private final StatusDataReceiver mReceiver = new StatusDataReceiver() {
        protected void onSafetyAssistanceEnabledReceived(boolean enable) {
            Logger.w(TAG, "onSafetyAssistanceEnabledReceived" + enable);
            // Moves the switch without running onCheckedChanged, so a state reported by the
            // service does not start the agreement flow or go back to the service.
            setSwitchCheckedWithoutListenerCallback(enable);
            mSafetyAssistanceEnabled = enable;
        }

        protected void onSafetyAssistanceContactExistReceived(boolean hasContact) {
            Logger.w(TAG, "onSafetyAssistanceContactExistReceived" + hasContact);
            mContactsExist = hasContact;

            // Keep the switch on only when contacts exist and the feature is enabled or was switched on.
            if (mContactsExist && mSafetyAssistanceEnabled) {
                // If the state changes, this setChecked passes through the listener, so
                // onCheckedChanged runs with the new value before the service call.
                mSwitch.setChecked(true);
                setSafetyAssistanceEnabled(true);
            } else if (mSwitchChecked && mContactsExist) {
                mSwitch.setChecked(true);
                setSafetyAssistanceEnabled(true);
            } else {
                mSwitch.setChecked(false);
                setSafetyAssistanceEnabled(false);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_safety_assistance);

        mSafetyAssistance = (TextView) findViewById(R.id.settings_safety_content_textview);

        // The help-message name fills the first two placeholders and mMessageIntervalNum, which is
        // 3, fills the third.
        String test = String.format(getString(R.string.settings_safety_assistance_content_gear_fit),
                getString(R.string.settings_send_help_message),
                getString(R.string.settings_send_help_message),
                mMessageIntervalNum);
        mSafetyAssistance.setText(test);

        // The switch lives in the custom action bar view from getActionBarItemLayoutResId and
        // starts off until the service reports a state.
        mSwitch = (Switch) getActionBar().getCustomView().findViewById(R.id.onoff);
        mSwitch.setChecked(false);
        mSwitch.setOnCheckedChangeListener(this);
        mSwitchChecked = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with register in onResume, so reported states move the switch only while the
        // screen is in front.
        mReceiver.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReceiver.register(this);
        requestServiceInterface();
    }

    @Override
    protected void onServiceBound(IServiceInterface serviceInterface) {
        super.onServiceBound(serviceInterface);
        mServiceInterface = serviceInterface;
    }

    @Override
    protected void onServiceInterfaceReady(IServiceInterface serviceInterface) {
        super.onServiceInterfaceReady(serviceInterface);
        serviceInterface.requestStatus(22528);
    }

    @Override
    protected int getActionBarItemLayoutResId() {
        return R.layout.actionbar_item_switch;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Recorded before any branch, so it stays true even when switching on stops at the
        // agreement screen or the dialog.
        mSwitchChecked = isChecked;

        SharedPreferences pref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Switching on checks the stored agreement first, then whether contacts exist, and asks
        // the service to enable only when both hold. For example, agreed but with no contacts: the
        // dialog shows and the switch stays checked until the dialog closes.
        if (isChecked) {
            if (!pref.getBoolean(KEY_AGREEMENT, false)) {
                Intent intent = new Intent(this, SettingsSafetyAssistanceAgreementActivity.class);
                startActivityForResult(intent, REQUEST_CODE_AGREEMENT);
            } else if (!mContactsExist) {
                showNoContactsDialog();
            } else {
                setSafetyAssistanceEnabled(true);
            }
        } else {
            setSafetyAssistanceEnabled(false);
        }
    }

    private void setSwitchCheckedWithoutListenerCallback(boolean isChecked) {
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(isChecked);
        mSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_AGREEMENT) {
            boolean isAgreed = resultCode == Activity.RESULT_OK;

            if (isAgreed) {
                Log.d(TAG, "@@@ onActivityResult : true");
                SharedPreferences pref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // commit writes synchronously and returns whether the write succeeded; the dialog
                // follows only a successful write.
                boolean updateAggrement = editor.putBoolean(KEY_AGREEMENT, true).commit();

                // if the agreement was saved and no contacts exist, show dialog.
                if (updateAggrement && !mContactsExist) {
                    showNoContactsDialog();
                }
            } else {
                Log.d(TAG, "@@@ onActivityResult : false");
                // If the switch was on, this passes through the listener, so onCheckedChanged runs
                // with false and asks the service to disable.
                mSwitch.setChecked(false);
            }
        }
    }

    void setSafetyAssistanceEnabled(boolean enabled) {
        // Does nothing before onServiceBound; when the service returns false, the switch is left
        // as it was.
        if (mServiceInterface != null) {
            if (mServiceInterface.setSafetyAssistanceEnabled(enabled)) {
                setSwitchCheckedWithoutListenerCallback(enabled);
            }
        }
    }

    private void startContactsActivity() {
        try {
            // Any exception from starting this action, such as no activity handling it, is logged
            // instead of ending the screen.
            startActivity(new Intent("com.sec.android.app.contacts.action.INTERACTION_EMERGENCY_MESSAGE"));
        } catch (NullPointerException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage(), e);
        }
    }

    private void showNoContactsDialog() {
        PopupDialog dialog = null;

        if (mNoContactsDialogRef != null) {
            dialog = mNoContactsDialogRef.get();
        }

        if (dialog == null) {
            dialog = new PopupDialog(this, R.string.settings_manage_primary,
                        R.layout.popup_content_text);
            dialog.setOkButtonVisible(true);
            mNoContactsDialogRef = new WeakReference<PopupDialog>(dialog);
            TextView textView = (TextView) dialog.findViewById(R.id.text);
            textView.setText(
                    getString(R.string.settings_manage_primary_msg, getString(R.string.settings_send_help_message)));
            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(PopupDialog dialog, int result) {
                    // OK opens the contacts screen; any other result turns the switch off, which
                    // through the listener asks the service to disable.
                    if (result == Activity.RESULT_OK) {
                        startContactsActivity();
                    } else {
                        mSwitch.setChecked(false);
                    }
                    return true;
                }
            });
        }
        dialog.show();
    }
}
