// Stand-in for the platform's simple (scalar) property interface.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {

    /** The java.sql.Types code of the column that holds the value. */
    int getDbType();
}
