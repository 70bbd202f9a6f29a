package com.htc.cslib.exceptions;

import java.io.Serializable;

/** This is the custom error message that we get from CS. */
public class CustomErrorMessage implements Serializable {

    private static final long serialVersionUID = -176744903745184902L;
    public ErrorCode code;
    public String ErrorString;

    /** Initialize a new instance of the {@link CustomErrorMessage} class with specific values.*/
    public CustomErrorMessage(ErrorCode code, String errorString) {
        this.code = code;
        this.ErrorString = errorString;
    }

    /**
     * Leaves both fields null so they can be filled in later, as MyCSException does.
     */
    public CustomErrorMessage() {
    }


    @Override
    public String toString() {
        // Prints the code's constant name, such as EmailInUse, rather than its number.
        return String.format("ErrorCode=%s, errorString=%s", code.toString(), ErrorString);
    }
}
