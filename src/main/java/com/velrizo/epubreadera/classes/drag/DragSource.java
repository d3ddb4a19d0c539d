package com.velrizo.epubreadera.classes.drag;

import android.view.View;

/**
 * A class that implements this interface can be the source of a drag and drop operation.
 */
public interface DragSource {
    /**
     * Reports whether a drag may currently begin from this source.
     */
    boolean allowDrag();

    /**
     * This method is called to notify the source about the end of a drag.
     *
     * @param success True when the drop target accepted the contents being dragged.
     */
    void onDropCompleted(View target, boolean success);

    /**
     * Tells the source what {@link DragController} is controlling the drag on it.
     */
    void setDragController(DragController controller);
}
