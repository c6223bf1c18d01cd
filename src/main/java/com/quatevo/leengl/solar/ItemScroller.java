package com.quatevo.leengl.solar;

import android.os.SystemClock;

import com.quatevo.leengl.util.RandomUtil;
import com.quatevo.leengl.math.ScrollItem;
import com.quatevo.leengl.wallpaper.SceneBase;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Moves a fixed number of slots across a horizontal track from one edge to the other, each slot at
 * its own randomised rate. Instances are registered per scene by hashCode and then by name, so two
 * scenes with equal hash codes share one table.
 */
public class ItemScroller {

    // All scroller instances, indexed by their owner scene (via hashCode) and then by name
    private static Hashtable<Integer, Hashtable<String, ItemScroller>> scenes = new Hashtable<>();

    private ScrollItem[] slots;
    private float[] slotSpeeds;
    int focusIndex;
    float start;
    float length;
    float end;
    float edgeMargin;
    private float baseLength;
    private float baseStart;
    private float minY;
    private float maxY;
    private int slotCount = 0;
    private float speed = 0.003f;
    private long currentTime = 0;
    private long lastTime = 0;
    private float scale = 1;
    private float targetScale;
    private float scaleRate = 0.001f;
    private boolean scaling = false;
    private Hashtable<Integer, ScrollTask> tasks = new Hashtable<>();
    private ExecutorService executor = Executors.newCachedThreadPool();

    // Returns a scroller item for the given scene and name
    public static ScrollItem getItem(String name, SceneBase scene, int index) {
        // When no scroller is registered under this name, callers get ScrollItem.empty() rather
        // than null.
        ItemScroller group = find(name, scene);

        ScrollItem item;
        if (group == null) {
            item = ScrollItem.empty();
        } else {
            item = group.obtainItem(index);
        }

        return item;
    }

    public static ItemScroller find(String name, SceneBase scene) {
        Hashtable<String, ItemScroller> sceneGroups = scenes.get(scene.hashCode());
        if (sceneGroups == null) return null;
        return sceneGroups.get(name);
    }

    /**
     * Registering a name that already exists in this scene replaces the earlier scroller in the
     * table.
     */
    public static ItemScroller create(String name, SceneBase scene, int slotCount, float length, float start, float minY, float maxY, float speed) {
        // Make sure a container for this scene's groups exists
        if (!scenes.containsKey(scene.hashCode())) {
            scenes.put(scene.hashCode(), new Hashtable<>());
        }

        ItemScroller scroller = new ItemScroller();
        scroller.slotCount = slotCount;

        scroller.length = length;
        scroller.start = start;
        // The base values are kept so that scaling always multiplies the original track and never
        // compounds on an already scaled one.
        scroller.baseLength = scroller.length;
        scroller.baseStart = scroller.start;
        scroller.end = scroller.start + length;

        scroller.minY = minY;
        scroller.maxY = maxY;

        // A lastTime of 0 tells update() that this is the first call, which places the first item
        // instead of advancing.
        scroller.lastTime = 0;

        scroller.speed = speed;

        scroller.slots = new ScrollItem[slotCount];
        scroller.slotSpeeds = new float[slotCount];

        // Register the scroller so it can be discovered by name
        Hashtable<String, ItemScroller> sceneGroups = scenes.get(scene.hashCode());
        sceneGroups.put(name, scroller);

        return scroller;
    }

    // Moves one slot along the track; spawns the next slot once the focused one has travelled far enough
    // and wraps slots that leave the track around to the opposite edge
    static void advanceSlot(ItemScroller scroller, int index, long delta) {
        ScrollItem item = scroller.slotAt(index);
        if (item != null) {
            float speed = scroller.speedAt(index);
            float x = item.x;
            // Displacement is speed * delta * intensity * direction. For example, speed 0.003, a
            // 16 ms delta, intensity 1 and direction +1 move the item 0.048 to the right.
            item.x = speed * delta * CycleTimer.getIntensity() * CycleTimer.getDirection() + x;
            // Only the most recently placed slot spawns the next one. Once it has moved edgeMargin
            // away from the entry edge, the next free slot is filled, which spaces the slots
            // evenly. When every slot is full, focusIndex is -1 and no slot matches.
            if (index == scroller.focusIndex) {
                if (CycleTimer.getDirection() > 0 && item.x >= scroller.start + scroller.edgeMargin) {
                    scroller.placeItem(-1, scroller.start, 0.0f);
                }
                if (CycleTimer.getDirection() < 0 && item.x <= scroller.end - scroller.edgeMargin) {
                    scroller.placeItem(-1, scroller.end, 0.0f);
                }
            }
            if (item.x >= scroller.end) {
                float overshoot = item.x - scroller.end;
                // Keeps the part of the overshoot beyond whole track lengths so the item does not
                // lose distance when it wraps. With length 10 and an overshoot of 13, the fraction
                // is 0.3 and the item is placed at start + 3.
                float fraction = overshoot / scroller.length - (float) Math.floor(overshoot / scroller.length);
                scroller.placeItem(index, scroller.start, fraction * scroller.length);
            } else if (item.x <= scroller.start) {
                float overshoot = scroller.start - item.x;
                float fraction = overshoot / scroller.length - (float) Math.floor(overshoot / scroller.length);
                // This is the mirror case for leftward motion: the item is placed at end minus the
                // overshoot remainder.
                scroller.placeItem(index, scroller.end, fraction * -scroller.length);
            }
        }
    }

