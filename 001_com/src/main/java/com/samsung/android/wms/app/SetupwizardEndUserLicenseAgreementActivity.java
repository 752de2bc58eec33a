/*
 * Shows an agreement screen with an "all" checkbox, a licence-agreement checkbox and a yes/no
 * radio pair, and reports the user's choice to whoever started it. Click handling toggles the
 * boxes and mirrors their state into boolean flags. Each setChecked call fires onCheckedChanged,
 * which reads those flags to enable or disable the Next button. Next returns RESULT_OK only when
 * its condition holds, and Back always returns RESULT_CANCELED. A dropped connection does not
 * close this screen.
 */
package com.samsung.android.wms.app;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.FullContentActivity;

public class SetupwizardEndUserLicenseAgreementActivity extends FullContentActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private View mNextBtn;
    private CheckBox mAllCheckBox;
    private CheckBox mEulaAgreeCheckBox;
    private RadioButton mErrorLogYes;
    private RadioButton mErrorLogNo;
    private boolean mIsEulaChecked;
    private boolean mIsAllChecked;
    private boolean mIsYesChecked;
    private boolean mIsNoChecked;

    /**
     * Resets the flags to nothing agreed, with "No" as the default log answer, and disables Next.
     * It dereferences mNextBtn, so it must run after the views are looked up in onCreate.
     */
    public void init() {
        mIsYesChecked = false;
        mIsEulaChecked = false;
        mIsAllChecked = false;
        mIsNoChecked = true;
        mNextBtn.setEnabled(false);
    }

    @Override
    protected boolean finishOnDisconnection() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setupwizard_agreement);

        mAllCheckBox = (CheckBox) findViewById(R.id.all_checkbox);
        mEulaAgreeCheckBox = (CheckBox) findViewById(R.id.eula_checkbox);
        mErrorLogYes = (RadioButton) findViewById(R.id.radio_yes);
        mErrorLogNo = (RadioButton) findViewById(R.id.radio_no);
        mNextBtn = findViewById(R.id.btn_next);

        mErrorLogYes.setOnCheckedChangeListener(this);
        mErrorLogNo.setOnCheckedChangeListener(this);
        mAllCheckBox.setOnCheckedChangeListener(this);
        mEulaAgreeCheckBox.setOnCheckedChangeListener(this);

        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_check_layout:
            case R.id.all_checkbox:
                // Each flag is assigned before its setChecked call because setChecked fires
                // onCheckedChanged straight away, and that callback reads the flags. Checking
                // "all" also checks the licence box. Both callbacks then see both flags true, so
                // Next is enabled.
                mIsAllChecked = !mAllCheckBox.isChecked();
                mAllCheckBox.setChecked(mIsAllChecked);
                mIsEulaChecked = mIsAllChecked;
                mEulaAgreeCheckBox.setChecked(mIsEulaChecked);
                break;
            case R.id.eula_check_layout:
            case R.id.eula_checkbox:
                mIsEulaChecked = !mEulaAgreeCheckBox.isChecked();
                mEulaAgreeCheckBox.setChecked(mIsEulaChecked);
                // Unchecking the licence box clears "all" too, but checking it leaves "all" as it
                // was. With licence checked but "all" unchecked, the callbacks keep Next disabled.
                if (!mIsEulaChecked) {
                    mIsAllChecked = mIsEulaChecked;
                    mAllCheckBox.setChecked(mIsAllChecked);
                }
                break;
            case R.id.radio_yes:
                mIsYesChecked = mErrorLogYes.isChecked();
                mErrorLogYes.setChecked(mIsYesChecked);
                break;
            case R.id.radio_no:
                mIsNoChecked = mErrorLogNo.isChecked();
                mErrorLogNo.setChecked(mIsNoChecked);
                break;
            case R.id.btn_next:
                // Finishes with RESULT_OK if "all" is checked, or if the licence box and the "Yes"
                // radio are both checked. Otherwise the click does nothing.
                if (mAllCheckBox.isChecked() || (mEulaAgreeCheckBox.isChecked() && mErrorLogYes.isChecked())) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This only ever enables Next and never disables it.
        if (mAllCheckBox.isChecked()) {
            mNextBtn.setEnabled(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.eula_checkbox:
                // Licence and "Yes" changes enable Next only when both the licence and "all" flags
                // are set. Changes to "No" leave the button alone.
                mNextBtn.setEnabled((mIsEulaChecked && mIsAllChecked) ? true : false);
                break;
            case R.id.radio_yes:
                mNextBtn.setEnabled((mIsEulaChecked && mIsAllChecked) ? true : false);
                break;
            case R.id.all_checkbox:
                mNextBtn.setEnabled(mIsAllChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

}
