package kd.swc.hsbp.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 分录表格列信息：顶层列的列表
 */
public class EntryColumnWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<EntryColumnContainer> containers;

    /**
     * Keeps the given list itself, so columns added to it are part of the wrapper.
     */
    public EntryColumnWrapper(List<EntryColumnContainer> containers) {
        this.containers = containers;
    }

    public List<EntryColumnContainer> getContainers() {
        return containers;
    }
}
