package com.htc.cslib.exceptions;

/** This is the list of error codes that we receive from the CS. */
public enum ErrorCode {
    /**
    The generic value used for all errors.
    */
    GeneralError(0),

    /**
    This specific code indicates that a request to update or create an account has failed validation because the password did not meet all the requirements.
    */
    BadPassword(1),

    /**
    This specific code indicates that a request to create an account has been made with an invalid email address.
    */
    BadEmail(2),

    /**
    This specific code indicates that a request to create an account has been made without a recognizable captcha response.
    */
    BadCaptcha(3),

    /**
    This specific code indicates that a request to create an account has been made for an account that already exists.
    */
    EmailInUse(4),

    /**
    This specific code indicates that a request to create an organization has failed to validate because there is already an organization with the same name.
    */
    DuplicateName(5),

    /**
    This specific code indicates that a request to create an organization has failed to validate because there is already an organization with the same vanity url.
    */
    DuplicateUrl(6),

    /**
    This specific code indicates that a request to create an organization has failed to validate because it contains an invalid vanity url.
    */
    InvalidUrl(7),

    /**
    This specific code indicates that a request to create an organization has failed to validate because it contains an invalid character or is too short.
    */
    InvalidName(8),

    /**
    This specific code indicates that some parameter in the request was invalid.
    */
    InvalidArgument(9),

    /**
    This specific code indicates that one of the parameters in the request was out of the allowed range of values.
    */
    InvalidEnumValue(10),

    /**
    This specific code indicates that the operation failed because the credentials were invalid. 
    */
    InvalidCredentials(11),

    /**
    This code indicates that a request was made out of sequence. 
    This error can occur for example when calling an operation that must only be called prior to creating an account for a user.
    The error message associated with this error code should describe the nature of the failure.
    */
    OutOfSequence(12),

    /**
    This code indicates that the user tries to use a phone number that is already in use for another acoount. E.g., when verifying the handset of an account, the phone number is already verified for another account.
    */
    PhoneNumberInUse(13),

    /**
    This code indicates that the file is too large to process.
    */
    FileTooLarge(14),

    /**
    This code indicates that a validation code provided in a request is incorrect and cannot be used to validate an account.
    */
    InvalidValidation(15),

    /**
    This code indicates that the maximum number of account create requests has been exceeded.
    There is a maximum number of unverified account create requests for a particular email/username.
    */
    MaxCreateAccoutRequestsExceeded(16),

    /**
    This code indicates that the given FRID could not be associated with a valid account.
    */
    MissingDevice(17),

    /**
    This code indicates that the email address associated with the request has not verified. This occurs when a password reset is requested.
    */
    EmailNotVerified(18),

    /**
    This code indicates that the handset is not a verified mechanism for resetting the password. This occurs when a password reset is requested using the handset as a redundant contact mechanism.
    */
    HandsetNotVerified(19),

    /**
    This code indicates that the credentials used to make a request were not for the specified userId. This most commonly occurs with HtmlAuth when making a request for a user but providing credentials for another user.
    */
    AccountNotAvailable(20),

    /**
    This code indicates that the account is temporarily locked. This occurs when too many incorrect passwords have been tried in an attempt to getting into the account.
    */
    AccountLoginLockedOut(21),

    /**
    This code indicates that the password reset operation has been attempted too many times in an attempt to guess the lost password.
    */
    AccountLostPasswordLockedOut(22),

    /**
    This code indicates that the given token has expired and thus is no longer usable.
    */
    TokenExpired(23),

    /**
    This code indicates that the user id, expired code combination did not match up to anything that we had in our system.
    */
    InvalidCaller(24),

    /**
    This code indicates that the ticket referenced by the caller is expired.
    */
    TicketExpired(25),

    /**
    This code tells the client that the data center they wanted is not available
    */
    WrongDataCenter(26),

    /**
    This code tells the client that their accoutn is suspended and this operation is not available.
    */
    AccountSuspended(27),

    /**
    This code tell sthe client the the mail server is offline.
    */
    UnableToSendEmail(28),

    /**
    This code tells the client that the SMS service is currently not available.
    */
    UnableToSendSMS(29),

    /**
    This code tells the client that the IMC mechanism to the handset isn't available.
    */
    UnableToIMCWithPhone(30),

    /**
    This is a generic system error that indicates the service being requested is not available.
    */
    ServiceNotAvailableException(31),

    /**
    This code indicates that the device id is a virtual device id.
    */
    InvalidVirtualDevice(32),

    /**
    This code indicates that a requested file could not be found.
    */
    FileNotFound(33),

    /**
    This code indicates that a transaction could not be committed
    */
    SerializationFailure(34),

    /**
    This code indicates that an operation was passed a higher sequence number than expected.
    */
    SequenceFault(35),

    /**
    This code indicates that a referential integrity problem was found, eg an ID in one table pointing to another object that does not exist.
    */
    ReferentialIntegrity(36),

    /**
    This code indicates that the data provided was not in a format that could be processed.
    */
    BadDataFormat(37),

    /**
    This code indicates that a data field was submitted with too much or not enough data.
    */
    TooMuchDataInField(38),

    /**
    This code indicates that a required data field is empty or missing.
    */
    MissingRequiredField(39),

    /**
    This code indicates that a request to update or delete a document was received without providing the document id.
    */
    MissingRecordId(40),

    /**
    This code indicates that a document that was being posted was missing an inner timestamp value, or one was provided that was not parsable.
    */
    MissingOrInvalidTimestamp(41),

    /**
    This code indicates that an operation exceeded a limit on the number of items stored.
    */
    StorageLimitExceeded(42),

    /**
    This code indicates that the object specified was not found.
    */
    ObjectNotFound(43),

    /**
    This code indicates that an account operation was blocked because the account is already verified.
    */
    AccountIsAlreadyVerified(44),

    /**
    This code specifies that an invalid timestamp was specified
    */
    InvalidTimestamp(45),

    /**
    This code specifies that a timestamp was required, but not specified.
    */
    MissingTimestamp(46),

    /**
    This code indicates that an item that is expected to be unique already exists.
    */
    DuplicateItem(47),

    /**
    This code indicates that the operation being performed was an invalid operation on the object.
    */
    InvalidOperation(49),

    /** This code indicates that an attempt was made to modify a document flagged as default by the system. */
    DefaultObjectModification(49),

    /** This code indicates that the requested operation ( and/or operation arguments ) is not supported by the backend service */
    IncompatibleClientVersion(50);

    /** Initialize a new instance of the {@link ErrorCode} class with specific values.
    @param ord The numeric code of this error.*/
    private ErrorCode(int ord) {
        // The number passed here is kept in a separate field from Enum.ordinal(). It does not take
        // part in lookup, which goes by position.
        this.ordinal = ord;
    }

    /** The numeric code of this error. */
    private final int ordinal;

    /** Looks up an error code by its position in the declaration order. */
    public static ErrorCode lookup(int ord) {
        // The index is the constant's position in declaration order, not the number given in its
        // constructor. Positions run from 0 to 50, so for example lookup(4) returns EmailInUse. A
        // negative index or one above 50 throws ArrayIndexOutOfBoundsException. Inserting,
        // removing or reordering constants changes which constant a service code maps to.
        // MyCSException feeds the service's "Code" value straight into this method.
        return ErrorCode.class.getEnumConstants()[ord];
    }
}
