/*
 * Exercises helper classes outside the screens. A QR code is rendered and read back with the ZXing
 * reader, and a wheel control is built around an inline ten-item adapter and driven by raw touch
 * events. The consume and main list adapters bind rows into a bare parent, and the base activity's
 * call method is run through a denied and then a granted phone permission. The wheel test records
 * each listener callback into one list, so the order of changes, clicks and scroll phases can be
 * checked at the end.
 */
package com.bririlin.bibicargo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bririlin.bibicargo.adapter.ConsumeAdapter;
import com.bririlin.bibicargo.adapter.MainAdapter;
import com.bririlin.bibicargo.bibi.BaseActivity;
import com.bririlin.bibicargo.bibi.BiBiAliPayActivity;
import com.bririlin.bibicargo.bibi.R;
import com.bririlin.bibicargo.encoding.EncodingHandler;
import com.bririlin.bibicargo.kankan.wheel.OnWheelChangedListener;
import com.bririlin.bibicargo.kankan.wheel.OnWheelClickedListener;
import com.bririlin.bibicargo.kankan.wheel.OnWheelScrollListener;
import com.bririlin.bibicargo.kankan.wheel.WheelView;
import com.bririlin.bibicargo.kankan.wheel.adapters.WheelViewAdapter;
import com.bririlin.bibicargo.model.Consume;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J23 QR code, J24 wheel control, J25 rows with no screen and J26 dialling. */
public class LibraryTest extends AppTestCase {

    @Test
    public void qrCodeDecodesBackToItsText() throws Exception {
        // The size argument comes back as the bitmap width.
        Bitmap qr = EncodingHandler.createQRCode("BB202612010001 陳大文", 200);
        assertEquals(200, qr.getWidth());
        int[] pixels = new int[200 * 200];
        qr.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        // Pixels left at 0 are fully transparent, which the luminance source would read as dark,
        // so they become white to give the reader a light background.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] == 0 ? Color.WHITE : pixels[i];
        }
        // The reader must recover the exact text, non-ASCII part included, from the rendered
        // pixels.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        assertEquals("BB202612010001 陳大文", new QRCodeReader().decode(image).getText());
    }

    /**
     * Both event times are 0 and x is fixed at 10, so only the action and y vary between calls.
     */
    private static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(0, 0, action, 10, y, 0);
    }

    @Test
    public void wheelShowsItemsAndReportsChangesTapsAndDrags() {
        WheelView wheel = new WheelView(context());
        // Ten items, each a new TextView showing its index; cached views are ignored.
        wheel.setViewAdapter(new WheelViewAdapter() {
            public int getItemsCount() {
                return 10;
            }

            public View getItem(int index, View cachedView, ViewGroup parent) {
                TextView item = new TextView(parent.getContext());
                item.setText("第" + index + "項");
                return item;
            }

            public View getEmptyItem(View cachedView, ViewGroup parent) {
                return new TextView(parent.getContext());
            }

            public void registerDataSetObserver(DataSetObserver observer) {
            }

            public void unregisterDataSetObserver(DataSetObserver observer) {
            }
        });
        List<String> events = new ArrayList<>();
        wheel.addChangingListener((OnWheelChangedListener) (w, oldValue, newValue) -> events.add("changed " + oldValue + ">" + newValue));
        wheel.addClickingListener((OnWheelClickedListener) (w, index) -> events.add("clicked " + index));
        wheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView w) {
                events.add("started");
            }

            public void onScrollingFinished(WheelView w) {
                events.add("finished");
            }
        });
        // Five rows are laid out, with the middle child at 2 showing the current item, which
        // starts at 0.
        assertEquals(5, wheel.getChildCount());
        assertEquals("第0項", ((TextView) wheel.getChildAt(2)).getText().toString());

        // Setting the item fires the first change event, 0 to 4, before any touch.
        wheel.setCurrentItem(4);
        assertEquals("第4項", ((TextView) wheel.getChildAt(2)).getText().toString());
        // One row's height in pixels, 40dp at the test density; the touch positions below are
        // given in rows.
        float row = 40 * context().getResources().getDisplayMetrics().density;
        // A tap three and a half rows down lands in the row below the centre, so the click reports
        // item 5 while the current item stays 4.
        wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, row * 3.5f));
        wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, row * 3.5f));
        // Dragging from four rows down to one and a half moves two and a half rows up, which
        // starts a scroll, changes 4 to 6 and finishes on release.
        wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, row * 4));
        wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, row * 1.5f));
        wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, row * 1.5f));
        assertEquals(6, wheel.getCurrentItem());
        assertEquals(Arrays.asList("changed 0>4", "clicked 5", "started", "changed 4>6", "finished"), events);
    }

    @Test
    public void consumeAndMainRowsBind() {
        Consume recharge = new Consume();
        recharge.setType(1);
        recharge.setBank_type("支付寶");
        recharge.setLastMoney("500.0");
        Consume spend = new Consume();
        spend.setType(2);
        ConsumeAdapter consume = new ConsumeAdapter(context(), Arrays.asList(recharge, spend));
        FrameLayout parent = new FrameLayout(context());
        TextView des = consume.getView(0, null, parent).findViewById(R.id.tv_consume_type_des);
        // A recharge row names its bank type in brackets and shows its amount in red.
        assertEquals("充值(支付寶)", des.getText().toString());
        TextView money = consume.getView(0, null, parent).findViewById(R.id.tv_consume_detail);
        assertEquals(Color.parseColor("#D32F2F"), money.getCurrentTextColor());
        assertEquals("消費", ((TextView) consume.getView(1, null, parent).findViewById(R.id.tv_consume_type_des)).getText().toString());

        MainAdapter main = new MainAdapter(context(), new ArrayList<>(Arrays.asList("a", "b")), new ArrayList<>());
        // The count follows the first list, even though the second list is empty.
        assertEquals(2, main.getCount());
        assertEquals("已發貨", ((TextView) main.getView(1, null, parent).findViewById(R.id.flow_number_status_tv)).getText().toString());
    }

    @Test
    public void callAsksForThePhonePermissionThenDials() {
        BaseActivity activity = start(BiBiAliPayActivity.class);
        // With the phone permission not yet granted, call starts the platform's permission request
        // instead of dialling.
        activity.call("tel:85212345678");
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CALL_PHONE));
        // A denied result shows a toast asking for the permission.
        activity.onRequestPermissionsResult(BaseActivity.REQUEST_CALL_PERMISSION,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("請允許撥號權限后再試", ShadowToast.getTextOfLatestToast());

        // Once granted, the result dials the number given to the earlier call, so the activity
        // keeps that number between the call and the answer.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(BaseActivity.REQUEST_CALL_PERMISSION,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:85212345678", dial.getDataString());
    }
}
