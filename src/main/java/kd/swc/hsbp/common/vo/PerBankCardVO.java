/*
 * A person's bank card, carried together with an error message from checking it. It is a plain
 * bean whose fields all start null.
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;

/**
 * 人员银行卡：主键、人员、银行账号与校验错误信息
 */
public class PerBankCardVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long personId;

    private String bankCardNum;

    /**
     * Null until a check sets it.
     */
    private String errorMsg;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getBankCardNum() {
        return bankCardNum;
    }

    public void setBankCardNum(String bankCardNum) {
        this.bankCardNum = bankCardNum;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
