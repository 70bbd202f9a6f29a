/*
 * Tags a picker item with exactly one resource kind, such as scene, wallpaper, live wallpaper,
 * home screen style, theme or default launcher, or with unknown. The constructors are private, so
 * instances come only from the static factories, and each factory call creates a new object.
 * Callers test the kind through the isFor… predicates rather than through object identity, since
 * two results of the same factory are different objects.
 */
package com.htc.home.personalize.picker.widget;

public class PickerResourceType {
    private PickerResourceType() {
        mResourceType = ResourceType.UNKNOWN;
    }

    private PickerResourceType(ResourceType resourceType) {
        mResourceType = resourceType;
    }

    public static PickerResourceType getScene() {
        return new PickerResourceType(ResourceType.SCENE);
    }

    public static PickerResourceType getWallpaper() {
        return new PickerResourceType(ResourceType.WALLPAPER);
    }

    public static PickerResourceType getLiveWallpaper() {
        return new PickerResourceType(ResourceType.LIVE_WALLPAPER);
    }

    public static PickerResourceType getHomeScreenStyle() {
        return new PickerResourceType(ResourceType.HOME_SCREEN_STYLE);
    }

    public static PickerResourceType getTheme() {
        return new PickerResourceType(ResourceType.THEME);
    }

    public static PickerResourceType getDefault() {
        return new PickerResourceType(ResourceType.UNKNOWN);
    }

    public static PickerResourceType getDefaultLauncher() {
        return new PickerResourceType(ResourceType.DEFAULT_LAUNCHER);
    }

    public boolean isForScene() {
        return mResourceType == ResourceType.SCENE;
    }

    public boolean isForWallpaper() {
        return mResourceType == ResourceType.WALLPAPER;
    }

    public boolean isForLiveWallpaper() {
        return mResourceType == ResourceType.LIVE_WALLPAPER;
    }

    public boolean isForHomeScreenStyle() {
        return mResourceType == ResourceType.HOME_SCREEN_STYLE;
    }

    public boolean isForTheme() {
        return mResourceType == ResourceType.THEME;
    }

    public String getTypeName() {
        return mResourceType.toString();
    }

    /**
     * equals on an enum constant behaves the same as ==, so this matches only UNKNOWN, the value
     * getDefault produces.
     */
    public boolean isDefaultResourceType() {
        return this.mResourceType.equals(ResourceType.UNKNOWN);
    }

    public boolean isForDefaultLauncher() {
        return mResourceType == ResourceType.DEFAULT_LAUNCHER;
    }

    /**
     * The enum is private, so code outside this class can observe the kind only through the
     * predicates or through getTypeName. getTypeName returns the constant's name, for example
     * "LIVE_WALLPAPER".
     */
    private enum ResourceType {
        UNKNOWN,
        SCENE,
        WALLPAPER,
        LIVE_WALLPAPER,
        HOME_SCREEN_STYLE,
        THEME,
        DEFAULT_LAUNCHER
    }

    /**
     * This initializer runs before each constructor body, which then overwrites it. The field
     * therefore ends up UNKNOWN only through the no-argument constructor or getDefault.
     */
    private ResourceType mResourceType = ResourceType.UNKNOWN;
}
