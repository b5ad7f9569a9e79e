/*
 * A callback through which a container hands each tapped tile to its owner.
 */
package com.elvetra.libs.practice;

/**
 * Receives the tiles tapped in a DragableContainer.
 */
public interface PracticeListener {
    void enqueueItem(ListeningItem item);
}
