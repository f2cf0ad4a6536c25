// Stand-in for the platform's field handle: the field flags (import, export, ...) of a property.
package kd.bos.entity.property;

public interface IFieldHandle {

    int getFeatures();

    void setFeatures(int features);

    boolean isMustInput();
}
