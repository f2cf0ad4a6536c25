// Stand-in for the platform's BindingContext: the data entity a control binds its data from.
package kd.bos.form;

public class BindingContext {
    private final Object dataEntity;

    public BindingContext(Object dataEntity) {
        this.dataEntity = dataEntity;
    }

    public Object getDataEntity() {
        return dataEntity;
    }
}
