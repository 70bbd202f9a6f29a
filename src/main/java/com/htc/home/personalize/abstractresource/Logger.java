package com.htc.home.personalize.abstractresource;

/**
 * The resource classes' logger: the app's Logger under the name their callers import.
 */
public class Logger extends com.htc.home.personalize.util.Logger {
}
