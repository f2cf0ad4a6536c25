package kd.sdk.swc.hsbp.business.spi;

import java.util.List;

/**
 * 薪酬档案过滤服务
 */
public interface SWCFilterCalSalaryFile {

    /**
     * Of the given salary file ids, those that the payroll task may take only from business data.
     */
    List<Long> filterSalaryFileBoIdsOnlyInBizData(Long taskId, Long currUserId, List<Long> salaryFileIdList);
}
