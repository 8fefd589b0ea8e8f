/*
 * Recognises horizontal swipes on a target view and reports them to a SwipeListener as per-move
 * deltas, flings or releases. onInterceptTouchEvent and onTouchEvent mirror the ViewGroup methods
 * of the same names and share state: last and down X in screen coordinates, last Y in view
 * coordinates, the active pointer id, the isDragging and isScrollBlocked flags and a
 * VelocityTracker. Interception decides once per gesture whether to take over: it yields to
 * scrollable children, gives up on vertical movement and, with edgeEnabled, accepts only swipes
 * that start near one screen edge. onTouchEvent then turns the drag into listener calls, while
 * enabled and interceptAll switch interception off or force it.
 */
package com.evernote.ui.gestureframework;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewConfigurationCompat;

import com.evernote.ui.helper.DeviceHelper;
import com.obnevio.voicenote.R;

public class EdgeSwipeDetector {
    /**
     * Paging touch slop in pixels; horizontal movement must exceed it before a drag starts.
     */
    private int touchSlop = 0;
    /**
     * -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;
    /**
     * Screen (raw) X of the last processed position, used for slop tests and per-move deltas.
     */
    private float lastX = 0;
    /**
     * Y within the view, not raw; set at DOWN and when a scrollable child takes the movement.
     */
    private float lastY = 0;


    /**
     * True once a horizontal drag is recognised; the rest of the gesture is then claimed until UP
     * or CANCEL.
     */
    private boolean isDragging;
    /**
     * True once the gesture is ruled out, by vertical movement or by a start outside the edge
     * zone; it lasts until the next DOWN.
     */
    private boolean isScrollBlocked;
    // Minimum fling velocity in pixels per second
    private int minFlingVelocity;
    // Maximum fling velocity in pixels per second
    private int maxFlingVelocity;
    /**
     * 25 density-independent pixels, e.g. 50 px at density 2.0; a release needs more travel than
     * this to count as a fling.
     */
    private int minFlingDistance;
    private VelocityTracker velocityTracker;
    /**
     * Raw X where the gesture started; edge checks and the final drag distance are measured from
     * it.
     */
    private float downX;
    // 是否只在左边和右边滑动有效,默认false,即是什么地方都可以滑动
    boolean edgeEnabled = false;
    boolean fromRightEdge = false; //是否从右边来, 仅在edgeEnabled 为true才有意义
    // 是否是活的,如果是false,则永远不会开始滑动
    boolean enabled = false;
    // 是否是全部拦截,如果是true,所有的都会被拦截,包括touch hold
    boolean interceptAll = false;

    private Context context;
    private View targetView;
    private SwipeListener listener = null;

    public EdgeSwipeDetector(Context context, View targetView) {
        this.context = context;
        this.targetView = targetView;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.minFlingDistance = (int) (25 * DeviceHelper.getDensity());
    }

