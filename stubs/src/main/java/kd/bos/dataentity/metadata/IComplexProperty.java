// Stand-in for the platform's complex (reference to one row of another type) property interface.
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {

    IDataEntityType getComplexType();
}
