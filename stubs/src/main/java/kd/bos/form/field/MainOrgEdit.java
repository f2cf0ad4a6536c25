// Stand-in for the platform's MainOrgEdit: the F7 edit control of a main-organisation field.
package kd.bos.form.field;

public class MainOrgEdit extends BasedataEdit {
}
