/*
 * findByName skips null slots and returns the first object whose getName equals name, or null;
 * isLoaded counts any element, null included.
 */
package com.quatevo.leengl.wallpaper;

import java.util.ArrayList;

public class SceneObjectList extends ArrayList<SceneObject> {

    public SceneObject findByName(String name) {
        for (SceneObject object : this) {
            if (object != null && object.getName().equals(name)) {
                return object;
            }
        }
        return null;
    }

    /** Whether there is a scene to draw. */
    public boolean isLoaded() {
        return !isEmpty();
    }

    /** Loads every sprite's textures again. */
    public void reloadResources() {
        for (SceneObject object : this) {
            if (object != null) {
                // Each object reloads only the textures it still names.
                object.reloadTextures();
            }
        }
    }
}
