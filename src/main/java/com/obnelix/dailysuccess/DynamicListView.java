package com.obnelix.dailysuccess;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

@SuppressLint("NewApi")
public class DynamicListView extends ListView {
    MyApp app;

    /**
     * scrollTriggerMargin is turned into autoScrollMargin in initialize(); hoverMargin and
     * animationDuration are not read in this class.
     */
    private final int hoverMargin = 15, animationDuration = 150, scrollTriggerMargin = 15;

    // Y axis position of the finger in the last move event.
    private int lastTouchY = -1;

    BitmapDrawable dragDrawable; // The drawable for the floating View
    Rect dragBounds;
    Rect originalBounds;

    // The pointer and view item offsets to use when dragging Views.
    int downY = -1, downX = -1, dragOffset = 0;
    boolean dragging = false;   // flag, true if the user is actively dragging a view
    /**
     * Cleared before each handleAutoScroll() call and set again only if that call starts a scroll.
     */
    boolean autoScrolling = false;
    private int autoScrollMargin = 0;

    // IDs of the current surrounding view items.
    private final int noPosition = -1;
    /**
     * Item IDs, not positions, are kept because positions change on every swap and scroll;
     * noPosition means no item.
     */
    long aboveItemId = noPosition, mobileItemId = noPosition, belowItemId = noPosition;
    private final int noValue = -1;

    private int activePointerId = noValue;
    /**
     * Set when the finger lifts while the list is still scrolling; onDragEnd() then accepts the
     * drop even though dragging is already false.
     */
    boolean deferredDrop = false;

    public DynamicListView(final Context c) {
        super(c);
        initialize(c);
    }
    public DynamicListView(final Context c, final AttributeSet attrs) {
        super(c, attrs);
        initialize(c);
    }
    public DynamicListView(final Context c, final AttributeSet attrs, final int defStyle) {
        super(c, attrs, defStyle);
        initialize(c);
    }
    private void initialize(final Context context) {
        // In the layout editor preview nothing is set up, so app stays null and no listeners are
        // attached.
        if(isInEditMode()) return;

        app = new MyApp(context);

        setOnItemLongClickListener(longClickListener);
        setOnScrollListener(scrollListener);

        // Worked example: 15 dp at density 2.0 gives 30 px, and at 1.0 gives 15 px.
        autoScrollMargin = (int) (scrollTriggerMargin * context.getResources().getDisplayMetrics().density);
    }
    @Override
    public void setSelectionFromTop(int position, int y) {
        super.setSelectionFromTop(position, y);
    }

