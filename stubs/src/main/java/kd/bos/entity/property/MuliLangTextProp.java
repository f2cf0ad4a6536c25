// Stand-in for the platform's MuliLangTextProp: a text field with one text per language.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public class MuliLangTextProp extends TextProp {
    private static final long serialVersionUID = 1L;

    public MuliLangTextProp() {
        setPropertyType(LocaleString.class);
        setDefaultValue(new LocaleString());
    }
}
