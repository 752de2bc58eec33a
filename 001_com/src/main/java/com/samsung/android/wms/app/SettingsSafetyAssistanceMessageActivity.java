/*
 * Screen for viewing and saving the safety assistance message text. While resumed it registers a
 * receiver that fills the text view with each reported message, and it asks the service for status
 * once the interface is ready. Save sends the current text to the service and closes only if the
 * call returns true; Cancel just closes.
 */
package com.samsung.android.wms.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.WingtipBaseActivity;
import com.samsung.android.wms.app.datareceiver.StatusDataReceiver;
import com.samsung.android.wms.service.IServiceInterface;

public class SettingsSafetyAssistanceMessageActivity extends WingtipBaseActivity implements View.OnClickListener {

    private TextView mTextView;

    private IServiceInterface mServiceInterface;

    private final StatusDataReceiver mReceiver = new StatusDataReceiver() {
        @Override
        protected void onSafetyAssistanceMessageReceived(String message) {
            // Replaces the shown text each time a message is reported.
            mTextView.setText(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_safety_assistance_message);

        View v = getActionBar().getCustomView();

        TextView textView = (TextView) v.findViewById(R.id.actionbar_item_first_text);
        textView.setText(R.string.cancel);
        textView.setOnClickListener(this);

        textView = (TextView) v.findViewById(R.id.actionbar_item_second_text);
        textView.setText(R.string.save);
        textView.setOnClickListener(this);

        mTextView = (TextView) findViewById(R.id.text);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with register in onResume, so reported messages reach the view only while the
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
        // Requested only once the interface is ready, with mReceiver already registered in
        // onResume.
        serviceInterface.requestStatus(8192);
    }

    @Override
    protected int getActionBarItemLayoutResId() {
        return R.layout.actionbar_item_text_buttons;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_item_first_text:
                finish();
                break;
            case R.id.actionbar_item_second_text:
                // Sends the text as currently shown; on false the screen stays open.
                if (mServiceInterface.setSafetyAssistanceMessage(mTextView.getText().toString())) {
                    finish();
                }
                break;
        }
    }
}
