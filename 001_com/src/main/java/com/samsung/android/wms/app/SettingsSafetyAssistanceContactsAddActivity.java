/*
 * Form for adding one safety assistance contact by name and phone number. Save in the action bar
 * is enabled only while both fields hold text; pressing it sends the contact to the bound service,
 * and the screen closes only if the service accepts it. Cancel closes without sending.
 */
package com.samsung.android.wms.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.WingtipBaseActivity;
import com.samsung.android.wms.protocol.StatusProtocol;
import com.samsung.android.wms.service.IServiceInterface;

public class SettingsSafetyAssistanceContactsAddActivity extends WingtipBaseActivity implements TextWatcher, View.OnClickListener {

    private EditText mNameEditText;
    private EditText mPhoneEditText;
    private TextView mSaveBtn;

    private IServiceInterface mServiceInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_safety_assistance_contacts_add);

        View v = getActionBar().getCustomView();

        TextView textView = (TextView) v.findViewById(R.id.actionbar_item_first_text);
        textView.setText(R.string.cancel);
        textView.setOnClickListener(this);

        mSaveBtn = (TextView) v.findViewById(R.id.actionbar_item_second_text);
        mSaveBtn.setText(R.string.save);
        // Starts disabled because both fields start empty; afterTextChanged keeps it in step from
        // then on.
        mSaveBtn.setEnabled(false);
        mSaveBtn.setOnClickListener(this);

        mNameEditText = (EditText) findViewById(R.id.name_edit);
        mPhoneEditText = (EditText) findViewById(R.id.phone_edit);

        mNameEditText.addTextChangedListener(this);
        mPhoneEditText.addTextChangedListener(this);
    }

    @Override
    protected void onServiceBound(IServiceInterface serviceInterface) {
        super.onServiceBound(serviceInterface);
        mServiceInterface = serviceInterface;
    }

    @Override
    protected int getActionBarItemLayoutResId() {
        return R.layout.actionbar_item_text_buttons;
    }

    @Override
    public void afterTextChanged(Editable edit) {
        // Both fields report here, so any edit checks both lengths again. Only length is tested,
        // so a single space counts as text.
        mSaveBtn.setEnabled(mNameEditText.getText().length() > 0 && mPhoneEditText.getText().length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_item_first_text:
                finish();
                break;

            case R.id.actionbar_item_second_text:
                // The id is the current time in milliseconds as a decimal string; the name and
                // phone are passed as typed.
                StatusProtocol.SafetyAssistanceContact addedContact = new StatusProtocol.SafetyAssistanceContact(
                        Long.toString(System.currentTimeMillis()), mNameEditText.getText().toString(), mPhoneEditText.getText().toString());

                Bundle addLinkedContactParams = new Bundle();
                // The bundle carries an array, so the single contact goes in as a one-element
                // array.
                addLinkedContactParams.putParcelableArray(
                        "SAFETY_ASSISTANCE_CONTACTS", new StatusProtocol.SafetyAssistanceContact[] { addedContact });

                // On false the screen stays open with the typed values, so the user can press Save
                // again.
                if (mServiceInterface.addSafetyAssistanceContacts(addLinkedContactParams)) {
                    finish();
                }
                break;
        }
    }

}
