/*
 * Test Form that records each dispatched event as its name followed by Arrays.toString of its
 * arguments, such as "OnPieceMoved[6, 4, 4, 4]". Tests call start(), call showBoard() before any
 * view work, then read, count or await the recorded events. The static helpers draw the view to a
 * SIZE-pixel bitmap and send taps to it.
 */
package io.fensarel.chess;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Form;

import io.fensarel.chess.view.ChessBoardView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

/** A screen whose blocks record each event of Chess as "Name[args]". */
public class RecordingScreen extends Form {
    static final int SIZE = 800;

    final List<String> events = new ArrayList<>();
    FrameLayout arrangement;
    Chess chess;

    static RecordingScreen start() {
        return Robolectric.buildActivity(RecordingScreen.class).setup().get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrangement = new FrameLayout(this);
        // The board is not attached here; showBoard does that, so tests can set options on Chess
        // before the view exists.
        chess = new Chess(this);
    }

    @Override
    public boolean dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object... args) {
        events.add(eventName + Arrays.toString(args));
        return true;
    }

    /** InitializeView on the arrangement, laid out SIZE pixels wide; returns the board's view. */
    ChessBoardView showBoard() {
        chess.InitializeView(new AndroidViewComponent() {
            @Override
            public View getView() {
                return arrangement;
            }
        });
        // The arrangement is never given to setContentView, so the board is measured and laid out
        // by hand to get its SIZE pixels.
        ChessBoardView view = (ChessBoardView) arrangement.getChildAt(0);
        int spec = View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, SIZE, SIZE);
        return view;
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap with no movement between them.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the centre of a square of the flat board. */
    static void tapSquare(View view, int row, int col) {
        // Row 6, column 4, square e2, becomes the point x 450, y 650.
        tap(view, (col + 0.5f) * SIZE / 8, (row + 0.5f) * SIZE / 8);
    }

    long count(String eventName) {
        // Matching the name with its opening bracket keeps "OnCheck" from also counting
        // "OnCheckMate[...]" entries.
        return events.stream().filter(e -> e.startsWith(eventName + "[")).count();
    }

    /** Runs the main thread's tasks, where the AI's replies arrive, until the event came n times. */
    void await(String eventName, int n) throws InterruptedException {
        // Fails after 30 seconds; each pass sleeps to give the worker thread time, then runs the
        // tasks posted to the main looper.
        long end = System.currentTimeMillis() + 30_000;
        while (count(eventName) < n) {
            if (System.currentTimeMillis() > end) fail("no " + eventName + " in " + events);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
