/*
 * Declares an IAddCalPersonExtService implementation that adds no members of its own.
 */
package kd.swc.hsbp.business.addperson.rulefilte;

import kd.sdk.swc.hsas.business.extpoint.calperson.IAddCalPersonExtService;

public class AnalysisRuleExtService implements IAddCalPersonExtService {
}
