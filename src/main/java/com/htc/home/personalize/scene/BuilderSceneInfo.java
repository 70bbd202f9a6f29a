/*
 * Describes one builder scene: its id, name, two preview image URLs and an update timestamp. From
 * each URL it derives the base file name that BuilderSceneDownloadReceiver matches downloaded
 * files against.
 */
package com.htc.home.personalize.scene;

import java.io.File;

public class BuilderSceneInfo {
    public String id;
    public String name;
    public String portraitPreviewImageUrl;
    public String landscapePreviewImageUrl;
    public String updatedTimestamp;
    
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("id: " + id);
        result.append(", name: " + name);
        result.append(", portraitPreviewImageUrl: " + portraitPreviewImageUrl);
        result.append(", landscapePreviewImageUrl: " + landscapePreviewImageUrl);
        result.append(", updatedTimestamp: " + updatedTimestamp);
        return result.toString();
    }
    
    /**
     * Returns null for a null URL, the URL unchanged when it has no separator, and otherwise its
     * last segment from baseName.
     */
    public String getBasePortraitPreviewFileName() {
        if (portraitPreviewImageUrl == null) {
            return null;
        }
        if (!portraitPreviewImageUrl.contains(File.separator)) {
            return portraitPreviewImageUrl;
        }
        return baseName(portraitPreviewImageUrl);
    }
    
    public String getBaseLandscapePreviewFileName() {
        if (landscapePreviewImageUrl == null) {
            return null;
        }
        if (!landscapePreviewImageUrl.contains(File.separator)) {
            return landscapePreviewImageUrl;
        }
        
        return baseName(landscapePreviewImageUrl);
    }
    
    private static String baseName(String url) {
        int start = url.lastIndexOf(File.separator);
        int end = url.lastIndexOf(".");
        return end > start ? url.substring(start, end) : url.substring(start);
    }
}
