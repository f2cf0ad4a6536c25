/*
 * Empty deprecated class with no members.
 */
package kd.swc.hsbp.business.cloudcolla;

@Deprecated
public class StandardCloudCollaTaskHelper {

}
