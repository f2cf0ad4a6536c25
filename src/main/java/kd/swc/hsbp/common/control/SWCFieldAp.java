package kd.swc.hsbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.FieldAp;

/**
 * 薪酬字段外观：以构建器创建字段外观，标识与键均取字段标识
 */
public class SWCFieldAp {

    private SWCFieldAp() {
    }

    /**
     * Builds a FieldAp whose id and key are the field number, e.g.
     * {@code new SWCFieldAp.Builder("amount").setName("Amount").setFireUpdEvt(true).build()}.
     */
    public static class Builder {

        private final String key;

        private String name;

        private boolean fireUpdEvt;

        public Builder(String key) {
            this.key = key;
        }

        /** The caption, in the current language. */
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /** Whether changing the field fires the update event. */
        public Builder setFireUpdEvt(boolean fireUpdEvt) {
            this.fireUpdEvt = fireUpdEvt;
            return this;
        }

        public FieldAp build() {
            FieldAp fieldAp = new FieldAp();
            fieldAp.setId(key);
            fieldAp.setKey(key);
            if (name != null) {
                fieldAp.setName(new LocaleString(name));
            }
            fieldAp.setFireUpdEvt(fireUpdEvt);
            return fieldAp;
        }
    }
}
