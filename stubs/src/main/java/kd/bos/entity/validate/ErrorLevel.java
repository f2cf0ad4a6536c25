// Stand-in for the platform's ErrorLevel: how severe a validation result is.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error
}
