/*
 * Tests the floating ball that appears after login. It hides and shows through the public API, and
 * a drag into the right half makes it snap to the right edge. An answered ticket makes its red dot
 * appear, and a tap swaps it for the user centre. Touches are built as MotionEvents and dispatched
 * straight to the ball view. Each touch then idles the main looper so the ball's posted work runs
 * before the next assertion.
 */
package com.gallerel.center;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gallerel.channel.dxsdk.ui.FloatingPopView;
import com.gallerel.core.UXImpl;
import com.gallerel.open.GalleRel;

import com.gallerel.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/** The float ball after login, hide/show, drag to an edge, the unread-ticket red dot, a tap opens the centre. */
public class FloatBallTest extends CenterTestBase {

    @Test
    public void floatBallDragsRedDotsAndOpensCentre() throws Exception {
        login();
        assertNotNull("ball shown after login", ball());
        GalleRel.getInstance().hideFloatView();
        // Hiding is not immediate, so the test polls for up to 3 s until no shown FloatingPopView
        // is found under the activity's decor.
        assertTrue(waitFor(() -> ball() == null, 3000));
        GalleRel.getInstance().showFloatView();
        assertTrue(waitFor(() -> ball() != null, 3000));
        FloatingPopView ball = dragRight();

        assertNull("no unread ticket yet", view(ball, "gallerel_work_order_redpoint"));
        // Support answers a ticket of this account: the next heartbeat shows the red dot.
        String ticket = post("sdk.user.form.submit", new JSONObject().put("formType", 1).put("formData", "{}"), token).getString("submissionId");
        BackendServer.replyTicket(ticket);
        // The main looper is paused under Robolectric, so its clock must be moved forward for
        // delayed tasks to run. Moving it 61 s runs anything scheduled within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue("red dot", waitFor(() -> view(ball, "gallerel_work_order_redpoint") != null, 5000));

        // A DOWN and an UP at the same point with no MOVE between them is a tap, not a drag.
        touch(ball, MotionEvent.ACTION_DOWN, 300, 300);
        touch(ball, MotionEvent.ACTION_UP, 300, 300);
        assertNotNull("a tap opens the user centre", centre());
        assertNull("the ball hides under the centre", ball());
    }

    /** Drags the ball to the right half; it snaps to the right edge. */
    static FloatingPopView dragRight() {
        FloatingPopView ball = ball();
        ViewGroup parent = (ViewGroup) ball.getParent();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        // Three quarters of the parent's width always lies in its right half. With a 1000 px
        // parent, the move goes to 700 and the release to 750.
        float right = parent.getWidth() * 0.75f;
        touch(ball, MotionEvent.ACTION_MOVE, right - 50, 150);
        touch(ball, MotionEvent.ACTION_UP, right, 150);
        // The check uses exact float equality. With a 1000 px parent and a 100 px ball, x must
        // become exactly 900.
        assertTrue("snaps to the right edge", waitFor(() -> ball.getX() == parent.getWidth() - ball.getWidth(), 3000));
        return ball;
    }

    static FloatingPopView ball() {
        return shown(decor(UXImpl.getInstance().getActivity()), FloatingPopView.class);
    }

    static void touch(View v, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        // All three times come from uptimeMillis, with no modifier keys (metaState 0).
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Recycling returns the event to the pool, so it must not be touched after this.
        e.recycle();
        idle();
    }
}
