package com.htc.cslib.exceptions;

import android.util.Log;

import org.json.JSONObject;

/** Represents an exception on the cloud service. */
public class MyCSException extends Exception {

    private static final String TAG = "MyCSException";

    private static final long serialVersionUID = 1L;
    private CustomErrorMessage _cem;

    // setup the things that we need to keep track of
    private String _errorStream;
    private int _httpStatusCode;
    
    /**
     * These three fields belong to each instance, so a parse sets only the values that this
     * instance reports.
     */
    private int code = 0;
    private String message = null;
    private ErrorType _errType;

    @Override
    public String getMessage() {

        if (_cem != null) {
            // For example: httpStatusCode=400, ErrorCode=EmailInUse, errorString=..., message=...
            return String.format("httpStatusCode=%d, %s, message=%s", _httpStatusCode, _cem.toString(), super.getMessage());
        } else {
            // Used when the body was null, was not valid JSON, or was in the Sense 3.5 format.
            return String.format("httpStatusCode=%d, errorStream=%s, message=%s", _httpStatusCode, _errorStream, super.getMessage());
        }
    }

    /** Construct an exception provide the message as to why it was thrown.
    @param message The exception's message
    @param inner If the exception was thrown in a catch block, the original exception */
    public MyCSException(String message, Exception inner) {
        super(message, inner);

        _errorStream = message;
        _httpStatusCode = 0;
        _cem = new CustomErrorMessage();
        _cem.ErrorString = message;
        _cem.code = ErrorCode.GeneralError;
        // Sets this instance's error type.
        _errType = ErrorType.Sense30;
    }

    /** Construct an exception provide the message as to why it was thrown and an HTTP Status Code that we got from the server.
    @param message The exception's message
    @param inner If the exception was thrown in a catch block, the original exception
    @param httpStatusCode The Status Code that we got from the HTTP Response */
    public MyCSException(String message, Exception inner, int httpStatusCode) {
        super(message, inner);

        _errorStream = message;
        _httpStatusCode = httpStatusCode;
        _cem = new CustomErrorMessage();
        _cem.ErrorString = message;
        _cem.code = ErrorCode.GeneralError;
        _errType = ErrorType.Sense30;
    }

    /** Construct an exception provide the message as to why it was thrown, an HTTP Status Code that we got from the server, and the JSON body of the error response we have.
    @param message The exception's message
    @param inner If the exception was thrown in a catch block, the original exception
    @param errorStream The JSON body of the error response we have
    @param httpStatusCode The Status Code that we got from the HTTP Response */
    public MyCSException(String message, Exception inner, String errorStream, int httpStatusCode) {
        super(message, inner);

        _errorStream = errorStream;
        _httpStatusCode = httpStatusCode;
        // Must be set before deserializing, because a Sense 3.5 body switches the type to Sense35
        // during the parse.
        _errType = ErrorType.Sense30;

        // May return null, and then getMessage falls back to printing the raw error stream.
        _cem = deserializeCustomErrorMessage(errorStream, httpStatusCode);
    }

    /** Gets the JSON body of the error response we have. */
    public String getErrorStream() {
        return _errorStream;
    }

    /** Gets the custom error message that describes this exception. */
    public CustomErrorMessage getCustomErrorMessage() {
        return _cem;
    }

    public ErrorCode getCustomErrorCode() {
        return _cem == null ? null : _cem.code;
    }

    public String getCustomErrorString() {
        return _cem == null ? null : _cem.ErrorString;
    }
    public int getCustomCode() {
		// Only a Sense 3.5 body sets this. Until one is parsed it stays 0.
		return code;
	}

	public String getCustomMessage() {
		return message;
	}

	public ErrorType getErrorType() {
        return _errType;
    }


    /**
     * Returns null for a null body, for invalid JSON, or for a Sense 3.5 body. A non-null result
     * always carries both a code and a string.
     */
    private CustomErrorMessage deserializeCustomErrorMessage(String jsonString, int httpStatusCode) {
        CustomErrorMessage myCem = null;

        try {

            if (jsonString == null) {
                return myCem;
            }

            JSONObject obj = new JSONObject(jsonString);
            myCem = new CustomErrorMessage();
            try {
            	// Maps the service number through its declaration position. A body like
            	// {"Code":4,"ErrorString":"x"} yields EmailInUse.
            	myCem.code = ErrorCode.lookup(obj.getInt("Code"));
            	myCem.ErrorString = obj.getString("ErrorString");
            	Log.d("cslib", "MyCSException cem.code = "+myCem.code);
            	Log.d("cslib", "MyCSException cem.ErrorString = "+myCem.ErrorString);
            }
            catch (Exception e) {
            	// Fall back to the Sense 3.5 error format
            	code = obj.getInt("code"); 
            	// If either lowercase key is also missing, this throws into the outer catch and
            	// the method returns null.
            	message = obj.getString("message");
            	_errType = ErrorType.Sense35;
            	Log.d("cslib", "MyCSException code = "+code);
            	Log.d("cslib", "MyCSException message = "+message);
            }
            // Only true after the fallback branch, because the first branch either sets both
            // fields or throws.
            if (myCem.code == null || myCem.ErrorString == null) {
                return null;
            }
        } catch (Exception jse) {
            // Failed to convert error response message
            jse.printStackTrace();
            return null;
        }

        return myCem;
    }

    /** Gets the http status code that was attached to the exception */ 
    public int getHttpStatusCode() {
        return _httpStatusCode;
    }

}
