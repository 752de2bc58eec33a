/*
 * Edits the list of quick-reply text templates held by the service. On bind, the service's strings
 * are copied into an adapter-owned list of items. Tapping a row opens the modification screen with
 * its text and position, and the add button opens it with null and -1, capped at 10 rows. A
 * returned result inserts a new item at the top or retitles an existing one. Remove mode shows
 * checkboxes and counts the checked rows in mCheckedItemNum; confirming the dialog deletes them.
 * Every change is pushed back to the service as a whole string array, and checkList swaps between
 * the list and the empty placeholder.
 */
package com.samsung.android.wms.app;

import android.app.Activity;
import android.app.Dialog;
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

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.BaseFragment;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.util.ThemedToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TextTemplatesFragment extends BaseFragment implements View.OnClickListener {
    private ListView mListView;
    private RelativeLayout mLayoutNoTextTemplates;
    private TextTemplatesAdapter mAdapter;
    private View mOkBtn;
    private View mSelectAllView;
    private CheckBox mSelectAllCheckBox;
    private ImageView mAddButton;
    private ImageView mDeleteButton;
    /**
     * The number of items checked in remove mode. It must match the items' mIsChecked flags and is
     * updated by select-all, by row taps and by the reset in enableRemoveMode.
     */
    private int mCheckedItemNum;
    /**
     * The dialog is held weakly and reused while it is still reachable, and rebuilt after it has
     * been collected.
     */
    private WeakReference<PopupDialog> mDeleteConfirmDialogRef;
    private IServiceInterface mServiceInterface;
    /**
     * A fixed-size view over the service's array. Its strings are copied into adapter items, so
     * edits never write through to it.
     */
    private List<String> mTemplateList;
    private View mAddView;
    /**
     * Formatted with 10, the same limit the add button checks against the list count.
     */
    private String mMaximumNumberOfTemplatesToast;

    /**
     * One template row: its text and whether it is marked for deletion in remove mode. New items
     * start unmarked.
     */
    private static class Item {
        CharSequence mTitle;
        boolean mIsChecked;

        public Item(CharSequence title) {
            mTitle = title;
            mIsChecked = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_templates);
        mMaximumNumberOfTemplatesToast = String.format(getString(R.string.quick_response_maximum_toast_msg),
                10);
        mAdapter = new TextTemplatesAdapter();
        mListView = (ListView) findViewById(R.id.list);
        mLayoutNoTextTemplates = (RelativeLayout) findViewById(R.id.layout_no_text);
        mSelectAllView = findViewById(R.id.select_all);
        mAddView = findViewById(R.id.add_quick_responses);
        TextView title = (TextView) mSelectAllView.findViewById(R.id.text_title);
        title.setText(R.string.notifications_text_templates_select_all);
        mAddButton = ((ImageView) (mAddView.findViewById(R.id.button_sub_add)));
        mAddButton.setOnClickListener(this);
        mSelectAllCheckBox = (CheckBox) mSelectAllView.findViewById(R.id.checkBox);
        mSelectAllCheckBox.setVisibility(View.VISIBLE);
        // Select-all inverts its own checkbox, applies that state to every item and updates the
        // count shown in the title.
        mSelectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = !mSelectAllCheckBox.isChecked();
                mSelectAllCheckBox.setChecked(isChecked);
                setItemsCheckedState(isChecked);
                getActivity().setTitle(getString(R.string.selected, mCheckedItemNum));
            }
        });
        // The select-all row stays hidden until remove mode is entered.
        mSelectAllView.setVisibility(View.GONE);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
    }

    @Override
    public void onResume() {
        // checkList uses mDeleteButton, so onActionBarCreated must have run before this.
        checkList();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        disableRemoveMode();
        super.onDestroyView();
    }

    private void checkList() {
        // With no items, the placeholder is shown and the delete button disabled. With one or
        // more, the list is shown and delete enabled.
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
            mSelectAllCheckBox.setChecked(false); // inactive collection mode, remove all selection
        }
        super.onDestroy();
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.edit_text_templates);
    }

    @Override
    protected void onServiceBound(IServiceInterface serviceInterface) {
        super.onServiceBound(serviceInterface);
        mServiceInterface = serviceInterface;
        // Each service string becomes an unchecked item, appended in the service's order, and the
        // placeholder is then updated.
        mTemplateList = Arrays.asList(mServiceInterface.getQuickReplyMessage());
        for (String titleString : mTemplateList) {
            mAdapter.addItem(new Item(titleString));
        }
        mAdapter.notifyDataSetChanged();
        checkList();
    }


    @Override
    protected int getActionBarItemLayoutResId() {
        return R.layout.actionbar_item_text_templates;
    }

    @Override
    protected void onActionBarCreated(View actionBarView) {
        super.onActionBarCreated(actionBarView);
        mOkBtn = findActionBarItem(R.id.txt_done);
        mOkBtn.setOnClickListener(this);
        findActionBarItem(R.id.txt_done).setOnClickListener(this);
        mDeleteButton = (ImageView) findActionBarItem(R.id.image_remove);
        findActionBarItem(R.id.image_remove).setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void showDeleteConfirmDialog() {
        if (mDeleteConfirmDialogRef == null || mDeleteConfirmDialogRef.get() == null) {
            // The callback deletes the marked items only on the positive button and always returns
            // true.
            final PopupDialog dialog = new PopupDialog(this, R.string.delete,
                    R.layout.popup_content_text);
            mDeleteConfirmDialogRef = new WeakReference<PopupDialog>(dialog);
            dialog.setOkButtonVisible(true);
            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                public boolean onFinished(PopupDialog dialog, int result) {
                    if (result == Dialog.BUTTON_POSITIVE) {
                        removeMarked();
                    }
                    return true;
                }
            });
        }
        PopupDialog dialog = mDeleteConfirmDialogRef.get();
        final TextView textView = (TextView)dialog.findViewById(R.id.text);
        // Two or more marked items use the counted message, so 3 shows a text formatted with 3.
        // Any smaller count uses the single-item wording.
        if (mCheckedItemNum >= 2) {
            textView.setText(String.format(getString(R.string.notifications_text_templates_delete_items_popup), mCheckedItemNum));

        } else {
            textView.setText(R.string.notifications_text_templates_delete_one_item_popup);
        }
        dialog.show();
    }

    private void setItemsCheckedState(final boolean isChecked) {
        final Iterator<Item> iter = mAdapter.iterator();
        while (iter.hasNext()) {
            final Item item = iter.next();
            item.mIsChecked = isChecked; // set check state of item
        }
        // The count becomes either the full item count or 0; for example, selecting all of 4 items
        // gives 4. Done is enabled only for a count above 0.
        if (isChecked) {
            mCheckedItemNum = mAdapter.getCount();
        } else {
            mCheckedItemNum = 0;
        }
        mOkBtn.setEnabled(mCheckedItemNum > 0);
        mAdapter.notifyDataSetChanged();   // refresh list views
    }

    /**
     * Unmarks everything, hides the checkboxes and leaves remove mode without deleting anything.
     * mCheckedItemNum is reset later, when remove mode is entered again.
     */
    private void clearMarked() {
        final Iterator<Item> iter = mAdapter.iterator();
        while (iter.hasNext()) {
            final Item item = iter.next();
            item.mIsChecked = false; // uncheck item
        }
        mAdapter.setCheckBoxEnabled(false);
        mAdapter.notifyDataSetChanged(); // apply changes to list views
        disableRemoveMode();
    }

    private void removeMarked() {
        final Iterator<Item> iter = mAdapter.iterator();
        while (iter.hasNext()) {
            final Item item = iter.next();
            if (item.mIsChecked) {
                // Deleting through the iterator lets items be dropped during the walk without a
                // ConcurrentModificationException.
                iter.remove();
            }
        }
        mAdapter.setCheckBoxEnabled(false);
        mAdapter.notifyDataSetInvalidated();
        mAdapter.notifyDataSetChanged(); // apply changes to list views
        // After the deletions, the remaining titles are pushed to the service, and the placeholder
        // appears if nothing is left.
        mAdapter.sendNotifyToDevice();
        checkList();
        disableRemoveMode();
    }

    private void enableRemoveMode() {
        // Swaps the action bar to its cancel layout and shows the checkboxes. It then zeroes the
        // count, disables Done, shows select-all in place of the add row, and titles the screen
        // with 0 selected.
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
     * Restores the normal action bar, title and add row. The adapter's checkbox flag is left as it
     * is, so callers switch it off themselves.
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
        if (resultCode == Activity.RESULT_OK) {
            final CharSequence title = data.getCharSequenceExtra("TEMPLATE_TEXT");
            // A position of -1 means a new template. Any other value is the index of the row that
            // was edited.
            final int position = data.getIntExtra("TEMPLATE_POSITION", -1);
            if (title == null) {
                // A null title returns early, which skips both checkList and the superclass call.
                return;
            }
            if (position == -1) {
                mAdapter.addItemFirstRow(new Item(title));
                mAdapter.notifyDataSetChanged();
                mAdapter.sendNotifyToDevice();
            } else {
                final CharSequence originalTitle = mAdapter.getItem(position).mTitle;
                // An edit is stored and pushed only when the text actually changed. Reopening row
                // 2 and saving the same text sends nothing to the service.
                if (!originalTitle.equals(title)) {
                    mAdapter.getItem(position).mTitle = title;
                    mAdapter.notifyDataSetChanged();
                    mAdapter.sendNotifyToDevice();
                }
            }
        }
        checkList();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startModificationActivity(final CharSequence msgTitle, int position) {
        // These keys are the same ones onActivityResult reads back from the returned intent.
        final Bundle args = new Bundle();
        args.putCharSequence("TEMPLATE_TEXT", msgTitle);
        args.putInt("TEMPLATE_POSITION", position);
        showContentForResult(TextTemplatesModificationFragment.class, 0, args, 2);
    }

    private void showToast(final String str) {
        ThemedToast.makeText(getActivity(), str, 0).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
                // Adding is refused once the list holds 10 rows, and a toast is shown instead.
                if ((mListView.getCount()) == 10) {
                    showToast(mMaximumNumberOfTemplatesToast);
                } else {
                    startModificationActivity(null, -1);
                }
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // In remove mode, Back only leaves that mode and returns false. Otherwise it returns true.
        if (mAdapter.isCheckBoxEnabled()) {
            clearMarked();
            return false;
        }
        return true;
    }

    @SuppressWarnings("rawtypes")
    private class TextTemplatesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final List<Item> mItems = new ArrayList<Item>();
        private boolean mCheckBoxEnabled;

        public void addItem(final Item item) {
            mItems.add(item);
        }

        public void addItemFirstRow(final Item item) {
            mItems.add(0, item);
        }

        public Iterator<Item> iterator() {
            return mItems.iterator();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        public void setCheckBoxEnabled(final boolean value) {
            mCheckBoxEnabled = value;
        }

        public boolean isCheckBoxEnabled() {
            return mCheckBoxEnabled;
        }

        @Override
        public Item getItem(final int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A new row view is inflated only when there is none to recycle. Its child views are
            // cached in a ViewHolder tag so recycled rows skip the lookups.
            if (convertView == null) {
                final LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.list_item_text_templates, null);
                final ViewHolder holder = new ViewHolder();
                holder.mTextTitle = (TextView) convertView.findViewById(R.id.text_title);
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                convertView.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final Item item = getItem(position);
            holder.mTextTitle.setText(item.mTitle);
            // Set checkbox state and handle visibility.
            if (mCheckBoxEnabled) {
                // The checked state is set on every bind because a recycled row may still show
                // another item's state.
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mCheckBox.setChecked(item.mIsChecked);
            } else {

                holder.mCheckBox.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position,
                final long id) {
            // In remove mode a tap toggles the item and adjusts the count. Select-all is checked
            // only when every item is marked, for example 3 of 3. Only the tapped row's checkbox
            // is updated, with no full list refresh. Outside remove mode, the tap opens the editor
            // for that row.
            if (mAdapter.isCheckBoxEnabled()) {
                final ViewHolder holder = (ViewHolder) view.getTag();
                final Item item = mAdapter.getItem(position);
                item.mIsChecked = !item.mIsChecked;
                if (item.mIsChecked) {
                    mCheckedItemNum++;
                } else {
                    mCheckedItemNum--;
                }

                if (mCheckedItemNum == mAdapter.getCount()) {
                    mSelectAllCheckBox.setChecked(true);
                } else {
                    mSelectAllCheckBox.setChecked(false);
                }
                mOkBtn.setEnabled(mCheckedItemNum > 0);
                holder.mCheckBox.setChecked(item.mIsChecked);
                getActivity().setTitle(getString(R.string.selected, mCheckedItemNum));
            } else {
                startModificationActivity(mAdapter.getItem(position).mTitle, position);
            }
        }

        /**
         * Builds a String array of all titles in display order and sends it to the service.
         * Nothing is sent before the service is bound.
         */
        public void sendNotifyToDevice() {
            final List<String> list = new ArrayList<String>();
            final Iterator<Item> iter = mAdapter.iterator();
            while (iter.hasNext()) {
                final Item item = iter.next();
                list.add(item.mTitle.toString());
            }
            if (mServiceInterface != null) {
                mServiceInterface.setQuickReplyMessage(list.toArray(new String[list.size()]));
            }
        }
    }

    /**
     * Caches a row's title and checkbox views so getView does not search for them again.
     */
    private static class ViewHolder {
        TextView mTextTitle;
        CheckBox mCheckBox;
    }
}
