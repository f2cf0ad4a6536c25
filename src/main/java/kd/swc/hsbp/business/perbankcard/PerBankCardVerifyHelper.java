/*
 * Validates person bank card VOs before save or change and reports problems by setting an error
 * message on each offending VO instead of throwing. saveValidate keeps cards with a non-empty
 * number and drops, after flagging, any whose number is not all digits. It then groups the rest by
 * person and number, flagging duplicates within the batch, and queries current, undeleted
 * hrpi_perbankcard rows for the same person and numbers to flag numbers already held by another
 * record. changeValidate first flags and drops cards whose stored record is marked deleted, then
 * runs the same save checks on the rest.
 */
package kd.swc.hsbp.business.perbankcard;

import com.google.common.collect.HashBasedTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.swc.hsbp.common.vo.PerBankCardVO;

/**
 * @Description 人员银行卡字段校验
 */
public class PerBankCardVerifyHelper {

    /**
     * Matches only strings made wholly of ASCII digits; because of the star an empty string also
     * matches, but empty numbers are filtered out before this pattern is used.
     */
    private static final Pattern PATTERN = Pattern.compile("[0-9]*");


    /**
     * 保存校验
     * @param perBankCardList
     */
    public static void saveValidate(List<PerBankCardVO> perBankCardList){
        // The checks later remove entries with removeIf, so working on a new list leaves the
        // caller's list untouched.
        List<PerBankCardVO> dataEntityList = new ArrayList<>(10);
        for (PerBankCardVO dataEntity:perBankCardList){
            if(isBankCardNotEmpty(dataEntity)){
                dataEntityList.add(dataEntity);
            }
        }

        validateBankCard(dataEntityList);
    }

    /**
     * Copies the input so validateDeleteBankCard can remove deleted cards without changing the
     * caller's list; the survivors then go through saveValidate.
     */
    public static void changeValidate(List<PerBankCardVO> perBankCardList){
        Set<Long> perBankCardSet = new HashSet<>(16);
        List<PerBankCardVO> dataEntityList = new ArrayList<>(10);
        for (PerBankCardVO perBankCard:perBankCardList){
            // Ids go into a set, so repeated ids become one entry in the deleted-record query.
            perBankCardSet.add(perBankCard.getId());
            dataEntityList.add(perBankCard);
        }

        validateDeleteBankCard(perBankCardSet,dataEntityList);

        saveValidate(dataEntityList);
    }

    /**
     * Returns raw rows carrying only id, bankcardnum and person.id, enough for both the duplicate
     * check and the deleted check.
     */
    private static DynamicObjectCollection getBankCardCol(QFilter[] filters) {
        HRBaseServiceHelper perBankCardServiceHelper = new HRBaseServiceHelper("hrpi_perbankcard");
        return perBankCardServiceHelper
                .queryOriginalCollection("id,bankcardnum,person.id", filters);
    }

    /**
     * 校验是否已经存在银行账号
     * @param dataEntityList
     */
    private static void validateBankCard(List<PerBankCardVO> dataEntityList){
        // isBankCardNumber returns true when the number contains a non-digit, so those VOs get the
        // digits-only error and skip the duplicate checks.
        dataEntityList.removeIf(PerBankCardVerifyHelper::isBankCardNumber);
        HashBasedTable<Long,String,PerBankCardVO> personDataTable = getPersonTable(dataEntityList);
        Set<Long> personIdSet = personDataTable.rowKeySet();
        for(Long personId:personIdSet){
            Map<String, PerBankCardVO> dataEntityMap = personDataTable.row(personId);

            QFilter personFilter = new QFilter("person","=",personId);
            // One query per person, limited to the numbers that person has in the batch.
            QFilter bankCardNumFilter = new QFilter("bankcardnum","in",dataEntityMap.keySet());
            QFilter isDeleteFilter = new QFilter("isdelete","=","0");
            QFilter isCurrentVersionFilter = new QFilter("iscurrentversion","=","1");
            DynamicObjectCollection bankCardCol =  getBankCardCol(new QFilter[]{personFilter,bankCardNumFilter,
            isDeleteFilter,isCurrentVersionFilter});
            for(DynamicObject perBankCard:bankCardCol){
                String bankCardNum = perBankCard.getString("bankcardnum");
                PerBankCardVO entity = personDataTable.get(personId,bankCardNum);
                if(entity!=null) {
                    Long perBankCardId = perBankCard.getLong("id");
                    Long id = entity.getId();
                    // A stored row with the VO's own id is the record being edited and is no
                    // conflict; for example VO id 100 with number 123 is fine against stored row
                    // 100 but gets the error if stored row 200 also holds 123.
                    if(!perBankCardId.equals(id)){
                        entity.setErrorMsg(ResManager.loadKDString("银行账号已存在。", "PerBankCardVerifyHelper_0", "swc-hsbp-business", new Object[0]));
                    }

                }
            }

        }
    }

