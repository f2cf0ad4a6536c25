// Stand-in for the platform's form data model: the plain IDataModel of a form, over the DynamicObject it edits.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public class FormDataModel extends AbstractFormDataModel {

    public FormDataModel(DynamicObject dataEntity) {
        super(dataEntity);
    }
}
