/*
 * Settings screen with an action-bar switch for shake to control, plus a frame animation. While
 * the screen is resumed, the switch follows the state the service reports through mDataReceiver,
 * and user toggles are sent to the bound service.
 */
package com.samsung.android.wms.app;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.WingtipBaseActivity;
import com.samsung.android.wms.app.datareceiver.StatusDataReceiver;
import com.samsung.android.wms.service.IServiceInterface;

public class SettingsShakeToControlActivity extends WingtipBaseActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch mSwitch;
    private IServiceInterface mServiceInterface;
    private final StatusDataReceiver mDataReceiver = new StatusDataReceiver() {
        @Override
        public void onShakeToControlEnabledReceived(boolean enable) {
            // The listener is removed while the reported state is applied, so the change is not
            // sent back to the service as if the user had toggled it.
            mSwitch.setOnCheckedChangeListener(null);
            mSwitch.setChecked(enable);
            mSwitch.setOnCheckedChangeListener(SettingsShakeToControlActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_shake_to_control);

        View imageView = findViewById(R.id.image);
        // This cast needs the image background to be an AnimationDrawable; the animation is
        // started once here.
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
        frameAnimation.start();

        View actionBarView = getActionBar().getCustomView();
        mSwitch = (Switch) actionBarView.findViewById(R.id.onoff);
        // The switch keeps its layout default until the service reports a state.
        mSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with register in onResume, so reported states move the switch only while the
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
        mServiceInterface = serviceInterface;
    }

    @Override
    protected void onServiceInterfaceReady(IServiceInterface serviceInterface) {
        super.onServiceInterfaceReady(serviceInterface);
        // Status is requested only once the interface is ready, after mDataReceiver was registered
        // in onResume.
        serviceInterface.requestStatus(65536);
    }

    @Override
    protected int getActionBarItemLayoutResId() {
        return R.layout.actionbar_item_switch;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every user toggle made once the service is bound is forwarded to it. The switch is not
        // reverted if the call has no effect.
        if (mServiceInterface == null) {
            return;
        }
        mServiceInterface.setShakeToControl(isChecked);
    }
}
