// Stand-in for the platform's base runtime exception: an error code whose message is formatted with the arguments.
package kd.bos.exception;

import java.text.MessageFormat;

/**
 * Formats the error code's message with MessageFormat; a Throwable given as the last argument
 * becomes the cause.
 */
public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
        this.errorCode = errorCode;
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            initCause((Throwable) args[args.length - 1]);
        }
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    private static String format(ErrorCode errorCode, Object... args) {
        String message = errorCode == null ? null : errorCode.getMessage();
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        return MessageFormat.format(message, args);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
