// Stand-in for the platform's operation-log entry: app, business object, keyword, operation name and description.
package kd.bos.log.api;

import java.io.Serializable;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * Holds one operation-log entry in fields; each setOpName overload sets the operation key and
 * clears the other name form, so a string or bridge name, not both, is kept.
 */
public class OpLogAppInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String bizAppID;
    private String bizObjID;
    private String keyWord;
    private String opKey;
    private String opName;
    private MultiLangEnumBridge opNameBridge;
    private MultiLangEnumBridge opDescBridge;
    private String[] opDescArgs;

    public String getBizAppID() {
        return bizAppID;
    }

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public String getBizObjID() {
        return bizObjID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getOpKey() {
        return opKey;
    }

    public String getOpName() {
        return opName;
    }

    public MultiLangEnumBridge getOpNameBridge() {
        return opNameBridge;
    }

    public MultiLangEnumBridge getOpDescBridge() {
        return opDescBridge;
    }

    public String[] getOpDescArgs() {
        return opDescArgs;
    }

    public void setOpName(String opKey, String opName) {
        this.opKey = opKey;
        this.opName = opName;
        this.opNameBridge = null;
    }

    public void setOpName(String opKey, MultiLangEnumBridge opNameBridge) {
        this.opKey = opKey;
        this.opNameBridge = opNameBridge;
        this.opName = null;
    }

    public void setOpDesc(MultiLangEnumBridge opDescBridge, String... opDescArgs) {
        this.opDescBridge = opDescBridge;
        this.opDescArgs = opDescArgs;
    }
}
