/*
 * Checked exception that wraps a cause and also keeps its own copy of the message and a numeric
 * code, which getMessage and getCode return.
 */
package com.htc.cslib.exceptions;

public class CommandAndControlException extends Exception {
    
    private static final long serialVersionUID = 1L;
    private String _message;
    private int _code;
    
    public CommandAndControlException(String message, int code, Exception hr) {
        super (message, hr);
        _message = message;
        _code = code;
    }
    
    @Override
    public String getMessage() {
        return _message;
    }
    
    public int getCode() {
        return _code;
    }
}
