/*
 * Wraps a list of summary lines in one serializable object; the list is null until set.
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 摘要列表
 */
public class SummaryObjectList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<SummaryObject> summaryList;

    public List<SummaryObject> getSummaryList() {
        return summaryList;
    }

    public void setSummaryList(List<SummaryObject> summaryList) {
        this.summaryList = summaryList;
    }
}
