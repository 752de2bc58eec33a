/*
 * Settings screen with an action-bar switch for smart relay, a description and a frame animation.
 * Title and description depend on whether the device is for Japan. While the screen is resumed,
 * the switch follows the state reported through mDataReceiver, and user toggles are sent to the
 * bound service.
 */
package com.samsung.android.wms.app;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.WingtipBaseActivity;
import com.samsung.android.wms.app.datareceiver.StatusDataReceiver;
import com.samsung.android.wms.external.Environment;
import com.samsung.android.wms.service.IServiceInterface;

public class SettingsSmartRelayActivity extends WingtipBaseActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch mSwitch;
    private IServiceInterface mServiceInterface;
    private final StatusDataReceiver mDataReceiver = new StatusDataReceiver() {
        @Override
        public void onSmartRelayEnabledReceived(boolean enable) {
            // The listener is detached around setChecked so a reported state is not sent back
            // through setSmartRelay.
            mSwitch.setOnCheckedChangeListener(null);
            mSwitch.setChecked(enable);
            mSwitch.setOnCheckedChangeListener(SettingsSmartRelayActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_smart_relay);

        TextView textDesc = (TextView) findViewById(R.id.text_desc);
        // Japan devices get their own title and fixed text; other devices fill both placeholders
        // of the content string with the same default device name.
        if (Environment.isDeviceForJapan()) {
            setTitle(R.string.settings_smart_relay_for_japan);
            textDesc.setText(R.string.settings_smart_relay_content_for_japan);
        } else {
            setTitle(R.string.settings_smart_relay);
            String content = String.format(getString(R.string.settings_smart_relay_content),
                    getString(R.string.default_device_name), getString(R.string.default_device_name));
            textDesc.setText(content);
        }

        View imageView = findViewById(R.id.image);
        // This cast needs the image background to be an AnimationDrawable; the animation is
        // started once in onCreate.
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
        frameAnimation.start();

        View actionBarView = getActionBar().getCustomView();
        mSwitch = (Switch) actionBarView.findViewById(R.id.onoff);
        mSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with register in onResume, so reported states reach the switch only while the
        // screen is in front.
        mDataReceiver.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDataReceiver.register(this);
        requestServiceInterface();
    }

    @Override
    protected void onServiceBound(IServiceInterface serviceInterface) {
        super.onServiceBound(serviceInterface);
        // Until this runs, onCheckedChanged drops toggles.
        mServiceInterface = serviceInterface;
    }

    @Override
    protected void onServiceInterfaceReady(IServiceInterface serviceInterface) {
        super.onServiceInterfaceReady(serviceInterface);
        // Requested once the interface is ready, with mDataReceiver already registered in
        // onResume.
        serviceInterface.requestStatus(2);
    }

    @Override
    protected int getActionBarItemLayoutResId() {
        return R.layout.actionbar_item_switch;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // User toggles are forwarded to the service once it is bound. The switch is not reverted
        // if the call has no effect.
        if (mServiceInterface != null) {
            mServiceInterface.setSmartRelay(isChecked);
        }
    }
}
