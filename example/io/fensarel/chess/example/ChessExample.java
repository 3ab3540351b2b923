package io.fensarel.chess.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Form;

import io.fensarel.chess.Chess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The screen's part of an app that uses Chess, run under Robolectric: the board in an
 * arrangement, e2-e4 against the AI, every event printed as the blocks get it, then the FEN and
 * a picture of the screen in target/chess-example.png. Not a test: run it by name (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChessExample {

    /** The app's screen: one arrangement holding the board, and blocks that print each event. */
    public static class Screen extends Form {
        /**
         * Chess puts its board view into the view this component returns; run() reads it back as
         * the arrangement's first child.
         */
        Chess chess;
        FrameLayout arrangement;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            arrangement = new FrameLayout(this);
            setContentView(arrangement);
            chess = new Chess(this);
            chess.InitializeView(new AndroidViewComponent() {
                @Override
                public View getView() {
                    return arrangement;
                }
            });
        }

        @Override
        public boolean dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object... args) {
            // Each event Chess raises arrives here with its arguments, for example OnPieceMoved
            // [6, 4, 4, 4]. Returning true reports it handled.
            System.out.println("event " + eventName + " " + Arrays.toString(args));
            return true;
        }
    }

    @Test
    public void run() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.chess.PlayAgainstAI(true);
        // Rows count down from rank 8, so row = 8 - rank: e2 is (6, 4) and e4 is (4, 4).
        System.out.println("MakeMove e2-e4: " + screen.chess.MakeMove(6, 4, 4, 4));
        // The AI answers from a worker thread through the main thread, which runs here.
        while (screen.chess.IsBlackTurn()) {
            Thread.sleep(20);
            // idle() runs the reply posted to the main thread. Without it IsBlackTurn never turns
            // false and the loop never ends.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("GetFEN: " + screen.chess.GetFEN());

        View board = screen.arrangement.getChildAt(0);
        // The view is measured and laid out at 480 by 480 so that it fills the bitmap it is drawn
        // into.
        board.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 480, 480);
        Bitmap picture = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(picture));
        // A relative path resolves against the working directory. If target/ does not exist,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/chess-example.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
    }
}
