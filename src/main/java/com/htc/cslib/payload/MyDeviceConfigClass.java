/*
 * Plain holder classes for a nested device configuration read by Gson: a root object with core,
 * stores and personalize sections, each pairing a config block with a meta block that carries a
 * ttl.
 */
package com.htc.cslib.payload;

import com.google.gson.annotations.SerializedName;

public class MyDeviceConfigClass {

    public static class WDeviceConfig {
        /**
         * Gson reads this field from the JSON key cs-core, because a hyphen cannot appear in a
         * Java field name.
         */
        @SerializedName("cs-core")
        public WCSCore cscore; 
        public WCSStores stores;
        public WCSPersonalize personalize;
    }

    public static class WCSPersonalize {
        public WPersonalizeConfig config;
        public WMeta meta;
    }

    public static class WMeta {
        public long ttl;
    }

    public static class WPersonalizeConfig {
        public String scenesBaseUri;
    }
    

    public static class WCSStores {
        public WMeta meta;
        public WStoreConfig config;
    }

    public static class WStoreConfig {
        public String baseURL;
        public String setupURI;
    }

    public static class WCSCore {
        public WMeta meta;
        public WConfig config;
    }

    public static class WConfig {
        public String CmsUri;
        public String ImcUri;
        public String ServiceUri;
        public String UpUri;
        public String WebCmsUri;
        public String WebServiceUri;
    }
}