    /**
     * Creates a bitmap copy of the given view, outlined with a border, to float above the list
     * while it is dragged, and records its starting bounds.
     *
     * @param v The view being dragged.
     * @return the drawable for the floating View
     */
    BitmapDrawable createHoverDrawable(final View v) {
        final int w = v.getWidth();
        final int h = v.getHeight();
        final int top = v.getTop();
        final int left = v.getLeft();

        // The view is drawn into a bitmap, then a 15 px black stroke is drawn on its edges. The
        // stroke is centred on the edge, so about half of it is clipped.
        final Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));

        final Canvas canvas = new Canvas(bitmap);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(15);
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawRect(rect, paint);

        final BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // originalBounds stays fixed for the drag; each move places dragBounds relative to it.
        originalBounds = new Rect(left, top, left + w, top + h);
        dragBounds = new Rect(originalBounds);
        drawable.setBounds(dragBounds);
        return drawable;
    }

    /**
     * Stores the item IDs of the items directly above and below the given item.
     *
     * @param itemId The item ID of the item being dragged.
     */
    final void updateNeighborIds(final long itemId) {
        final View mobileView = getViewForItemId(itemId);
        // If the dragged row is off screen, position is noPosition and the neighbour lookups use
        // -2 and 0.
        final int position = mobileView == null ? noPosition : getPositionForView(mobileView);

        final ReorderAdapter adapter = (ReorderAdapter) getAdapter();

        aboveItemId = adapter.getItemId(position - 1);
        belowItemId = adapter.getItemId(position + 1);
    }
    /**
     * Retrieves the view in the list corresponding to itemId
     *
     * @param itemId
     * @return the view, or null if it is not visible
     */
    public final View getViewForItemId(long itemId) {
        // Only visible children are searched; child i sits at adapter position first visible + i.
        final int visibleIndex = getFirstVisiblePosition();
        final ReorderAdapter adapter = (ReorderAdapter) getAdapter();

        for (int i = 0; i < getChildCount(); i++) {
            final View v = getChildAt(i);
            final int position = visibleIndex + i;
            final long id = adapter.getItemId(position);
            if (id == itemId) return v;
        }

        return null;
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the floating copy appears above every row.
        if (dragDrawable != null) dragDrawable.draw(canvas);
    }
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean returnValue = false;
        // The mask strips the pointer index so multi-touch actions match these cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Remember where the motion event started
            downX = (int) event.getX();
            downY = (int) event.getY();
            // Only this first pointer is followed; later moves read its Y alone.
            activePointerId = event.getPointerId(0);
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves with no tracked pointer go straight to ListView.
            if (activePointerId == noValue) break;

            lastTouchY = (int) event.getY(event.findPointerIndex(activePointerId));
            int deltaY = lastTouchY - downY;

            if (dragging) {
                // Update the drawable's position
                dragBounds.offsetTo(originalBounds.left, originalBounds.top + deltaY + dragOffset);
                dragDrawable.setBounds(dragBounds);
                invalidate();
                checkForSwap();
                autoScrolling = false;
                handleAutoScroll();
                // The drag consumes the move; the list itself must not scroll.
                return returnValue;
            }
            break;
        case MotionEvent.ACTION_UP:
            onDragEnd();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // Only lifting the pointer that began the gesture ends the drag.
            final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = event.getPointerId(pointerIndex);
            if (pointerId == activePointerId) {
                onDragEnd();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            cancelDrag();
            break;
        }
        // Every event except a drag move also reaches ListView, so normal scrolling and clicks
        // keep working.
        returnValue = super.onTouchEvent(event);
        return returnValue;
    }

    /**
     * This method determines whether the hover overlaps with other list items and swaps them.
     */
    final void checkForSwap() {
        final int deltaY = lastTouchY - downY;
        int deltaYTotal = originalBounds.top + dragOffset + deltaY; // The current top of dragDrawable

        final View belowView = getViewForItemId(belowItemId);
        final View mobileView = getViewForItemId(mobileItemId);
        final View aboveView = getViewForItemId(aboveItemId);

        // Nothing to do unless the hover view has moved past the neighbour below or above.
        final boolean isBelow = (belowView != null) && (deltaYTotal > belowView.getTop());
        final boolean isAbove = (aboveView != null) && (deltaYTotal < aboveView.getTop());

        if (!(isBelow || isAbove)) return;

        final long switchItemId = isBelow ? belowItemId : aboveItemId;
        final View switchView = isBelow ? belowView : aboveView;

        final int position = getPositionForView(mobileView);

        if (switchView == null) {
            updateNeighborIds(mobileItemId);
            return;
        }

        final ReorderAdapter adapter = (ReorderAdapter) getAdapter();
        // The data swaps first; the rows are re-bound when the list next lays out.
        adapter.swap(position, getPositionForView(switchView));
        adapter.notifyDataSetChanged();

        downY = lastTouchY; // Restart measuring the travel distance of the dragged item from here.

        // Taken before relayout and handed to PreDrawListener as the switched row's starting top.
        int switchViewStartTop = switchView.getTop();
        // After relayout the old switch row shows the dragged item, which is floating, so it is
        // hidden. The old mobile row now shows the neighbour, so it is made visible.
        mobileView.setVisibility(View.VISIBLE);
        switchView.setVisibility(View.INVISIBLE);
        // The neighbours change with the swap and must be known before the next move.
        updateNeighborIds(mobileItemId);
        final ViewTreeObserver observer = getViewTreeObserver();
        // Runs after the swapped rows are laid out but before they are drawn.
        observer.addOnPreDrawListener(new PreDrawListener(this, observer, switchItemId, deltaY, switchViewStartTop));
    }
    /**
     * Ends the drag and animates the floating View into the mobile item's place.
     */
    final void onDragEnd() {
        final View mobileView = getViewForItemId(mobileItemId);
        // A deferred drop arrives with dragging false, so either flag starts the drop.
        if (dragging || deferredDrop) {
            dragging = false;
            deferredDrop = false;
            autoScrolling = false;
            activePointerId = noValue;

            // If the user is still scrolling, don't do the drop animation yet.
            if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                deferredDrop = true;
                return;
            }
            // The floating copy settles on the top of the row that now holds the dragged item.
            int destination = mobileView.getTop();
            dragBounds.offsetTo(originalBounds.left, destination);
            // With one end value, the animator starts from the drawable's current bounds and steps
            // to dragBounds through boundsEvaluator.
            final ObjectAnimator bounceAnimator = ObjectAnimator.ofObject(dragDrawable, "bounds", boundsEvaluator, dragBounds);
            bounceAnimator.addUpdateListener(new BoundsUpdateListener(this));
            bounceAnimator.addListener(new DropAnimationListener(this, mobileView));
            bounceAnimator.start();
        } else { cancelDrag(); }
    }
    private void cancelDrag() {
        final View mobileView = getViewForItemId(mobileItemId);

        // Ids are reset and the row shown only if a drag was running; touch state is cleared in
        // every case.
        if (dragging) {
            aboveItemId = mobileItemId = belowItemId = noPosition;
            mobileView.setVisibility(View.VISIBLE);
            dragDrawable = null;
            invalidate();
        }
        dragging = false;
        autoScrolling = false;
        activePointerId = noValue;
    }
    final void handleAutoScroll() {
        final Rect r = dragBounds;
        final int offset = computeVerticalScrollOffset();
        final int height = getHeight();
        final int extent = computeVerticalScrollExtent();
        final int range = computeVerticalScrollRange();
        final int hoverViewTop = r.top;
        final int hoverViewHeight = r.height();

        // Worked example: a 120 px hover view scrolls 20 px plus autoScrollMargin per step.
        final int scrollAmount = hoverViewHeight / 6;
        boolean doAutoScroll = false;
        // Scrolls up only when the hover view reaches the top and content lies above. It scrolls
        // down when the bottom reaches the list's bottom and offset + extent < range, so content
        // remains below.
        if (hoverViewTop <= 0 && offset > 0) {
            doAutoScroll = true;
            smoothScrollBy(-autoScrollMargin - scrollAmount, 0);
        } else if (hoverViewTop + hoverViewHeight >= height && (offset + extent) < range) {
            doAutoScroll = true;
            smoothScrollBy(autoScrollMargin + scrollAmount, 0);
        }
        autoScrolling = doAutoScroll;
    }

    /**************** LISTENERS ****************/

    private AdapterView.OnItemLongClickListener longClickListener = new LongClickListener(this);
    private AbsListView.OnScrollListener scrollListener = new ScrollStateListener(this);

    /**
     * onDragEnd() defers the drop while this is not SCROLL_STATE_IDLE.
     */
    int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * One evaluator is shared by all instances.
     */
    private static final TypeEvaluator boundsEvaluator = new BoundsTypeEvaluator();
}
