/*
 * Agreement screen shown before the safety assistance feature is first switched on. Its OK button
 * starts disabled and follows the read checkbox; OK returns RESULT_OK and Cancel returns
 * RESULT_CANCELED to the caller, and each writes 1 or 0 to a system setting before finishing.
 */
package com.samsung.android.wms.app;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.WingtipBaseActivity;
import com.samsung.android.wms.external.Environment;
import com.samsung.android.wms.util.Logger;

public class SettingsSafetyAssistanceAgreementActivity extends WingtipBaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = SettingsSafetyAssistanceAgreementActivity.class.getSimpleName();
    private static final String USER_AGREE_TO_USE_LOCATION_SERVICE = "user_agree_to_use_location_service";

    private View mNextBtn;
    private View mPreBtn;
    private CheckBox mReadCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_safety_assistance_agreement);

        TextView agreeText = (TextView) findViewById(R.id.settings_safety_assistance_agree_text);
        // The release country chooses which agreement text is shown.
        if ("china".equals(Environment.getReleaseCountry())) {
            agreeText.setText(R.string.send_help_message_agreement_for_chinese);
        } else {
            agreeText.setText(R.string.send_help_message_agreement);
        }

        mNextBtn = findViewById(R.id.btn_next);
        mPreBtn = findViewById(R.id.btn_prev);

        // The next and previous buttons serve as OK and Cancel, with their arrow images hidden.
        TextView textView = (TextView) mNextBtn.findViewById(R.id.text_next);
        textView.setText(R.string.ok);

        ((ImageView) mNextBtn.findViewById(R.id.img_next)).setVisibility(View.GONE);

        textView =  (TextView) mPreBtn.findViewById(R.id.text_prev);
        textView.setText(R.string.cancel);

        ((ImageView) mPreBtn.findViewById(R.id.img_prev)).setVisibility(View.GONE);

        mNextBtn.setOnClickListener(this);
        // Stays disabled until the read checkbox is checked; see onCheckedChanged.
        mNextBtn.setEnabled(false);

        findViewById(R.id.btn_prev).setOnClickListener(this);

        mReadCheckBox = (CheckBox) findViewById(R.id.check_read);
        mReadCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The result is set before finish so the caller's onActivityResult sees it;
                // leaving with the back key gives the platform default, RESULT_CANCELED.
                setResult(Activity.RESULT_OK);
                Settings.System.putInt(getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
                Logger.d(TAG, "Set Aggrement : 1");
                finish();
                break;
            case R.id.btn_prev:
                setResult(Activity.RESULT_CANCELED);
                Settings.System.putInt(getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
                finish();
                break;
            case R.id.text_checkbox_desc:
                // Toggle checkbox and enable/disable buttons
                if (mReadCheckBox.isChecked()) {
                    mReadCheckBox.setChecked(false);
                } else {
                    mReadCheckBox.setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only mReadCheckBox uses this listener, so the OK button follows its checked state:
        // checked enables it, unchecked disables it.
        boolean enable = false;
        if (isChecked) {
            enable = mReadCheckBox.isChecked();
        }
        mNextBtn.setEnabled(enable);
    }
}
