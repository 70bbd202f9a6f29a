/*
 * Holds intent action strings used by widget code in this package; the private constructor keeps
 * the class from being instantiated.
 */
package com.htc.home.personalize.fusionwidget;

public final class Constants {

    private Constants() {
        // disable creating an instance
    }

    /* package */static final class IntentAction {
        /* package */static final String UPDATE_WIDGET = "com.htc.android.rosie.host_app.intent.action.UPDATE_WIDGET";
        /* package */static final String WIDGET_DISCOVERED = "com.htc.android.rosie.host_app.intent.action.WIDGET_DISCOVERD";
    }

}
