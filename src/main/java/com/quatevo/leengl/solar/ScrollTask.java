/*
 * A Callable wrapper, so slot moves can be handed to an executor together; call setDelta before
 * each run, or the last delta is used again.
 */
package com.quatevo.leengl.solar;

import java.util.concurrent.Callable;

/**
 * Moves one slot of an ItemScroller by the time since the last frame.
 */
class ScrollTask implements Callable<Object> {

    private final ItemScroller scroller;
    private final int slot;
    private long delta;

    ScrollTask(ItemScroller scroller, int slot) {
        this.scroller = scroller;
        this.slot = slot;
    }

    void setDelta(long delta) {
        this.delta = delta;
    }

    @Override
    public Object call() {
        ItemScroller.advanceSlot(scroller, slot, delta);
        // Callable needs a return value; null carries nothing.
        return null;
    }
}
