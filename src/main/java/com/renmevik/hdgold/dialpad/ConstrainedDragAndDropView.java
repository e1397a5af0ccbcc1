package com.renmevik.hdgold.dialpad;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout whose drag handle can be dragged by touch, kept inside the layout, among its drop
 * targets. Released over a target, the listener hears the target's index in the order added; the
 * handle then goes back to where it started.
 */
public class ConstrainedDragAndDropView extends FrameLayout {

    public interface DropListener {
        void onDrop(int dropTargetId, View dragHandle);
    }

    private final List<View> dropTargets = new ArrayList<>();
    private View dragHandle;
    private DropListener dropListener;
    private boolean dragging;
    private float downX, downY;

    public ConstrainedDragAndDropView(Context context) {
        super(context);
    }

    public ConstrainedDragAndDropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragHandle(View dragHandle) {
        this.dragHandle = dragHandle;
    }

    public void addDropTarget(View target) {
        dropTargets.add(target);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * The view's place in this layout's coordinates, without any translation.
     */
    private Rect rectOf(View view) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(view, rect);
        return rect;
    }

    private boolean onHandle(MotionEvent event) {
        return dragHandle != null && rectOf(dragHandle).contains((int) event.getX(), (int) event.getY());
    }

    /**
     * A touch that starts on the handle is taken from the children, even a clickable handle.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && onHandle(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = onHandle(event);
                downX = event.getX();
                downY = event.getY();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    Rect handle = rectOf(dragHandle);
                    dragHandle.setTranslationX(Math.max(-handle.left, Math.min(getWidth() - handle.right, event.getX() - downX)));
                    dragHandle.setTranslationY(Math.max(-handle.top, Math.min(getHeight() - handle.bottom, event.getY() - downY)));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                dragHandle.setTranslationX(0);
                dragHandle.setTranslationY(0);
                if (event.getActionMasked() == MotionEvent.ACTION_UP && dropListener != null) {
                    for (int i = 0; i < dropTargets.size(); i++) {
                        if (rectOf(dropTargets.get(i)).contains((int) event.getX(), (int) event.getY())) {
                            dropListener.onDrop(i, dragHandle);
                            break;
                        }
                    }
                }
                return true;
            default:
                return dragging;
        }
    }
}
