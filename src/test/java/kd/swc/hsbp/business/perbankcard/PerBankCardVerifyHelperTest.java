/*
 * Runs PerBankCardVerifyHelper's save and change checks over bank card value objects and reads the
 * message each check writes onto a card. A card that passes keeps a null message. New numbers are
 * compared against cards stored in hrpi_perbankcard and against each other, within one person.
 */
package kd.swc.hsbp.business.perbankcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.common.vo.PerBankCardVO;

class PerBankCardVerifyHelperTest {

    /**
     * Message for a number that is already in use.
     */
    private static final String EXISTS = "银行账号已存在。";

    private long cardA;
    private long cardB;

    @BeforeEach
    void storeCards() {
        EntityStore.clear();
        // Both stored cards belong to person 7; cardA is live and cardB is marked deleted.
        cardA = storeCard(7L, "6222001", false);
        cardB = storeCard(7L, "6222002", true);
    }

    private static long storeCard(long person, String number, boolean deleted) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("hrpi_perbankcard");
        row.set("person", person);
        row.set("bankcardnum", number);
        row.set("isdelete", deleted);
        row.set("iscurrentversion", true);
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row.getLong("id");
    }

    private static PerBankCardVO card(Long id, long person, String number) {
        PerBankCardVO card = new PerBankCardVO();
        card.setId(id);
        card.setPersonId(person);
        card.setBankCardNum(number);
        return card;
    }

    @Test
    void saveFlagsTakenNumbersAndLetters() {
        // A new card reusing cardA's number for the same person is a duplicate.
        PerBankCardVO taken = card(null, 7L, "6222001");
        // Carries cardA's own id, so matching itself is not a duplicate; it is checked in a call
        // of its own below.
        PerBankCardVO same = card(cardA, 7L, "6222001");
        // The same number under person 8 passes, since numbers are compared only within one
        // person.
        PerBankCardVO otherPerson = card(null, 8L, "6222001");
        PerBankCardVO letters = card(null, 7L, "6222a01");
        // An empty number raises neither the digits-only message nor the duplicate one.
        PerBankCardVO empty = card(null, 7L, "");
        // Two new cards with the same number in one batch are both flagged, even though nothing is
        // stored under person 9.
        PerBankCardVO twice1 = card(null, 9L, "111");
        PerBankCardVO twice2 = card(null, 9L, "111");
        PerBankCardVerifyHelper.saveValidate(Arrays.asList(taken, otherPerson, letters, empty, twice1, twice2));
        PerBankCardVerifyHelper.saveValidate(Arrays.asList(same));

        assertEquals(EXISTS, taken.getErrorMsg());
        assertNull(same.getErrorMsg());
        assertNull(otherPerson.getErrorMsg());
        assertEquals("银行账号仅允许录入数字，请调整。", letters.getErrorMsg());
        assertNull(empty.getErrorMsg());
        assertEquals(EXISTS, twice1.getErrorMsg());
        assertEquals(EXISTS, twice2.getErrorMsg());
    }

    @Test
    void changeFlagsDeletedCardsBeforeDuplicates() {
        // cardB's id with cardA's number: the deleted-card message wins over the duplicate
        // message.
        PerBankCardVO deleted = card(cardB, 7L, "6222001");
        PerBankCardVO kept = card(cardA, 7L, "6222001");
        PerBankCardVerifyHelper.changeValidate(Arrays.asList(deleted, kept));

        assertEquals("银行卡已被删除。", deleted.getErrorMsg());
        assertNull(kept.getErrorMsg());
    }
}
