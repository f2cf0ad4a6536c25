/*
 * Implements the SDK salary file filter extension point by creating a FilterSalaryFileByBaseRule
 * instance and returning its result for the given task, user and salary file id list unchanged.
 */
package kd.swc.hsbp.business.sdkservice;

import java.util.List;

import kd.sdk.swc.hsbp.business.spi.SWCFilterCalSalaryFile;
import kd.swc.hsbp.business.addperson.filter.FilterSalaryFileByBaseRule;

/*
 * 排除在业务数据中已存在人员档案
 * @see kd.sdk.swc.hsbp.business.spi.SWCFilterCalSalaryFile
 */
public class SWCFilterCalSalaryFileImpl implements SWCFilterCalSalaryFile {

	@Override
	public List<Long> filterSalaryFileBoIdsOnlyInBizData(Long taskId, Long currUserId, List<Long> salaryFileIdList) {
		
		return FilterSalaryFileByBaseRule.createInstance().filterSalaryFileBoIdsOnlyInBizData(taskId, currUserId, salaryFileIdList);
	}

}
