/*
 * Holds an exchange rate together with its quote-type flag as a serializable value object.
 * ExchangeRateHelper builds one from a looked-up rate map, while the no-argument constructor keeps
 * the defaults of FALSE and ONE.
 */
package kd.swc.hsbp.business.exchangerate;

import java.io.Serializable;
import java.math.BigDecimal;

public class ExchangeRateInfo implements Serializable {
    private static final long serialVersionUID = -6164182193308150608L;
    /**
     * 标价方式
     */
    private Boolean quoteType = Boolean.FALSE;
    /**
     * 汇率
     */
    private BigDecimal exchangeRate = BigDecimal.ONE;

    /**
     * Stores the arguments as given, so passing null here replaces the non-null field defaults.
     */
    public ExchangeRateInfo(Boolean quoteType, BigDecimal exchangeRate) {
        this.quoteType = quoteType;
        this.exchangeRate = exchangeRate;
    }

    public ExchangeRateInfo() {
    }

    public Boolean getQuoteType() {
        return this.quoteType;
    }

    public void setQuoteType(Boolean quoteType) {
        this.quoteType = quoteType;
    }

    public BigDecimal getExchangeRate() {
        return this.exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }
}
