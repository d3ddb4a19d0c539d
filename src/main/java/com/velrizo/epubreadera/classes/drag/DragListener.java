package com.velrizo.epubreadera.classes.drag;

/**
 * Notified when a drag starts and ends; onDragStart carries the source, payload and behavior.
 */
public interface DragListener {

    /**
     * Called when a drag begins.
     *
     * @param source     The source of the drag.
     * @param info       A data object that accompanies the drag.
     * @param dragAction The behavior of the drag.
     */
    void onDragStart(DragSource source, Object info, DragController.DragBehavior dragAction);

    /**
     * Called when a drag ends.
     */
    void onDragEnd();


}
