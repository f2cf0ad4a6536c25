/*
 * Keeps the three arguments of a ResManager.loadKDString call. The text is looked up each time
 * loadKDString runs, in the language current at that moment, not once at construction.
 */
package kd.swc.hsbp.common.entity;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

/**
 * 多语言文本参数：默认文本、资源标识与所属工程，按需加载为当前语言的文本
 */
public class SWCI18NParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;

    private String resourceId;

    private String projectName;

    public SWCI18NParam(String text, String resourceId, String projectName) {
        this.text = text;
        this.resourceId = resourceId;
        this.projectName = projectName;
    }

    /**
     * The text in the current language.
     */
    public String loadKDString() {
        return ResManager.loadKDString(text, resourceId, projectName);
    }
}
