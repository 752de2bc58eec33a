/*
 * Settings screen for the event clock. It lets the user choose which events the clock shows and
 * how many seconds each one stays on screen, and it previews one event title at a time. When the
 * service is bound, the stored settings are read back and mapped to list indexes. When its
 * interface is ready, the synced events are sorted and the next-event subset is built. The two
 * popup dialogs call onEventsToShowChanged and onShowForChanged, which update the summary text,
 * push the new value to the service and advance the preview. mCurrentShowingEvent is the shared
 * preview cursor: it is reset on a filter change and advanced after each preview.
 */
package com.samsung.android.wms.app;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.protocol.HomeProtocol;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.util.DateFormatUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventClockFragment extends ClockBaseFragment implements View.OnClickListener {
    /**
     * List index of the option that previews every synced event; only this option enables the
     * duration row.
     */
    private static final int EVENTS_TYPE_ALL = 1;
    /**
     * List index 0; any selection other than EVENTS_TYPE_ALL previews mNextEvents instead.
     */
    private static final int EVENTS_ALL = 0;
    private String[] mEventsToShowStrings;
    private String[] mShowForStrings;
    /**
     * -1 means nothing is selected yet, so the first call to onEventsToShowChanged always differs
     * and fills in the label.
     */
    private int mSelecetedEventsToShow = -1;
    private int mSelecetedShowFor = -1;
    private IServiceInterface mInterface;
    /**
     * Maps a list index to the byte sent to the service. Index and value coincide here, which lets
     * onServiceBound pass the stored byte straight back in as an index.
     */
    private final byte[] mEventToShowValues = new byte[]{EVENTS_ALL, EVENTS_TYPE_ALL};
    /**
     * Durations offered in the show-for dialog, in list order. mShowForStrings is built from these
     * three entries, and onServiceBound looks the stored duration up here.
     */
    private final int[] mShowForSeconds = new int[]{3, 5, 10};
    /**
     * A single colour swatch shared by every preview title. showEvent recolours it for each event,
     * and makeTitleFor embeds it as an image span.
     */
    private final ColorDrawable mColorDrawable;
    /**
     * Puts display-as-all-day events first, with those ending today ahead of the rest; timed
     * events follow, ordered by begin time. Ties are broken by title, with null titles first.
     * Example: timed events at 10:00 and 9:00 plus an all-day event sort as all-day, 9:00, 10:00.
     */
    private final Comparator<HomeProtocol.EventInfo> mEventComparator = new Comparator<HomeProtocol.EventInfo>() {
        @Override
        public int compare(HomeProtocol.EventInfo lhs, HomeProtocol.EventInfo rhs) {
            if (lhs.displayAsAllDay() && rhs.displayAsAllDay()) {
                if (lhs.isEndToday() && !rhs.isEndToday()) {
                    return -1;
                } else if (!lhs.isEndToday() && rhs.isEndToday()){
                    return 1;
                } else {
                    return compareTitles(lhs.getTitle(), rhs.getTitle());
                }
            } else if (!lhs.displayAsAllDay()) {
                if (rhs.displayAsAllDay()) {
                    return 1;
                } else if (lhs.getBeginTimeInMillis() < rhs.getBeginTimeInMillis()) {
                    return -1;
                } else if (lhs.getBeginTimeInMillis() > rhs.getBeginTimeInMillis()) {
                    return 1;
                } else {
                    return compareTitles(lhs.getTitle(), rhs.getTitle());
                }
            } else {
                // lhs is all-day and rhs is timed, so lhs comes first.
                return -1;
            }
        }
    };
    private List<HomeProtocol.EventInfo> mAllEvents;
    private List<HomeProtocol.EventInfo> mNextEvents;
    private TextView mTextEventsToShow;
    private TextView mTextShowFor;
    /**
     * Weak references let a closed dialog be collected; the show methods rebuild the dialog
     * whenever get() returns null.
     */
    private WeakReference<PopupDialog> mSelectEventDialogRef;
    private WeakReference<PopupDialog> mShowForDialogRef;
    private TextView mTextEventTitle;
    /**
     * Index into the currently previewed list of the next event to show; showEvent wraps it to 0
     * once it runs past the end.
     */
    private int mCurrentShowingEvent;
    private String mMyEventTitle;
    private View mViewShowFor;

    public EventClockFragment() {
        super(HomeProtocol.ClockType.EVENT);

        mColorDrawable = new ColorDrawable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_event_clock);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEventsToShowStrings = getResources().getStringArray(R.array.strings_event_clock_select_event_show);

        mShowForStrings = new String[]{
                getString(R.string.event_clock_text_seconds, mShowForSeconds[0]),
                getString(R.string.event_clock_text_seconds, mShowForSeconds[1]),
                getString(R.string.event_clock_text_seconds, mShowForSeconds[2]),
        };
        mMyEventTitle = getString(R.string.clocks_event_my_event);

        mTextEventsToShow = (TextView) findViewById(R.id.text_event_clock_event_state);
        mTextShowFor = (TextView) findViewById(R.id.text_event_clock_second_state);
        // The title lives in the preview view, not in the settings layout; the selected state lets
        // the TextView run a marquee if its layout enables one.
        mTextEventTitle = (TextView) getPreviewView().findViewById(R.id.text_event_title);
        mTextEventTitle.setSelected(true);

        Resources res = getResources();
        // ImageSpan draws the drawable at its bounds, so without these bounds the swatch would
        // have zero size.
        mColorDrawable.setBounds(0, 0,
                res.getDimensionPixelSize(R.dimen.event_clock_event_color_width),
                res.getDimensionPixelSize(R.dimen.event_clock_event_color_height));

        mViewShowFor = findViewById(R.id.show_for);

        // These defaults apply until the service answers: events index 0 and the first duration (3
        // s). With the action flag false, nothing is sent to the service.
        onEventsToShowChanged(EVENTS_ALL, false);
        onShowForChanged(0, false);

        findViewById(R.id.select_events).setOnClickListener(this);
        findViewById(R.id.show_for).setOnClickListener(this);
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.clocks_event_clock);
    }

    @Override
    protected void onServiceBound(IServiceInterface service) {
        super.onServiceBound(service);

        mInterface = service;
        // A stored duration that matches no entry in mShowForSeconds leaves index at 0 (3 s).
        // Example: a stored 10 gives index 2.
        int duration = service.getEventClockDuration();
        byte eventToShow = service.getEventClockEventToShow();

        int index = 0;
        for (int i = 0; i < mShowForSeconds.length; i++) {
            if (mShowForSeconds[i] == duration) {
                index = i;
                break;
            }
        }

        // The stored byte is used directly as a list index, which works only because
        // mEventToShowValues is {0, 1}.
        onEventsToShowChanged(eventToShow, false);
        onShowForChanged(index, false);
    }

    @Override
    protected void onServiceInterfaceReady(IServiceInterface serviceInterface) {
        super.onServiceInterfaceReady(serviceInterface);

        // The preview appears only after this call, because showEvent returns early while the
        // event lists are still null.
        initEvents(serviceInterface.getSyncedEvents());
        showEvent();
    }

    /**
     * Sorts allEvents in place, then finds the begin time of the first timed event in sorted order
     * that starts after now, and collects every event with exactly that begin time. If no timed
     * event lies ahead, it collects every all-day event instead. An empty input leaves mNextEvents
     * empty. Example: at 9:30, with events at 9:00, 10:00 and 10:00, both 10:00 events are
     * collected.
     */
    private void initEvents(List<HomeProtocol.EventInfo> allEvents) {
        mAllEvents = allEvents;
        mNextEvents = new ArrayList<>();

        if (mAllEvents.size() > 0) {
            Collections.sort(mAllEvents, mEventComparator);

            mCurrentShowingEvent = 0;
            // 0 is the sentinel for "no upcoming timed event", so an event beginning exactly at
            // epoch 0 would be treated as none found.
            long closetBeginTime = 0;
            long currentTime = System.currentTimeMillis();

            for (HomeProtocol.EventInfo eventInfo : mAllEvents) {
                if (!eventInfo.isAllDay() && eventInfo.getBeginTimeInMillis() > currentTime) {
                    closetBeginTime = eventInfo.getBeginTimeInMillis();
                    break;
                }
            }

            if (closetBeginTime == 0) {
                for (HomeProtocol.EventInfo eventInfo : mAllEvents) {
                    if (eventInfo.isAllDay()) {
                        mNextEvents.add(eventInfo);
                    }
                }
            } else {
                for (HomeProtocol.EventInfo eventInfo : mAllEvents) {
                    if (eventInfo.getBeginTimeInMillis() == closetBeginTime) {
                        mNextEvents.add(eventInfo);
                    }
                }
            }
        }
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_events:
                showSelectEventsDialog();

                break;
            case R.id.show_for:
                showShowForDialog();
                break;
        }
    }

    /**
     * Reuses the dialog while it is still referenced; otherwise it builds a single-choice list
     * with the current selection pre-checked.
     */
    private void showSelectEventsDialog() {
        if (mSelectEventDialogRef == null || mSelectEventDialogRef.get() == null) {
            final PopupDialog dialog = new PopupDialog(this,
                    R.string.event_clock_select_events, R.layout.popup_content_list);
            mSelectEventDialogRef = new WeakReference<>(dialog);
            ListView listView = (ListView) dialog.getContentView();

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.list_item_radio_text, mEventsToShowStrings);
            listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemChecked(mSelecetedEventsToShow, true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog is dismissed only when the service call succeeds. Tapping the row
                    // that is already selected returns false, so the dialog stays open.
                    if (onEventsToShowChanged(position, true)) {
                        dialog.dismiss();
                    }
                }
            });
        }

        mSelectEventDialogRef.get().show();
    }

    private void showShowForDialog() {
        if (mShowForDialogRef == null || mShowForDialogRef.get() == null) {
            final PopupDialog dialog = new PopupDialog(this,
                    R.string.event_clock_set_interval, R.layout.popup_content_list);
            mShowForDialogRef = new WeakReference<>(dialog);
            ListView listView = (ListView) dialog.getContentView();

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.list_item_radio_text, mShowForStrings);
            listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemChecked(mSelecetedShowFor, true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Unlike the events list, picking the current duration again still sends it to
                    // the service.
                    if (onShowForChanged(position, true)) {
                        dialog.dismiss();
                    }
                }
            });
        }

        mShowForDialogRef.get().show();
    }

    /**
     * Does nothing when index equals the current selection. Otherwise it updates the label,
     * enables the duration row only for the all-events option and restarts the preview cursor.
     * With withAction false (restoring state) there is no preview and no service call, and the
     * method returns false; otherwise it returns the service's result.
     */
    private boolean onEventsToShowChanged(int index, boolean withAction) {
        boolean request = false;
        if (mSelecetedEventsToShow != index) {
            mSelecetedEventsToShow = index;
            mTextEventsToShow.setText(mEventsToShowStrings[index]);
            mViewShowFor.setEnabled(index == EVENTS_TYPE_ALL);
            mCurrentShowingEvent = 0;

            if (withAction) {
                showEvent();
                request = mInterface.setEventClockEventToShow(mEventToShowValues[index]);
            }
        }
        return request;
    }

    /**
     * Always updates the selection and label, even when unchanged; index must be 0 to 2 to fit
     * both arrays.
     */
    private boolean onShowForChanged(int index, boolean action) {
        mSelecetedShowFor = index;
        mTextShowFor.setText(mShowForStrings[index]);

        boolean request = false;
        if (action) {
            showEvent();
            request = mInterface.setEventClockDuration(mShowForSeconds[index]);
        }
        return request;
    }

    private void showEvent() {
        // Both lists stay null until onServiceInterfaceReady has run initEvents.
        if (mAllEvents == null || mNextEvents == null) {
            return;
        }

        if (mSelecetedEventsToShow == EVENTS_TYPE_ALL) {
            showEvent(mAllEvents);
        } else {
            showEvent(mNextEvents);
        }
    }

    /**
     * Shows the event at the cursor, wrapping the cursor to 0 if it has passed the end, then
     * advances the cursor so the next call shows the following event. Example: with 3 events and
     * cursor 3, it shows event 0 and leaves the cursor at 1. An empty list hides the title.
     */
    private void showEvent(List<HomeProtocol.EventInfo> events) {
        int count = events.size();

        // Skips the update when the fragment is detached or its activity is destroyed.
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }

        if (count == 0) {
            mTextEventTitle.setVisibility(View.GONE);
        } else {
            mTextEventTitle.setVisibility(View.VISIBLE);

            if (count <= mCurrentShowingEvent) {
                mCurrentShowingEvent = 0;
            }

            HomeProtocol.EventInfo eventInfo = events.get(mCurrentShowingEvent);
            mTextEventTitle.setText(makeTitleFor(eventInfo));
            mColorDrawable.setColor(eventInfo.getColor());

            mCurrentShowingEvent++;
        }
    }

    /**
     * Null-tolerant title order: null sorts before any string, and two nulls are equal.
     */
    private static int compareTitles(String lhs, String rhs) {
        if (lhs == null) {
            return rhs == null ? 0 : -1;
        }
        return rhs == null ? 1 : lhs.compareTo(rhs);
    }

    /**
     * Builds "  time - title" with the colour swatch over the first character. time is "~" plus
     * the end time for all-day events ending today, the all-day label for other all-day events,
     * and the begin time otherwise. An empty or null title falls back to the default label.
     */
    private CharSequence makeTitleFor(HomeProtocol.EventInfo eventInfo) {
        String time;
        if (eventInfo.displayAsAllDay()) {
            if (eventInfo.isEndToday()) {
                time = "~" + DateFormatUtil.formatTime(getActivity(), eventInfo.getEndTimeInMillis(), true);
            } else {
                time = getString(R.string.event_clock_all_day);
            }
        } else {
            time = DateFormatUtil.formatTime(getActivity(), eventInfo.getBeginTimeInMillis(), true);
        }

        String title = eventInfo.getTitle();
        if (title == null || title.length() == 0) {
            title = mMyEventTitle;
        }

        String seperator = " - ";
        // In any orientation other than 0, time and title are split onto separate lines with a
        // blank line between them.
        if (getScreenOrientation() != 0) {
            seperator = "\n \n";
        }
        String time_title = "  " + time + seperator + title;
        SpannableStringBuilder spannable = new SpannableStringBuilder(time_title);
        // Both separators are 3 characters long, so this span covers exactly the separator after
        // the two leading spaces and the time. It shrinks the separator to 5 dp. Example: with
        // time "10:00", characters 7 to 10 are shrunk.
        if (getScreenOrientation() == 1) {
            spannable.setSpan(new AbsoluteSizeSpan(5, true), 2 + time.length(),
                    2 + time.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Character 0 is replaced by the baseline-aligned swatch; character 1 stays a space as a
        // gap before the time.
        spannable.setSpan(new ImageSpan(mColorDrawable, DynamicDrawableSpan.ALIGN_BASELINE),
                0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }
}
