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
    
    public String getBasePortraitPreviewFileName() {
        if (portraitPreviewImageUrl == null) {
            return null;
        }
        if (!portraitPreviewImageUrl.contains(File.separator)) {
            return portraitPreviewImageUrl;
        }
        return portraitPreviewImageUrl.substring(portraitPreviewImageUrl.lastIndexOf(File.separator), portraitPreviewImageUrl.lastIndexOf("."));
    }
    
    public String getBaseLandscapePreviewFileName() {
        if (landscapePreviewImageUrl == null) {
            return null;
        }
        if (!landscapePreviewImageUrl.contains(File.separator)) {
            return landscapePreviewImageUrl;
        }
        
        return landscapePreviewImageUrl.substring(landscapePreviewImageUrl.lastIndexOf(File.separator), landscapePreviewImageUrl.lastIndexOf("."));
    }
}
