package com.htc.cslib.exceptions;

/**
 * Tells which of the two error response formats MyCSException parsed.
 */
public enum ErrorType {
    
    /**
     * Type came from Sense30
     */
    Sense30,
    /** 
     * Type came from Sense35
     */
    Sense35
}
