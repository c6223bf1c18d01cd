/*
 * Wraps a scene object's update as a Callable so a batch can run on an executor; time and the
 * change flag are set before each run and kept between runs.
 */
package com.quatevo.leengl.solar.tasks;

import com.quatevo.leengl.wallpaper.SceneObject;

import java.util.concurrent.Callable;

/**
 * Updates one scene object for a frame; the scene runs all of them together.
 */
public class UpdateTask implements Callable<Object> {

    /**
     * TaskList.removeTaskFor compares this by identity.
     */
    final SceneObject target;
    private boolean allowChanges;
    private long time;

    public UpdateTask(SceneObject target) {
        this.target = target;
    }

    public void setAllowChanges(boolean allowChanges) {
        this.allowChanges = allowChanges;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public Object call() {
        target.update(time, allowChanges);
        return null;
    }
}
