package kd.swc.hsbp.common.util;

/**
 * 布尔表达式解析工具类
 */
public class SWCBooleanPareUtils {

    /**
     * Evaluates an expression made of "true", "false", '&' (and), '|' (or) and brackets, e.g.
     * "(true&false)|true" gives true. Brackets are resolved innermost first; inside a bracket
     * '&' binds tighter than '|'. Spaces are ignored. An empty expression is false.
     */
    public static boolean dealBrackets(String expression) {
        if (expression == null) {
            return false;
        }
        String expr = expression.replace(" ", "");
        if (expr.isEmpty()) {
            return false;
        }
        int close = expr.indexOf(')');
        while (close >= 0) {
            int open = expr.lastIndexOf('(', close);
            if (open < 0) {
                throw new IllegalArgumentException("Unbalanced brackets: " + expression);
            }
            boolean inner = evaluateFlat(expr.substring(open + 1, close), expression);
            expr = expr.substring(0, open) + inner + expr.substring(close + 1);
            close = expr.indexOf(')');
        }
        if (expr.indexOf('(') >= 0) {
            throw new IllegalArgumentException("Unbalanced brackets: " + expression);
        }
        return evaluateFlat(expr, expression);
    }

    private static boolean evaluateFlat(String expr, String whole) {
        boolean result = false;
        for (String orPart : expr.split("\\|", -1)) {
            boolean andResult = true;
            for (String operand : orPart.split("&", -1)) {
                if ("true".equals(operand)) {
                    continue;
                } else if ("false".equals(operand)) {
                    andResult = false;
                } else {
                    throw new IllegalArgumentException("Invalid boolean expression: " + whole);
                }
            }
            result = result || andResult;
        }
        return result;
    }
}
