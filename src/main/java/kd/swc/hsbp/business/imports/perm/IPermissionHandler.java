/*
 * Declares one method that returns an array of ORM query filters.
 */
package kd.swc.hsbp.business.imports.perm;

import kd.bos.orm.query.QFilter;

/**
 * 权限处理
 */
public interface IPermissionHandler {
    public QFilter[] getPermissionFilter();

}
