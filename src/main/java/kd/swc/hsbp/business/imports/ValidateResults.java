/*
 * Records the outcome of validating one field. A new result starts successful with an empty error
 * list and the given error level. Any non-empty message, or any non-empty batch of messages, marks
 * it failed, and failed() does the same without a message. Once failed, nothing here resets it,
 * because setSuccess is private.
 */
package kd.swc.hsbp.business.imports;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 一般用于实体单字段的单次验证结果记录
 *
 */
public class ValidateResults implements Serializable {
	
	private static final long serialVersionUID = 3581699178347426425L;
	
	private boolean isSuccess;
	private List<String> errorList;
	private ErrorLevel level;



	public ValidateResults(ErrorLevel level) {
		super();
		this.level = level;
		this.isSuccess = true;
		this.errorList = Lists.newArrayListWithExpectedSize(10);
	}
	
	public ErrorLevel getLevel() {
		return level;
	}

	public void setLevel(ErrorLevel level) {
		this.level = level;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	private void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public void failed(){
		this.setSuccess(false);
	}

	public List<String> getErrorList() {
		return errorList;
	}
	/**
	 * Replacing the list does not change the success flag.
	 */
	public void setErrorList(List<String> errorList) {
		this.errorList = errorList;
	}

	public void addErrorMsg(String errorMsg){
		// Null or empty messages are ignored and leave the flag unchanged.
		if(SWCStringUtils.isNotEmpty(errorMsg)){
			this.getErrorList().add(errorMsg);
			this.setSuccess(false);
		}
	}
	
	public void addErrorMsgs(Collection<String> errorList){
		// A null or empty collection leaves both the list and the flag unchanged.
		if(null == errorList || errorList.isEmpty())return;
		this.getErrorList().addAll(errorList);
		this.setSuccess(false);
	}
}
