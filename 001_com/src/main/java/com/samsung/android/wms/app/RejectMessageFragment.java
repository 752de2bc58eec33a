/*
 * Shows the list of reject-message templates read from the bound service and lets the user add,
 * edit and bulk-delete them, pushing the whole list back to the service after every change. Taps
 * either open the editor screen or, in remove mode, toggle per-row checkboxes. Remove mode is
 * marked by the adapter's checkbox flag, and mCheckedItemNum is the running count shared by the
 * select-all row, row clicks and the delete dialog text. checkList dereferences mDeleteButton,
 * which is only assigned in onActionBarCreated, so the action bar must exist before onResume or
 * onServiceBound runs it.
 */
package com.samsung.android.wms.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.BaseFragment;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.util.ThemedToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class RejectMessageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the Item list that is the working copy of the templates; every change sent to the
     * service is rebuilt from it.
     */
    private TextTemplatesAdapter mAdapter;
    private ListView mListView;
    private View mOkBtn;
    private View mAddView;
    private View mSelectAllView;
    private RelativeLayout mLayoutNoTextTemplates;
    private CheckBox mSelectAllCheckBox;
    private ImageView mDeleteButton;
    /**
     * Weak reference so the confirm dialog is reused while it is still reachable and rebuilt once
     * it has been collected.
     */
    private WeakReference<PopupDialog> mDeleteConfirmDialogRef;
    /**
     * Count of checked rows in remove mode, adjusted incrementally rather than recounted from the
     * items; enableRemoveMode resets it to 0 on entry.
     */
    private int mCheckedItemNum;
    private ImageView mAddButton;
    private String mMaximumNumberOfTemplatesToast;

    private IServiceInterface mServiceInterface;
    private List<String> mTemplateList;

    /**
     * The add button refuses when the list holds exactly this many rows; editing an existing row
     * does not grow the list.
     */
    private static final int MAX_TEXT_TEMPLATES = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_templates);
        // Formatted once with the limit, so each refusal shows the same message.
        mMaximumNumberOfTemplatesToast = String.format(getString(R.string.quick_response_maximum_toast_msg), MAX_TEXT_TEMPLATES);
        mAdapter = new TextTemplatesAdapter();
        mListView = (ListView) findViewById(R.id.list);
        mLayoutNoTextTemplates = (RelativeLayout) findViewById(R.id.layout_no_text);
        mSelectAllView = findViewById(R.id.select_all);
        mAddView = findViewById(R.id.add_quick_responses);
        ((TextView) mSelectAllView.findViewById(R.id.text_title)).setText(R.string.notifications_text_templates_select_all);
        mAddButton = (ImageView) mAddView.findViewById(R.id.button_sub_add);
        mAddButton.setOnClickListener(this);
        mSelectAllCheckBox = (CheckBox) mSelectAllView.findViewById(R.id.checkBox);
        mSelectAllCheckBox.setVisibility(View.VISIBLE);

        // The whole row flips the checkbox itself, applies the new state to every item and
        // refreshes the "selected" title with the new count.
        mSelectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean checked = !mSelectAllCheckBox.isChecked();
                mSelectAllCheckBox.setChecked(checked);
                setItemsCheckedState(checked);

                getActivity().setTitle(getString(R.string.selected, mCheckedItemNum));

            }
        });
        // Stays hidden until enableRemoveMode shows it.
        mSelectAllView.setVisibility(View.GONE);
        mListView.setAdapter(mAdapter);
        // The adapter doubles as the click listener: it toggles checks in remove mode and
        // otherwise opens the editor.
        mListView.setOnItemClickListener(mAdapter);
    }

    @Override
    public void onResume() {
        checkList();
        super.onResume();
    }

    /**
     * Swaps between the list and the empty placeholder, and disables the delete action when there
     * is nothing to delete.
     */
    private void checkList() {
        if (mAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            mLayoutNoTextTemplates.setVisibility(View.VISIBLE);
            mDeleteButton.setEnabled(false);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mLayoutNoTextTemplates.setVisibility(View.GONE);
            mDeleteButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        if (mSelectAllCheckBox.isChecked()) {
            mSelectAllCheckBox.setChecked(false);
        }
        super.onDestroy();
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.edit_call_reject_message);
    }

    @Override
    protected void onServiceBound(IServiceInterface service) {
        super.onServiceBound(service);
        mServiceInterface = service;
        // reject message list
        mTemplateList = Arrays.asList(mServiceInterface.getRejectMessage());
        for (String templateText : mTemplateList) {
            mAdapter.addItem(new Item(templateText));
        }
        mAdapter.notifyDataSetChanged();
        checkList();
    }

    @Override
    protected int getActionBarItemLayoutResId() {
        return R.layout.actionbar_item_text_templates;
    }

    @Override
    protected void onActionBarCreated(View actionBar) {
        super.onActionBarCreated(actionBar);
        // In remove mode this "done" item is the delete trigger; it is enabled only while at least
        // one row is checked.
        mOkBtn = findActionBarItem(R.id.txt_done);
        mOkBtn.setOnClickListener(this);
        findActionBarItem(R.id.txt_done).setOnClickListener(this);
        mDeleteButton = (ImageView) findActionBarItem(R.id.image_remove);
        findActionBarItem(R.id.image_remove).setOnClickListener(this);
    }

    private void showDeleteConfirmDialog() {
        // A new dialog is built only when none exists or it was collected; only the positive
        // button deletes, and returning true ends the dialog.
        if (mDeleteConfirmDialogRef == null || mDeleteConfirmDialogRef.get() == null) {
            PopupDialog dialog = new PopupDialog(this, R.string.delete, R.layout.popup_content_text);
            mDeleteConfirmDialogRef = new WeakReference<>(dialog);
            dialog.setOkButtonVisible(true);
            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(PopupDialog dialog, int result) {
                    if (result == AlertDialog.BUTTON_POSITIVE) removeMarked();
                    return true;
                }
            });
        }

        PopupDialog dialog = mDeleteConfirmDialogRef.get();
        TextView textView = (TextView) dialog.findViewById(R.id.text);
        // Two or more checked rows use the plural text formatted with the count, e.g. 3 gives the
        // plural string with 3; any other count uses the single-item text.
        if (mCheckedItemNum >= 2) {
            textView.setText(String.format(getString(R.string.notifications_text_templates_delete_items_popup), mCheckedItemNum));
        } else {
            textView.setText(R.string.notifications_text_templates_delete_one_item_popup);
        }
        dialog.show();
    }

    /**
     * Sets every item to the same state, so the count becomes all rows (e.g. 4 of 4) or 0.
     */
    private void setItemsCheckedState(boolean checked) {
        for (Iterator<Item> iter = mAdapter.iterator(); iter.hasNext(); ) {
            Item item = iter.next();
            item.mIsChecked = checked;
        }
        if (checked) {
            mCheckedItemNum = mAdapter.getCount();
        } else {
            mCheckedItemNum = 0;
        }
        mOkBtn.setEnabled(mCheckedItemNum > 0 ? true : false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves remove mode without deleting anything; it hides the checkboxes before restoring the
     * normal action bar.
     */
    private void clearMarked() {
        for (Iterator<Item> iter = mAdapter.iterator(); iter.hasNext(); ) {
            Item item = iter.next();
            item.mIsChecked = false;
        }
        mAdapter.setCheckBoxEnabled(false);
        mAdapter.notifyDataSetChanged();
        disableRemoveMode();
    }

    private void removeMarked() {
        // Removal goes through the iterator, because removing from the ArrayList while looping
        // over it any other way throws ConcurrentModificationException.
        for (Iterator<Item> iter = mAdapter.iterator(); iter.hasNext(); ) {
            Item item = iter.next();
            if (item.mIsChecked) {
                iter.remove();
            }
        }
        mAdapter.setCheckBoxEnabled(false);
        mAdapter.notifyDataSetInvalidated();
        mAdapter.notifyDataSetChanged();
        // Sends the remaining titles to the service, then updates the empty state and the action
        // bar.
        mAdapter.sendNotifyToDevice();
        checkList();
        disableRemoveMode();
    }

    /**
     * Swaps the action bar to the cancel and confirm group, shows the checkboxes and select-all
     * row, hides the add row, and starts the count at 0 so confirm is disabled.
     */
    private void enableRemoveMode() {
        findActionBarItem(R.id.layout_check_cancel).setVisibility(View.VISIBLE);
        findActionBarItem(R.id.layout_remove).setVisibility(View.GONE);
        mSelectAllCheckBox.setChecked(false);
        mAdapter.setCheckBoxEnabled(true);
        mAdapter.notifyDataSetChanged();
        mCheckedItemNum = 0;
        mOkBtn.setEnabled(false);
        mSelectAllView.setVisibility(View.VISIBLE);
        mAddView.setVisibility(View.GONE);
        getActivity().setTitle(getString(R.string.selected, mCheckedItemNum));
        getActivity().getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.manager_cab_background_top));
    }

    /**
     * Reverses enableRemoveMode's view changes but leaves the adapter's checkbox flag alone;
     * callers clear that flag first.
     */
    private void disableRemoveMode() {
        findActionBarItem(R.id.layout_check_cancel).setVisibility(View.GONE);
        findActionBarItem(R.id.layout_remove).setVisibility(View.VISIBLE);
        mSelectAllCheckBox.setChecked(false);
        mSelectAllView.setVisibility(View.GONE);
        mAddView.setVisibility(View.VISIBLE);
        getActivity().setTitle(getTitle());
        getActivity().getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.manager_ab_transparent));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result changes the list, and a missing text is ignored. Position -1 inserts a
        // new template at the top. Any other position replaces that row's title, and the service
        // is notified only when the text actually changed.
        if (resultCode == Activity.RESULT_OK) {
            final CharSequence templateText = data.getCharSequenceExtra("TEMPLATE_TEXT");
            final int pos = data.getIntExtra("TEMPLATE_POSITION", -1);
            if (templateText == null) {
                return;
            }
            if (pos == -1) {
                mAdapter.addItemFirstRow(new Item(templateText));
                mAdapter.notifyDataSetChanged();
                mAdapter.sendNotifyToDevice();
            } else {
                // pos must be a valid index into the current list, or getItem throws.
                final CharSequence old = mAdapter.getItem(pos).mTitle;
                if (!old.equals(templateText)) {
                    mAdapter.getItem(pos).mTitle = templateText;
                    mAdapter.notifyDataSetChanged();
                    mAdapter.sendNotifyToDevice();
                }
            }
        }
        // Runs for every result, including cancelled ones.
        checkList();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null text with position -1 means "new template"; an existing row passes its title and
     * index so the result can overwrite it.
     */
    private void startModificationActivity(CharSequence templateText, int position) {
        final Bundle args = new Bundle();
        args.putCharSequence(RejectTextTemplatesModificationFragment.KEY_TEMPLATE_TEXT, templateText);
        args.putInt("TEMPLATE_POSITION", position);
        showContentForResult(TextTemplatesModificationFragment.class, 0, args, 2);
    }

    private void showToast(String toast) {
        ThemedToast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_remove:
                enableRemoveMode();
                break;
            case R.id.image_cancel:
                clearMarked();
                break;
            case R.id.txt_done:
                showDeleteConfirmDialog();
                break;
            case R.id.button_sub_add:
                // Only the add path grows the list, so comparing for equality with the limit stops
                // it at 10.
                if (mListView.getCount() == MAX_TEXT_TEMPLATES) {
                    showToast(mMaximumNumberOfTemplatesToast);
                } else {
                    startModificationActivity(null, -1);
                }
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // In remove mode back clears the checks and returns false; otherwise it returns true.
        if (mAdapter.isCheckBoxEnabled()) {
            clearMarked();
            return false;
        }
        return true;
    }

    /**
     * Row model; the title is replaced in place on edit and the flag records the checkbox state in
     * remove mode.
     */
    private static class Item {
        boolean mIsChecked;
        CharSequence mTitle;

        public Item(CharSequence title) {
            mTitle = title;
            mIsChecked = false;
        }
    }

    /**
     * Backed by a plain ArrayList, with row ids equal to their positions.
     */
    private class TextTemplatesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private boolean mCheckBoxEnabled;

        private final List<Item> mItems = new ArrayList<Item>();

        public void addItem(Item item) {
            mItems.add(item);
        }

        public void addItemFirstRow(Item item) {
            mItems.add(0, item);
        }

        public Iterator<Item> iterator() {
            return mItems.iterator();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        public void setCheckBoxEnabled(boolean checkBoxEnabled) {
            mCheckBoxEnabled = checkBoxEnabled;
        }

        public boolean isCheckBoxEnabled() {
            return mCheckBoxEnabled;
        }

        @Override
        public Item getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the ViewHolder tag set when it was first inflated, so the
            // lookups happen only once per inflated view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_text_templates, null);
                final ViewHolder holder = new ViewHolder();
                holder.mTextTitle = (TextView) convertView.findViewById(R.id.text_title);
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                convertView.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final Item item = getItem(position);

            holder.mTextTitle.setText(item.mTitle);
            // Checkboxes are shown and synced to the item only in remove mode; otherwise they are
            // hidden and their state is not touched.
            if (mCheckBoxEnabled) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mCheckBox.setChecked(item.mIsChecked);
            } else {
                holder.mCheckBox.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            // Toggles the item and moves the counter by one. Select-all is checked when the
            // counter equals the row count, e.g. checking the third of 3 rows gives 3 == 3. The
            // clicked row's checkbox is updated directly instead of redrawing the list.
            if (mAdapter.isCheckBoxEnabled()) {
                final ViewHolder holder = (ViewHolder) view.getTag();
                final Item item = mAdapter.getItem(position);
                item.mIsChecked = !item.mIsChecked;
                if (item.mIsChecked) {
                    mCheckedItemNum++;
                } else {
                    mCheckedItemNum--;
                }
                mSelectAllCheckBox.setChecked(mCheckedItemNum == mAdapter.getCount());
                mOkBtn.setEnabled(mCheckedItemNum > 0 ? true : false);
                holder.mCheckBox.setChecked(item.mIsChecked);
                getActivity().setTitle(getString(R.string.selected, mCheckedItemNum));
            } else {
                startModificationActivity(mAdapter.getItem(position).mTitle, position);
            }
        }

        /**
         * Copies the titles as strings in current list order into an array for the service.
         * Nothing is sent while no service is bound.
         */
        public void sendNotifyToDevice() {
            List<String> quickReplyMessageList = new ArrayList<>();
            for (Iterator<Item> iter = mAdapter.iterator(); iter.hasNext(); ) {
                Item item = iter.next();
                quickReplyMessageList.add(item.mTitle.toString());
            }
            if (mServiceInterface != null) {
                mServiceInterface.setRejectMessage(quickReplyMessageList.toArray(new String[quickReplyMessageList.size()]));
            }
        }
    }

    private static class ViewHolder {
        TextView mTextTitle;
        CheckBox mCheckBox;
    }
}
