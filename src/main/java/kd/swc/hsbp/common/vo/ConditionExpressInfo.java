/*
 * One term of a rule's condition expression: an optional left bracket, the name of a condition
 * from the rule's list, an optional right bracket and the word joining it to the next term. For
 * example, "(A or B) and C" is three terms: "(" A "or"; B ")" "and"; and C with no joining word.
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;

/**
 * 规则条件表达式项：左括号、条件名称、右括号及与下一项的逻辑关系（and/or）
 */
public class ConditionExpressInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String leftBracket;

    private String name;

    private String rightBracket;

    /**
     * "and" or "or"; it is left unset on the last term, which has nothing after it.
     */
    private String logical;

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    public String getLogical() {
        return logical;
    }

    public void setLogical(String logical) {
        this.logical = logical;
    }
}
