/*
 * Checks ExchangeRateHelper.getExchangeRateInfo against two stored USD to CNY daily rows. One is
 * an open-ended 7.1 row from the start of 2024; the other is a 7.2 row for July to September with
 * quotetype true. Each result is read as its quote type and rate, or as null when no row applies.
 */
package kd.swc.hsbp.business.exchangerate.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;

class ExchangeRateHelperTest {

    /**
     * These ids are used directly as currency and rate type values; no currency or rate type
     * records are saved.
     */
    private static final long USD = 1L;
    private static final long CNY = 2L;
    private static final long EUR = 3L;
    private static final long DAILY = 9L;

    @BeforeEach
    void storeRates() throws ParseException {
        EntityStore.clear();
        // A null expiry date keeps the 7.1 row in force on every later date checked.
        storeRate(date("2024-01-01 00:00"), null, false, "7.1");
        storeRate(date("2024-07-01 00:00"), date("2024-09-30 00:00"), true, "7.2");
    }

    private static Date date(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
    }

    private static void storeRate(Date from, Date to, boolean quoteType, String rate) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bd_exrate");
        row.set("sourcecurrency", USD);
        row.set("targetcurrency", CNY);
        row.set("ratetype", DAILY);
        row.set("effectdate", from);
        row.set("expirydate", to);
        row.set("quotetype", quoteType);
        row.set("exchangerate", new BigDecimal(rate));
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    private static String rateOn(long target, String day) throws ParseException {
        ExchangeRateInfo info = ExchangeRateHelper.getExchangeRateInfo(USD, target, DAILY, date(day));
        // stripTrailingZeros makes the text independent of the stored scale, so 7.10 would also
        // read as 7.1.
        return info == null ? null : info.getQuoteType() + " " + info.getExchangeRate().stripTrailingZeros();
    }

    @Test
    void rateInForceOnTheDate() throws ParseException {
        assertEquals("false 7.1", rateOn(CNY, "2024-03-15 10:00"));
        // Both rows are in force: the later one wins, up to and including its expiry day.
        assertEquals("true 7.2", rateOn(CNY, "2024-08-01 10:00"));
        assertEquals("true 7.2", rateOn(CNY, "2024-09-30 18:00"));
        // From the day after expiry, only the open-ended row applies.
        assertEquals("false 7.1", rateOn(CNY, "2024-10-01 00:00"));
    }

    @Test
    void noRateGivesNull() throws ParseException {
        // Before the first effective date no row applies.
        assertNull(rateOn(CNY, "2023-12-31 10:00"));
        // No EUR row exists, and USD to USD gives null rather than a rate of 1.
        assertNull(rateOn(EUR, "2024-03-15 10:00"));
        assertNull(rateOn(USD, "2024-03-15 10:00"));
        assertNull(ExchangeRateHelper.getExchangeRateInfo(USD, CNY, DAILY, null));
    }
}
