// Stand-in for the platform's FormOperate: an operation of a form, with its display name.
package kd.bos.form.operate;

import kd.bos.dataentity.entity.LocaleString;

public class FormOperate {
    private final LocaleString operateName;

    public FormOperate(LocaleString operateName) {
        this.operateName = operateName;
    }

    public LocaleString getOperateName() {
        return operateName;
    }
}