    /**
     * 区分人员
     * @param dataEntityList
     * @return
     */
    private static HashBasedTable<Long,String,PerBankCardVO> getPersonTable(List<PerBankCardVO> dataEntityList){
        HashBasedTable<Long,String,PerBankCardVO> personDataTable = HashBasedTable.create();
        for(PerBankCardVO perBankCard:dataEntityList){
            Long personId = perBankCard.getPersonId();
            String bankCardNum = perBankCard.getBankCardNum();
            // The table keeps one VO per person and number; on a repeat both VOs are flagged and
            // only the first stays in the table. For example two VOs for person 1 with number 123
            // both get the error, and the first is the one checked against storage.
            PerBankCardVO entity = personDataTable.get(personId, bankCardNum);
            if (entity != null) {
                entity.setErrorMsg(ResManager.loadKDString("银行账号已存在。", "PerBankCardVerifyHelper_0", "swc-hsbp-business", new Object[0]));
                perBankCard.setErrorMsg(ResManager.loadKDString("银行账号已存在。", "PerBankCardVerifyHelper_0", "swc-hsbp-business", new Object[0]));
            } else {
                personDataTable.put(personId, bankCardNum, perBankCard);
            }
        }
        return personDataTable;
    }

    private static boolean isBankCardNotEmpty(PerBankCardVO dataEntity){
        String cardNum = dataEntity.getBankCardNum();
        return HRStringUtils.isNotEmpty(cardNum);
    }

    /**
     * Returns true, and sets the digits-only error, when the number does not match PATTERN;
     * removeIf relies on true meaning drop.
     */
    private static boolean isBankCardNumber(PerBankCardVO dataEntity) {
        String cardNum = dataEntity.getBankCardNum();
        boolean match = PATTERN.matcher(cardNum).matches();
        if (!match) {
            dataEntity.setErrorMsg(
                    ResManager.loadKDString("银行账号仅允许录入数字，请调整。", "PerBankCardVerifyHelper_1", "swc-hsbp-business", new Object[0]));
            return true;
        }
        return false;
    }

    /**
     * 校验是否已经删除银行卡
     * @param perBankCardSet
     * @param perBankCardList
     */
    private static void validateDeleteBankCard(Set<Long> perBankCardSet,List<PerBankCardVO> perBankCardList){
        QFilter idFilter = new QFilter("id","in",perBankCardSet);
        QFilter deleteFilter = new QFilter("isdelete","=","1");
        DynamicObjectCollection bankCardCol = getBankCardCol(new QFilter[]{idFilter,deleteFilter});
        //已被删除的银行卡id
        Set<Long> idDeleteSet = bankCardCol.stream().
                map(data -> data.getLong("id")).
                collect(Collectors.toSet());
        // Drops each VO whose id is among the rows stored with isdelete 1, after marking it as
        // already deleted.
        perBankCardList.removeIf(perBankCard->{
            Long perBankCardId = perBankCard.getId();
            if (idDeleteSet.contains(perBankCardId)){
                perBankCard.setErrorMsg(ResManager.loadKDString("银行卡已被删除。", "PerBankCardVerifyHelper_2", "swc-hsbp-business", new Object[0]));
                return true;
            }
            return false;
        });
    }

}
