package dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView whose items can be dragged to another place while it is in edit mode. A drag starts
 * from the item under the finger when the gesture began; each time the finger reaches another
 * item, the adapter ({@link ReorderableAdapter}) moves the dragged item there. Edit mode lasts
 * until {@link #stopEditMode()}.
 */
public class DynamicGridView extends GridView {
    private boolean editMode;
    private int dragPosition = INVALID_POSITION;
    private boolean moved;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A reorderable adapter also sets the number of columns. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof ReorderableAdapter) {
            setNumColumns(((ReorderableAdapter) adapter).getColumnCount());
        }
    }

    public void startEditMode() {
        editMode = true;
    }

    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
        moved = false;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragPosition = pointToPosition((int) event.getX(), (int) event.getY());
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (editMode && dragPosition != INVALID_POSITION) {
                    int target = pointToPosition((int) event.getX(), (int) event.getY());
                    if (target != INVALID_POSITION && target != dragPosition && canMove(dragPosition, target)) {
                        ((ReorderableAdapter) getAdapter()).reorderItems(dragPosition, target);
                        dragPosition = target;
                        moved = true;
                    }
                    // No scrolling while an item is dragged.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dragged = moved;
                dragPosition = INVALID_POSITION;
                moved = false;
                if (dragged) {
                    // A drag ends without a click on the item it was dropped on.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean canMove(int from, int to) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof ReorderableAdapter)) {
            return false;
        }
        ReorderableAdapter reorderable = (ReorderableAdapter) adapter;
        return reorderable.canReorder(from) && reorderable.canReorder(to);
    }
}
