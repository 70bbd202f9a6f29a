package com.htc.font.util.helper;

/**
 * The font library's logger: the app's Logger under the name its callers import.
 */
public class Logger extends com.htc.home.personalize.util.Logger {
}