    /**
     * When the lifted pointer was the tracked one, tracking moves to another pointer, and the
     * velocity history is cleared so samples from two fingers are not mixed.
     */
    private void handlePointerUp(final MotionEvent ev) {
        final int actionIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, actionIndex);
        if (pointerId == this.activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = actionIndex == 0 ? 1 : 0;
            // Converts the pointer's view-local X to screen X by adding pointer 0's
            // raw-minus-local offset; a view at screen x 100 and a pointer at local 40 give lastX
            // 140.
            this.lastX = MotionEventCompat.getX(ev, newPointerIndex) + ev.getRawX() - ev.getX();
            this.activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            if (this.velocityTracker != null) {
                this.velocityTracker.clear();
            }
        }
    }

    /**
     * True if some descendant under (x, y), given in v's coordinates, can scroll horizontally the
     * way the finger moves. Children are tried from last to first, so the topmost one under the
     * point goes first, and at each level the point is shifted by v's scroll and the child's
     * position. checkV false skips v itself, which excludes the root.
     */
    protected boolean canScrollChild(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScrollChild(child, true, dx,
                        x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }

        // A finger moving right (positive dx) would scroll content toward its start, hence the
        // negated direction.
        return checkV && ViewCompat.canScrollHorizontally(v, -dx);
    }

    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Every event is claimed, including taps and long presses, so only onTouchEvent sees the
        // gesture.
        if(interceptAll) {
            return true;
        }
        // A disabled detector forgets any gesture in progress and never intercepts.
        if(!enabled) {
            isDragging = false;
            isScrollBlocked = false;
            this.activePointerId = -1;
            this.lastX = 0;
            this.lastY = 0;
            return false;
        }

        final int action = ev.getAction() & MotionEventCompat.ACTION_MASK;

        // gesture finished, reset state
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isDragging = false;
            isScrollBlocked = false;
            this.activePointerId = -1;
            this.lastX = 0;
            this.lastY = 0;
            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
            return false;
        }

        // if parent is blocked, we don't handle this event
        if(action != MotionEvent.ACTION_DOWN) {
            // Once a drag starts, all later events go to onTouchEvent; once the gesture is ruled
            // out, no more events are claimed until the next DOWN.
            if(isDragging) {
                return true;
            }
            if(isScrollBlocked) {
                return false;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.lastX = this.downX = ev.getRawX();
                // X is kept raw but Y view-local; each later Y comparison also uses view-local
                // values.
                this.lastY = ev.getY();
                this.activePointerId = MotionEventCompat.getPointerId(ev, 0);
                this.isDragging = false;
                this.isScrollBlocked = false;
                break;

            case MotionEventCompat.ACTION_POINTER_UP:
                handlePointerUp(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                // No DOWN was seen for this gesture, so there is nothing to measure from.
                if (this.activePointerId == -1) {
                    break;
                }
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, this.activePointerId);
                if (pointerIndex == -1) {
                    return false;
                }

                final float x = ev.getRawX();
                final float dx = x - this.lastX;
                final float xDiff = Math.abs(dx);
                final float y = MotionEventCompat.getY(ev, pointerIndex);
                final float yDiff = Math.abs(y - this.lastY);

                // dx lets children be asked about the matching direction; the coordinates are the
                // pointer's position inside the target view.
                if (canScrollChild(this.targetView, false, (int) dx, (int) MotionEventCompat.getX(ev, pointerIndex), (int) y)) {
                    // a child can scroll, let it handle the event
                    this.lastX = x;
                    this.downX = x;
                    this.lastY = y;
                    return false;
                }

                // Horizontal travel must pass the slop and exceed vertical travel; with a 16 px
                // slop, dx 20 and dy 8 start a drag, while dx 20 and dy 25 do not.
                if (xDiff > this.touchSlop && xDiff > yDiff && xDiff > 0) {
                    //如果启动边缘滑动
                    if(edgeEnabled) {
                        if(fromRightEdge) {
                            // Left edge of the right-hand start zone; a 1080 px wide screen and a
                            // 40 px zone give 1040, so only downs at 1040 or beyond start a drag.
                            int x2 = context.getResources().getDisplayMetrics().widthPixels - (int)this.context.getResources().getDimension(R.dimen.left_edge_scroll_start_width);
                            // 按下位置不在右边缘区域内
                            if(edgeEnabled && downX < x2) {
                                // in this case, we simply block the parents!!!
                                isScrollBlocked = true;
                            } else {
                                this.isDragging = true;
                                // Restarting lastX where the drag begins keeps the slop already
                                // travelled out of the first onSwipeMove delta.
                                this.lastX = ev.getRawX();
                            }
                        } else {
                            int x3 = (int)this.context.getResources().getDimension(R.dimen.left_edge_scroll_start_width);//宽度
                            // 按下位置不在左边缘区域内
                            if (edgeEnabled && downX > x3) {
                                isScrollBlocked = true;
                            } else {
                                this.isDragging = true;
                                this.lastX = ev.getRawX();
                            }
                        }
                    } else {
                        this.isDragging = true;
                        this.lastX = ev.getRawX();
                    }
                } else if (yDiff > this.touchSlop) {
                    this.isScrollBlocked = true;
                }
                break;
            }
        }

        // Velocity samples are taken only before the drag starts here; after that, onTouchEvent
        // records them.
        if (!this.isDragging) {
            if (this.velocityTracker == null) {
                this.velocityTracker = VelocityTracker.obtain();
            }
            this.velocityTracker.addMovement(ev);
        }
        return this.isDragging;
    }



    public boolean onTouchEvent(final MotionEvent ev) {
        // A DOWN with any edge flag set is not consumed.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (ev.getEdgeFlags() == 0) {
            } else {
                Log.d("ENGestureGenerator", "onTouchEvent()::returning false getEdgeFlags is not set");
                return false;
            }
        }

        // Every event reaching this method is sampled, including during the drag, unlike
        // interception, which samples only before a drag.
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // lastY is not reset here; it keeps the value set during interception.
                this.lastX = this.downX = ev.getRawX();
                this.activePointerId = MotionEventCompat.getPointerId(ev, 0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, this.activePointerId);
                if (pointerIndex == -1) {
                    return false;
                }
                // Lets a drag start here too when events arrive without having been intercepted,
                // using the same slop and dominance test.
                if (!this.isDragging) {
                    // X here is raw (screen) X, matching lastX, so the slop check is not affected
                    // by the view's own offset.
                    final float xDiff = Math.abs(ev.getRawX() - this.lastX);
                    final float y = MotionEventCompat.getY(ev, pointerIndex);
                    final float yDiff = Math.abs(y - this.lastY);
                    if (xDiff > this.touchSlop && xDiff > yDiff) {
                        // 水平滑动，切换dragging状态
                        this.isDragging = true;
                    }
                }
                if (this.isDragging) {
                    // lock onto dragging pointer.
                    if (MotionEventCompat.findPointerIndex(ev, this.activePointerId) == -1) {
                        return false;
                    }
                    final float x = ev.getRawX();
                    final float dx = x - this.lastX;
                    // lastX advances on every move, so the listener gets the change since the
                    // previous event, not the total; lastX 300 and raw X 312 report 12.
                    this.lastX = x;
                    if (dx == 0) {
                        return true;
                    }
                    if (this.listener != null) {
                        this.listener.onSwipeMove(dx);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                // The new pointer becomes the tracked one, with its X converted to screen
                // coordinates as in handlePointerUp.
                final float x = MotionEventCompat.getX(ev, index) + ev.getRawX() - ev.getX();
                this.lastX = x;
                this.activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP: {
                handlePointerUp(ev);
                // Re-reads lastX from whichever pointer is now tracked, whether or not the lifted
                // one was it.
                final int index = MotionEventCompat.findPointerIndex(ev,
                        this.activePointerId);
                if (index != -1) {
                    final float x = MotionEventCompat.getX(ev, index) + ev.getRawX() - ev.getX();
                    this.lastX = x;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                if (this.isDragging) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Units of 1000 give pixels per second, capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                    int initialVelocity = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, this.activePointerId);
                    // lock onto dragging pointer.
                    final int pointerIndex2 = MotionEventCompat.findPointerIndex(ev, this.activePointerId);
                    if (pointerIndex2 == -1) {
                        return false;
                    }
                    // Signed: positive means the finger ended to the right of downX, which a
                    // scrollable child may have moved during interception.
                    final int dragDistance = (int) ((ev.getRawX()) - this.downX);
                    // Speed only; dragDistance's sign carries the direction.
                    initialVelocity = Math.abs(initialVelocity);
                    // Both minimums must be passed; at density 2.0 a 60 px drag beats the 50 px
                    // distance but still releases rather than flings if its speed is at or below
                    // minFlingVelocity.
                    if (Math.abs(dragDistance) > this.minFlingDistance &&
                            initialVelocity > this.minFlingVelocity) {
                        if (this.listener != null) {
                            this.listener.onFling(dragDistance, initialVelocity);
                        }
                        this.isDragging = false;
                        this.isScrollBlocked = false;
                        if (this.velocityTracker != null) {
                            this.velocityTracker.recycle();
                            this.velocityTracker = null;
                        }

                    } else {
                        if (this.listener != null) {
                            this.listener.onSwipeRelease(dragDistance, initialVelocity);
                        }
                        this.isDragging = false;
                        this.isScrollBlocked = false;
                        if (this.velocityTracker != null) {
                            this.velocityTracker.recycle();
                            this.velocityTracker = null;
                        }
                    }
                    // Clears tracking so the next gesture starts with no pointer.
                    this.activePointerId = -1;
                } else if(action == MotionEvent.ACTION_UP && this.interceptAll) {
                    //如果是interceptall,那么我们依然要告诉他 SWIPE的操作,至于swipeListener怎么处理,就是他的逻辑了
                    if (this.listener != null) {
                        // Reached only for an UP, not a CANCEL, when no drag was in progress.
                        this.listener.onTouchUp();
                    }

                }
                break;
        }
        return true; //we have already consumed the event.
    }

    /**
     * May be null; each listener call is null-checked.
     */
    public void setSwipeListener(final SwipeListener listener) {
        this.listener = listener;
    }


}