    /**
     * Releases every scroller of the scene and empties its table. The scene's entry itself stays
     * in the registry.
     */
    public static void releaseAll(SceneBase scene) {
        Hashtable<String, ItemScroller> sceneGroups = scenes.get(scene.hashCode());
        if (sceneGroups != null) {
            for (Enumeration<ItemScroller> e = sceneGroups.elements(); e.hasMoreElements(); ) {
                ItemScroller next = e.nextElement();
                next.release();
            }
            sceneGroups.clear();
        }
    }

    final ScrollItem slotAt(int index) {
        synchronized (slots) {
            return slots[index];
        }
    }

    public static void update(String name, SceneBase scene) {
        ItemScroller scroller = find(name, scene);
        if (scroller == null) return;

        scroller.currentTime = SystemClock.uptimeMillis();

        // The first call only records the time and places the first item, so movement starts from
        // the second call.
        if (scroller.lastTime != 0) {
            // Advance the scale transition, if one is in progress
            if (scroller.scaling) {
                // Scale moves linearly by scaleRate per elapsed millisecond. At 0.001, one second
                // changes the scale by 1.0.
                scroller.scale += (scroller.currentTime - scroller.lastTime) * scroller.scaleRate;

                // Once the target is reached or passed, the scale is clamped to the target so it
                // cannot overshoot.
                boolean reachedTarget = (scroller.scaleRate > 0 && scroller.scale >= scroller.targetScale) ||
                        (scroller.scaleRate < 0 && scroller.scale <= scroller.targetScale);

                if (reachedTarget) {
                    scroller.scale = scroller.targetScale;
                    scroller.scaling = false;
                }

                scroller.length = scroller.baseLength * scroller.scale;
                // Start is scaled as well, so the track scales about the origin and not about its
                // own start.
                scroller.start = scroller.baseStart * scroller.scale;
                scroller.end = scroller.start + scroller.length;
            }

            long delta = scroller.currentTime - scroller.lastTime;

            // Every task gets the same delta before the batch runs.
            for (Enumeration<ScrollTask> e = scroller.tasks.elements(); e.hasMoreElements(); ) {
                ScrollTask next = e.nextElement();
                next.setDelta(delta);
            }

            try {
                // invokeAll blocks until every slot task has finished. It runs a copy of the
                // tasks, as a task that spawns the next slot adds to the table. If it is
                // interrupted, lastTime is still advanced below.
                scroller.executor.invokeAll(new ArrayList<>(scroller.tasks.values()));
            } catch (InterruptedException ignored) {
            }
            scroller.lastTime = scroller.currentTime;
        } else {
            scroller.lastTime = scroller.currentTime;

            // Place the first item at the edge the scroll starts from
            scroller.placeItem(-1, CycleTimer.getDirection() > 0 ? scroller.start : scroller.end, 0);
        }
    }

    private boolean allSlotsFilled() {
        synchronized (slots) {
            for (int i = 0; i < slotCount; i++) {
                if (slots[i] == null) {
                    return false;
                }
            }
        }
        return true;
    }

    final float speedAt(int index) {
        synchronized (slots) {
            return slotSpeeds[index];
        }
    }

    /**
     * An empty slot yields a new, unstored item at the entry edge, centred vertically between minY
     * and maxY.
     */
    public ScrollItem obtainItem(int index) {
        synchronized (slots) {
            if (slots[index] == null) {
                return new ScrollItem(CycleTimer.getDirection() > 0 ? start : end, (minY + maxY) / 2);
            }

            return slots[index];
        }
    }

    // Clean up resources held by this scroller instance.
    public void release() {
        executor.shutdown();
        executor = null;
        tasks.clear();
        tasks = null;
        slots = null;
        slotSpeeds = null;
    }

    /**
     * A userIndex of -1 fills the first empty slot and makes it the focus. Any other index
     * replaces that slot. The new x is start + diff.
     */
    public void placeItem(int userIndex, final float start, final float diff) {
        float targetY = RandomUtil.range(minY, maxY);

        // add some randomness to the speed to change things up a bit
        final float speedJitter = RandomUtil.range(-speed / 3.0f, speed / 1.5f);
        if (userIndex == -1) {
            if (allSlotsFilled()) {
                // With every slot occupied, clearing the focus stops advanceSlot from spawning
                // further items.
                this.focusIndex = -1;
                return;
            }

            // Subdivide the track to position slots evenly along its length
            edgeMargin = length / slotCount;

            synchronized (slots) {
                for (int i = 0; i < slotCount; i++) {
                    if (slots[i] == null) {
                        slots[i] = new ScrollItem(start + diff, targetY);
                        slotSpeeds[i] = speed + speedJitter;
                        focusIndex = i;
                        // Each slot gets its task once, when it is first filled.
                        tasks.put(i, new ScrollTask(this, i));
                        return;
                    }
                }
            }
        } else {
            synchronized (slots) {
                slots[userIndex] = new ScrollItem(start + diff, targetY);
                slotSpeeds[userIndex] = speed + speedJitter;

                // A slot that wraps reuses its existing task.
                if (!tasks.containsKey(userIndex)) {
                    tasks.put(userIndex, new ScrollTask(this, userIndex));
                }
            }
        }
    }
}
