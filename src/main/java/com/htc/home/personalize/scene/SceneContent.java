/*
 * Package-private holder for one scene's id, name and scene data string; it is the element type of
 * BuilderSceneData.scenes.
 */
package com.htc.home.personalize.scene;

class SceneContent {
    public String id;
    public String name;
    public String sceneData;
    
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("id: " + id);
        result.append(", name: " + name);
        result.append(", sceneData: " + sceneData);
        return result.toString();
    }
}
