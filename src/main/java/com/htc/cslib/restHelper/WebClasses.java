/*
 * Declares a public class in this package that has no members.
 */
package com.htc.cslib.restHelper;

public class WebClasses {


}
