/*
 * Shows a weather clock preview with a fixed sample temperature and offers links to the weather
 * settings and the content provider's page. onViewCreated looks up the preview's child views and
 * wires the settings and provider-info clicks to onClick. Each onResume re-reads the weather
 * settings and switches between the weather view with the large time and the no-info text with the
 * normal time. Once the service is bound, it also asks the service to send weather visibility if
 * weather is disabled.
 */
package com.samsung.android.wms.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.external.Environment;
import com.samsung.android.wms.external.WeatherDaemonConnector;
import com.samsung.android.wms.protocol.HomeProtocol;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.util.DateFormatUtil;

import java.util.Calendar;

public class WeatherClockFragment extends ClockBaseFragment implements View.OnClickListener {

    private static final String TAG = WeatherClockFragment.class.getSimpleName();

    /**
     * Fixed sample values for the preview, not live readings.
     */
    private final String TEMPERATURE_FOR_CELCIOUS = "24";
    private final String TEMPERATURE_FOR_FAHRENHEIT = "66";

    private TextView mTimeBigText;
    private TextView mTemperatureText;
    private View mWeatherView;
    private View mTemperatureUnitView;
    private TextView mNoInfoView;
    private IServiceInterface mInterface;

    public WeatherClockFragment(){
        super(HomeProtocol.ClockType.WEATHER);
    }

    @Override
    public void onCreate(Bundle savedInstances) {
        setContentView(R.layout.activity_weather_clock);
        super.onCreate(savedInstances);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTimeBigText = (TextView) getPreviewView().findViewById(R.id.text_clock_time_big);

        mWeatherView = getPreviewView().findViewById(R.id.weather);
        mNoInfoView = (TextView) getPreviewView().findViewById(R.id.no_info);
        mTemperatureText = (TextView) getPreviewView().findViewById(R.id.text_weather_clock_temperature);
        mTemperatureUnitView = getPreviewView().findViewById(R.id.weather_clock_temperature_unit);

        View cpInfoView = findViewById(R.id.cp_info);
        mNoInfoView.setText(getString(R.string.weather_clock_preview_noinfo));

        String cpName = WeatherDaemonConnector.getCpName();
        Log.d(TAG, "CP name : " + cpName);

        // The provider-info link gets a click handler only when the release country differs from
        // the value checked and the CP name is non-null and contains the checked text; otherwise
        // it is hidden.
        if (!"china".equals(Environment.getReleaseCountry()) && cpName != null && cpName.contains("Accu")) {
            cpInfoView.setOnClickListener(this);
        } else {
            cpInfoView.setVisibility(View.GONE);
        }
        findViewById(R.id.settings).setOnClickListener(this);
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.clocks_weather_clock);
    }

    @Override
    protected String getFormattedTime(Calendar calendar, boolean is24Format) {
        return DateFormatUtil.formatTime(calendar.getTime(), is24Format);
    }

    @Override
    protected void onTimeChanged(Calendar calendar, boolean is24Format) {
        super.onTimeChanged(calendar, is24Format);
        // vertical preview shows hours and minutes on separate lines
        if (getScreenOrientation() == 1) {
            // For example, 21:05 shows as "21\n05" in 24-hour format and "09\n05" in 12-hour
            // format.
            String timeFormat = is24Format ? "HH\nmm" : "hh\nmm";
            mTimeBigText.setText(DateFormatUtil.formatTime((calendar.getTime()), timeFormat));
        } else {
            mTimeBigText.setText(getFormattedTime(calendar, is24Format));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are re-read on every resume, so changes made in the settings screen opened from
        // onClick show on return; null settings leave the views as they were.
        WeatherDaemonConnector.Settings settings = WeatherDaemonConnector.getWeatherSettings(getActivity());
        if (settings != null) {
            onUseCurrentLocationChanged(settings.isUseCurrentLocationEnabled());
            onTemperatureUnitChanged(settings.isCentigrade());
        }

        // mInterface stays null until onServiceBound runs, so the request is skipped before
        // binding.
        if (mInterface != null) {
            mInterface.sendWeatherVisibleIfDisabled();
        }
    }

    @Override
    protected void onServiceBound(IServiceInterface serviceInterface) {
        super.onServiceBound(serviceInterface);
        mInterface = serviceInterface;
    }

    private void onUseCurrentLocationChanged(boolean isEnabled) {
        // Location enabled shows the weather view and the large time; disabled shows the no-info
        // text and the normal time instead.
        mWeatherView.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        mNoInfoView.setVisibility(isEnabled ? View.GONE : View.VISIBLE);

        mTextTime.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        mTimeBigText.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

    private void onTemperatureUnitChanged(boolean isCentigrade) {
        if (isCentigrade) {
            mTemperatureUnitView.setBackgroundResource(
                    R.drawable.wt_idle_clock_weather_temperature_c);
            mTemperatureText.setText(TEMPERATURE_FOR_CELCIOUS);
        } else {
            mTemperatureUnitView.setBackgroundResource(
                    R.drawable.wt_idle_clock_weather_temperature_f);
            mTemperatureText.setText(TEMPERATURE_FOR_FAHRENHEIT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings:
                // The settings screen is started in a new task.
                WeatherDaemonConnector.startSettingActivity(getActivity(), Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case R.id.cp_info:
                // Opens the provider's web page with the default viewer for the fixed address.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://accuweather.com"));
                getActivity().startActivity(intent);
                break;
        }
    }
}
