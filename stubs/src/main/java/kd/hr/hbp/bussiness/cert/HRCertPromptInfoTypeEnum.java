// Stand-in for the HR base layer's licence prompt types.
package kd.hr.hbp.bussiness.cert;

public enum HRCertPromptInfoTypeEnum {
    /** The licence does not allow the use: blocked. */
    FORBIDDEN("forbidden"),
    /** Allowed, with a warning. */
    WARNING("warning"),
    /** The licensed quantity is exceeded. */
    EXCEED("exceed");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
