// Stand-in for the platform's DateEdit: the edit control of a date field, with its display mask.
package kd.bos.form.field;

public class DateEdit extends FieldEdit {
    private String mask;

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }
}
