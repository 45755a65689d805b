package com.quavatro.yihengim.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quavatro.yihengim.R;
import com.quavatro.yihengim.callback.IDateDailogListener;
import com.quavatro.yihengim.callback.IOnBottomDialogListener;
import com.quavatro.yihengim.callback.IPopupWindowListener;
import com.quavatro.yihengim.entities.PopupEntity;
import com.quavatro.yihengim.views.MyPopupWindow;
import com.quavatro.yihengim.widget.listview.RefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dateDialogTakesMonthFromZeroAndGivesItFromOneWithPaddedTime() {
        final List<String> got = new ArrayList<String>();
        IDateDailogListener listener = new IDateDailogListener() {
            @Override
            public void OnDailogChick(String y, String m, String d, String h, String min) {
                got.addAll(Arrays.asList(y, m, d, h, min));
            }
        };
        new MyDateDialog(2024, 2, 5, 7, 5, activity, false, true, listener).showDialog();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("2024", "3", "5", "07", "05"), got);
        got.clear();
        new MyDateDialog(2024, 10, 30, 7, 5, activity, true, false, listener).showDialog();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(got.isEmpty());
    }

    @Test
    public void confirmDialogCallsBackOnlyForTheConfirmButton() {
        final int[] calls = { 0 };
        IOnBottomDialogListener listener = new IOnBottomDialogListener() {
            @Override
            public void onClicked() {
                calls[0]++;
            }
        };
        DialogUtility.showDialog(activity, R.string.delete_this_group, R.string.yes, R.string.no, true, listener);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, calls[0]);
        DialogUtility.showDialog(activity, "x", R.string.yes, R.string.no, true, listener);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, calls[0]);
    }

    @Test
    public void popupRowHandsOnItsEntityTypeNotItsIndex() {
        final int[] which = { -1 };
        ArrayList<PopupEntity> rows = new ArrayList<PopupEntity>();
        for (int type : new int[] { 1, 2, 4, 5 }) {
            rows.add(new PopupEntity(R.drawable.icon_start_chat, R.string.start_group, type));
        }
        MyPopupWindow popup = new MyPopupWindow(activity, rows, new IPopupWindowListener() {
            @Override
            public void itemClick(int type) {
                which[0] = type;
            }
        });
        popup.show(activity.getWindow().getDecorView());
        ((ViewGroup) popup.getContentView()).getChildAt(2).performClick();
        assertEquals(4, which[0]);
        assertFalse(popup.isShowing());
    }

    @Test
    public void pullPastThresholdRefreshesAndFooterLoadsMore() {
        final List<String> calls = new ArrayList<String>();
        RefreshListView list = new RefreshListView(activity, null);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a" }));
        list.setRefreshListViewListener(new RefreshListView.IRefreshListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        activity.setContentView(list);
        pull(list, 20);
        assertTrue(calls.isEmpty());
        pull(list, 1000);
        assertEquals(Arrays.asList("refresh"), calls);
        assertNull(list.getAdapter().getItem(0));
        list.setPullLoadEnable(true);
        ((ViewGroup) list.getAdapter().getView(2, null, list)).getChildAt(0).performClick();
        assertEquals(Arrays.asList("refresh", "more"), calls);
    }

    private static void pull(RefreshListView list, float distance) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }
}
