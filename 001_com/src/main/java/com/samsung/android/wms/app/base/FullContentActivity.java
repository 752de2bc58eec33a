/*
 * Wraps any content view set by a subclass inside the full_content layout's container when the
 * device uses the tablet configuration and DeviceInfo.getDeviceSizeType returns 3; otherwise all
 * three setContentView overloads pass straight through. In the wrapped case the view gets layout
 * weight 80 and the background colour from resources.
 */
package com.samsung.android.wms.app.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.samsung.android.wms.R;
import com.samsung.android.wms.util.DeviceInfo;

public class FullContentActivity extends WingtipBaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated without a parent, so its root layout attributes are dropped and
        // the default params below apply.
        if (needMargin(this))
            setContentViewWithMarginLayout(getLayoutInflater().inflate(layoutResID, null),
                    null);
        else
            super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (needMargin(this))
            setContentViewWithMarginLayout(view, params);
        else
            super.setContentView(view, params);
    }

    @Override
    public void setContentView(View view) {
        if (needMargin(this))
            setContentViewWithMarginLayout(view, null);
        else
            super.setContentView(view);
    }

    private void setContentViewWithMarginLayout(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.full_content);

        LinearLayout.LayoutParams linearParams = null;
        // Supplied params are copied into LinearLayout params; without them the width is 0 with
        // match-parent height, so the weight alone sets the width.
        if (params != null)
            linearParams = new LinearLayout.LayoutParams(params);
        else
            linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

        linearParams.weight = 80f;

        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        // The container must be empty, so content can be placed only once per inflated layout.
        if (container.getChildCount() > 0) {
            throw new IllegalStateException("Content is already set.");
        } else {
            view.setBackgroundColor(getResources().getColor(R.color.background));
            container.addView(view, linearParams);
        }
    }

    private static boolean needMargin(Context context) {
        return DeviceInfo.useTabletConfiguration(context)
                && DeviceInfo.getDeviceSizeType() == 3;
    }
}
