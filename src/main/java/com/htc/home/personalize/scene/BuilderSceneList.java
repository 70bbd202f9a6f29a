/*
 * Holder for a list of BuilderSceneInfo entries with a content flag and a count; toString prints
 * the flag and count, then one line per entry, and skips the entries when the array is null.
 */
package com.htc.home.personalize.scene;

public class BuilderSceneList {
    public boolean hasContent;
    public int count;
    public BuilderSceneInfo [] scenes;
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("hasContent: " + hasContent);
        result.append(", count: " + count + "\n");
        if (scenes != null) {
            for (BuilderSceneInfo sc : scenes) {
                result.append(sc + "\n");
            }
        }
        
        return result.toString();
    }
    
    
}
