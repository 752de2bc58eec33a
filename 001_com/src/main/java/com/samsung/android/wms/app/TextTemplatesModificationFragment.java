/*
 * Hosts an editor for one text template: the starting text comes from the fragment arguments, and
 * each edit passes through a byte-length filter. Each edit also refreshes a remaining-characters
 * label computed with the platform SMS length calculator. The action bar's Done button is enabled
 * only while the text is non-empty. Done returns the template position and edited text as an OK
 * result and Cancel returns a canceled result, and both then close the fragment. The soft keyboard
 * is shown on resume and hidden on pause.
 */
package com.samsung.android.wms.app;

import android.app.Activity;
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

import java.util.Locale;

public class TextTemplatesModificationFragment extends BaseFragment implements
        TextWatcher, android.view.View.OnClickListener {

    /**
     * Used both as the argument key and as the result extra key; Done sends -1 when the arguments
     * lack it.
     */
    public static final String KEY_TEMPLATE_POSITION = "TEMPLATE_POSITION";
    /**
     * Argument key for the starting text and result extra key for the edited text.
     */
    public static final String KEY_TEMPLATE_TEXT = "TEMPLATE_TEXT";

    private EditText mText;
    private TextView mTextLength;

    private InputMethodManager mInputMethodManager;

    private View mButtonCancel;
    private View mButtonDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_templates_modification);
        getContentsActivity().hideTitle(false);

        mText = (EditText) findViewById(R.id.text);
        mTextLength = (TextView) findViewById(R.id.text_length);

        // getArguments() must be non-null here; the text is set before the watcher is added, so no
        // afterTextChanged fires for it and updateCount is called by hand below.
        mText.setText(getArguments().getCharSequence(KEY_TEMPLATE_TEXT));
        mText.addTextChangedListener(this);
        mText.requestFocus();

        InputFilter[] useByteFilter = new InputFilter[1];
        // Caps the text at 160 bytes as encoded in the named charset; filters act on later edits,
        // so the argument text set above is not cut by it.
        useByteFilter[0] = new ByteLengthFilter(getActivity(), 160, "KSC5601");
        String textStr = mText.getText().toString();
        // mButtonDone may still be null at this point, which updateCount tolerates.
        updateCount(textStr);
        mText.setFilters(useByteFilter);

        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);

        // Swallow the enter key so the template stays on a single line
        mText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true for Enter consumes both its down and up events so no line break
                // is inserted; every other key passes through.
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
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Only disables the button; enabling is left to onActionBarCreated and updateCount.
        if (mText.length() == 0) {
            mButtonDone.setEnabled(false);
        }
        mInputMethodManager.showSoftInput(mText, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        mInputMethodManager.hideSoftInputFromWindow(mText.getWindowToken(), 0);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    protected int getActionBarItemLayoutResId() {
        return DeviceInfo.useTabletConfiguration(getActivity()) ? R.layout.actionbar_item_cancel_done_icon_btn
                : R.layout.actionbar_item_cancel_done_text_btn;
    }

    @Override
    protected void onActionBarCreated(final View actionBarLayout) {
        mButtonCancel = actionBarLayout
                .findViewById(R.id.button_action_bar_cancel);
        mButtonDone = actionBarLayout.findViewById(R.id.button_action_bar_done);
        mButtonDone.setEnabled(mText.getText().length() > 0);
        mButtonCancel.setOnClickListener(this);
        mButtonDone.setOnClickListener(this);
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public CharSequence getText() {
        return mText.getText();
    }

    public void afterTextChanged(Editable s) {
        String textStr = "";
        if (null != s) {
            textStr = s.toString();
        }
        updateCount(textStr);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * calculateLength returns message count, code units used, code units left in the current
     * message and the encoding, and index 2 is shown. Example: 160 characters of the 7-bit
     * alphabet leave 0, which raises the maximum-reached toast; a null result also shows 0 and
     * raises it.
     */
    private void updateCount(String text) {
        int[] results = SmsMessage.calculateLength(text, false);
        int remainLength = 0;
        if (null != results) {
            remainLength = results[2];
        }
        mTextLength.setText(String.valueOf(remainLength));
        if (0 == remainLength) {
            ThemedToast.makeText(getContentsActivity(),
                    getString(R.string.notifications_maximum_number_of_characters_reached),
                    Toast.LENGTH_LONG).show();
        } else if (160 == remainLength) {
            // A count of 160 is left only by empty text in the 7-bit alphabet, since later parts
            // hold fewer units; with an Arabic text locale the label shows 70 instead.
            Locale lale = mText.getTextLocale();
            if (lale.getLanguage().equalsIgnoreCase("ar")) {
                mTextLength.setText("70");
            }
        }
        if (null != mButtonDone) {
            // Depends on text length alone, not on the remaining count.
            mButtonDone.setEnabled(0 < text.length() ? true : false);
        }
    }

    /**
     * Any click, including ids other than the two buttons, ends in finishFragment.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_action_bar_done:
                Intent intent = new Intent();
                // Position is copied from the arguments, or -1 if absent; Done also shows a short
                // saved toast.
                intent.putExtra(KEY_TEMPLATE_POSITION, getArguments().getInt(
                        KEY_TEMPLATE_POSITION, -1));
                intent.putExtra(KEY_TEMPLATE_TEXT, mText.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                ThemedToast.makeText(getContentsActivity(), getString(R.string.saved),
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.button_action_bar_cancel:
                setResult(Activity.RESULT_CANCELED);
                break;
        }
        finishFragment();
    }

}
