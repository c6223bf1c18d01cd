/*
 * A list of update tasks; removeTaskFor drops every task aimed at that exact object instance.
 */
package com.quatevo.leengl.solar.tasks;

import com.quatevo.leengl.wallpaper.SceneObject;

import java.util.ArrayList;

public class TaskList extends ArrayList<UpdateTask> {

    public void removeTaskFor(SceneObject object) {
        removeIf(task -> task.target == object);
    }
}
