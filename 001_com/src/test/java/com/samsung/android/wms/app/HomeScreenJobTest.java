package com.samsung.android.wms.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.support.v13.app.FragmentTabHost;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.ContentsActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WristbandStandIn;

/** M6-M8 from the main screen's home-screen row, with the wristband stand-in paired earlier. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenJobTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppHost mHost = new AppHost();
    private WristbandStandIn mBand;

    /** Launches, opens the home-screen row and the tab of this tag; returns the screen. */
    private Activity tab(String tag) throws Exception {
        mBand = AppHost.pairedEarlier(mApp);
        mHost.launch();
        mHost.await(ContentsActivity.class).findViewById(R.id.homescreen).performClick();
        Activity top = mHost.settle();
        // Robolectric's TabHost keeps no indicator views to tap; the tab is chosen as a tap does.
        ((TabHost) find(top.getWindow().getDecorView(), FragmentTabHost.class).getChildAt(0)).setCurrentTabByTag(tag);
        return mHost.settle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A drag event as the window delivers it (its factory is hidden). */
    private static DragEvent drag(int action, View dragged) throws Exception {
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (m.getName().equals("obtain") && m.getParameterCount() > 4) {
                Object[] args = new Object[m.getParameterCount()];
                Class<?>[] types = m.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    args[i] = types[i] == int.class ? (Object) 0 : types[i] == float.class ? (Object) 0f
                            : types[i] == boolean.class ? (Object) false : null;
                }
                args[0] = action;
                for (int i = 0; i < args.length; i++) {
                    if (types[i] == Object.class) {
                        args[i] = dragged;
                    }
                }
                m.setAccessible(true);
                return (DragEvent) m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException("DragEvent.obtain");
    }

    /** Long-presses the icon at from and drags it onto the icon at to. */
    private void dragIcon(GridView grid, int from, int to) throws Exception {
        View icon = grid.getChildAt(from);
        grid.getOnItemLongClickListener().onItemLongClick(grid, icon, from, 0);
        View target = grid.getChildAt(to);
        target.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, icon));
        target.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENTERED, icon));
        target.dispatchDragEvent(drag(DragEvent.ACTION_DROP, icon));
        target.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, icon));
        mHost.settle();
    }

    @Test
    public void layoutDraggedAndSavedReachesTheBand() throws Exception {
        Activity screen = tab("layout");
        GridView grid = find(screen.getWindow().getDecorView(), GridView.class);
        assertEquals(11, grid.getCount());
        dragIcon(grid, 0, 2);
        screen.findViewById(R.id.button_done).performClick();
        assertTrue(WristbandStandIn.idleUntil(() -> mBand.homeLayout()[0] == 2, 5000));
        assertArrayEquals(new byte[] {2, 3, 1, 4, 5, 6, 7, 8, 9, 10, 11, 12}, mBand.homeLayout());
    }
}
