/*
 * Edits one template text: the field is prefilled from the arguments, a live counter shows the SMS
 * characters left, and input is capped by a byte-length filter. Done returns the text as RESULT_OK
 * under KEY_TEMPLATE_TEXT, Cancel returns RESULT_CANCELED, and both finish the fragment. The
 * keyboard is shown on resume and hidden on pause, and Done is enabled only while the field is
 * non-empty.
 */
package com.samsung.android.wms.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.BaseFragment;
import com.samsung.android.wms.util.ByteLengthFilter;
import com.samsung.android.wms.util.DeviceInfo;
import com.samsung.android.wms.util.ThemedToast;

public class RejectTextTemplatesModificationFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    public static final String KEY_TEMPLATE_TEXT = "TEMPLATE_TEXT";

    private EditText mText;
    private TextView mTextLength;
    private View mButtonCancel;
    private View mButtonDone;
    private InputMethodManager mInputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_templates_modification);
        // The hidden title is restored by showTitle in onDestroy.
        getContentsActivity().hideTitle(false);
        // View
        mText = (EditText) findViewById(R.id.text);
        mTextLength = (TextView) findViewById(R.id.text_length);
        mText.setText(getArguments().getCharSequence(KEY_TEMPLATE_TEXT));
        mText.addTextChangedListener(this);
        mText.requestFocus();
        InputFilter[] filters = new InputFilter[1];
        // Caps input at 160 bytes as measured in the named charset. The filter is installed after
        // the prefilled text is set, so that text bypasses it.
        filters[0] = new ByteLengthFilter(getActivity(), 160, "KSC5601");
        String text = mText.getText().toString();
        // Runs before the action bar may exist, which is why updateCount checks mButtonDone for
        // null.
        updateCount(text);
        mText.setFilters(filters);

        // Input method manager
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Consumes every Enter key event, so that key never reaches the field.
        mText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentsActivity().showTitle(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Soft input mode
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Relies on onActionBarCreated having already assigned mButtonDone.
        if (mText.length() == 0) {
            mButtonDone.setEnabled(false);
        }
        mInputMethodManager.showSoftInput(mText, 0);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Input method
        mInputMethodManager.hideSoftInputFromWindow(mText.getWindowToken(), 0);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    protected int getActionBarItemLayoutResId() {
        return DeviceInfo.useTabletConfiguration(getActivity()) ? R.layout.actionbar_item_cancel_done_icon_btn : R.layout.actionbar_item_cancel_done_text_btn;
    }

    @Override
    protected void onActionBarCreated(View actionBar) {
        mButtonCancel = actionBar.findViewById(R.id.button_action_bar_cancel);
        mButtonDone = actionBar.findViewById(R.id.button_action_bar_done);
        mButtonDone.setEnabled((mText.getText().length() > 0) ? true : false);

        mButtonCancel.setOnClickListener(this);
        mButtonDone.setOnClickListener(this);
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public CharSequence getText() {
        return mText.getText();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = "";
        if (s != null) {
            text = s.toString();
        }
        updateCount(text);
    }

    private void updateCount(String text) {

        // SmsMessage.calculateLength returns message count, units used, units remaining and
        // encoding; index 2 is what the counter shows. For example, "Hi" in 7-bit encoding leaves
        // 158.
        int[] params = SmsMessage.calculateLength(text,  false);
        int length = 0;
        if (params != null) {
            length = params[2];
        }
        mTextLength.setText(String.valueOf(length));
        // Zero remaining means the current message is full, so the limit toast is shown. With an
        // Arabic-language locale, a reading of 160 is displayed as 70.
        if (length == 0) {
            ThemedToast.makeText(getContentsActivity(), getString(R.string.notifications_maximum_number_of_characters_reached), Toast.LENGTH_LONG).show();
        } else if (length == 160 && mText.getTextLocale().getLanguage().equalsIgnoreCase("ar")) {
            mTextLength.setText("70");
        }
        if (mButtonDone != null) {
            // Done follows the raw text length, not the counter.
            mButtonDone.setEnabled(text.length() > 0 ? true : false);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including unmatched ids, ends in finishFragment after the result is set;
        // only Done attaches the text and shows the saved toast.
        switch (v.getId()) {
            case R.id.button_action_bar_cancel: {
                setResult(Activity.RESULT_CANCELED);
                break;
            }
            case R.id.button_action_bar_done: {
                final Intent data = new Intent();
                data.putExtra(KEY_TEMPLATE_TEXT, mText.getText().toString());
                setResult(Activity.RESULT_OK, data);
                ThemedToast.makeText(getContentsActivity(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
                break;
            }
        }
        finishFragment();
    }
}
