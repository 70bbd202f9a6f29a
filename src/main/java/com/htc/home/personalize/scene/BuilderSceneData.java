/*
 * Plain holder for a scene payload: a content flag, a count and an array of SceneContent entries,
 * with a debug string that puts each scene on its own line.
 */
package com.htc.home.personalize.scene;

public class BuilderSceneData {
    public boolean hasContent;
    public int count;
    public SceneContent [] scenes;
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("hasContent: " + hasContent);
        result.append(", count: " + count + "\n");
        // A null array prints only the header line with the flag and count.
        if (scenes != null) {
            for (SceneContent sc : scenes) {
                result.append(sc + "\n");
            }
        }
        
        return result.toString();
    }
    
}
