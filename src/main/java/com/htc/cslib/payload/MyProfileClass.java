/*
 * Plain holder of device profile strings, each public and null until set.
 */
package com.htc.cslib.payload;

public class MyProfileClass 
{
    public String AndroidAPILevel;
    public String AndroidVersion;
    public String CustomerID;
    public String ModelID;
    public String ROMVersion;
    public String SenseVersion;
}
