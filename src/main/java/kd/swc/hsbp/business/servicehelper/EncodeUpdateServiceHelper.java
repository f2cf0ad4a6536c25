/*
 * Decodes encrypted column values back into the plain columns of a database table.
 * createTableInfoMap parses a configuration string into each table's name, primary key and field
 * list, where a field pairs a plain column with its "_enp" encrypted column and an optional data
 * type. updateData builds one UPDATE statement and repeatedly calls getUpdateParamsList, which
 * reads up to 10,000 rows that still hold a non-null encrypted column and turns them into
 * parameter rows. Each batch sets the encrypted columns to null, so the next read moves on, and
 * the loop ends when a read returns nothing.
 */
package kd.swc.hsbp.business.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.encrypt.Encrypters;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;

public class EncodeUpdateServiceHelper {
	String primaryKey;   //表主键字段名称
    String tableName;    //表名称
    List<Map<String, String>> fieldList;  //内部保存的字段和解码数据的字段，用于解码并更新数据库的信息
	
    /**
     * Each field map must hold the keys encodeField and decodeField and may hold dataType;
     * createTableInfoMap builds lists in this shape.
     */
    public EncodeUpdateServiceHelper(String primaryKey, String tableName, List<Map<String, String>> fieldList) {
		this.primaryKey = primaryKey;
		this.tableName = tableName;
		this.fieldList = fieldList;
	}
    


	public void updateData() {
        StringBuilder sbSetSql = new StringBuilder();

        for (int i = 0; i < this.fieldList.size(); i++) {
            Map<String, String> fieldMap = this.fieldList.get(i);

            if (sbSetSql.length() > 0) {
                sbSetSql.append(',');
            }
            // Each field adds two placeholders, encrypted column first and plain column second,
            // matching the order of value pairs in getUpdateParamsList. Example: fields a and b
            // give "a_enp = ? , a = ? ,b_enp = ? , b = ? ".
            sbSetSql.append(fieldMap.get("encodeField")).append(" = ? ").append(", ").append(fieldMap.get("decodeField")).append(" = ? ");
        }
        StringBuilder sql = new StringBuilder();
        sql.append("update ").append(this.tableName);
        sql.append(" set ").append(sbSetSql);
        // The primary key is the last placeholder, matching the id stored at the end of each
        // parameter array.
        sql.append("where ").append(this.primaryKey).append(" = ?");

        for (int i = 0; i < 100_000; i++) {//100_000批次只是防止死循环，不会记录如此多数量
            List<Object[]> paramsList = getUpdateParamsList();

            if (CollectionUtils.isEmpty(paramsList)) {
                break;
            }
            SWCDbUtil.executeBatch(SWCConstants.SWC_ROUETE, sql.toString(), paramsList);
        }
    }
    /**
     * 获取更新SQL的参数列表，每次只取一部分需要修改的数据，加密字段置空、解码后的值写入原字段。
     */
    private List<Object[]> getUpdateParamsList() {
        List<Object[]> paramsList = new ArrayList<Object[]>(16);
        // Selected columns are the primary key followed by each encrypted and plain column pair.
        StringBuilder sbSelectTableColSql = new StringBuilder();
        sbSelectTableColSql.append(this.primaryKey);
        StringBuilder sbWhereSql = new StringBuilder();

        for (Map<String, String> fieldMap : this.fieldList) {
            String encodeField = fieldMap.get("encodeField");
            String decodeField = fieldMap.get("decodeField");
            sbSelectTableColSql.append(',').append(encodeField).append(',').append(decodeField);

            if (sbWhereSql.length() > 0) {
                sbWhereSql.append(" or ");
            }
            // A row is picked when any of its encrypted columns is non-null, even if the others
            // are already empty.
            sbWhereSql.append(encodeField).append(" is not null ");
        }
        StringBuilder sql = new StringBuilder();
        sql.append("select top ").append(10_000);
        sql.append(" ").append(sbSelectTableColSql).append(" from ").append(this.tableName).append(" where ").append(this.primaryKey).append(" is not null ");
        sql.append("and (").append(sbWhereSql).append(')');

        Object[] params = new Object[0];

        try (DataSet dateSet = SWCDbUtil.queryDataSet("queryEncodeUpdateEntryDataService", SWCConstants.SWC_ROUETE, sql.toString(), params)) {
            while (dateSet.hasNext()) {
                Row row = dateSet.next();
                Object id = row.get(this.primaryKey);
                Object newValue;
                // Array size is 2n+1: for n = 2 fields, slots 0 to 3 hold the null and new value
                // pairs and slot 4 holds the key.
                params = new Object[2 * this.fieldList.size() + 1];

                int j = 0;

                for (int i = 0; i < this.fieldList.size(); i++) {
                    Map<String, String> fieldMap = this.fieldList.get(i);
                    String valueEnp = row.getString(fieldMap.get("encodeField"));

                    Object valueOld = row.get(fieldMap.get("decodeField"));
                    String dataType = fieldMap.get("dataType");

                    // An empty encrypted value writes back the current plain value, so the update
                    // leaves that column's data as it was.
                    if (SWCStringUtils.isEmpty(valueEnp)) {
                        newValue =  valueOld;
                    } else {
                        // Only dataType "String" keeps the decoded text. Any other or missing type
                        // is parsed as BigDecimal. If decoding or parsing fails, the update stops here
                        // and the encrypted column is kept.
                        if (SWCStringUtils.equals("String", dataType)) {
                            newValue =  Encrypters.decode(valueEnp);
                        } else {
                            newValue = new BigDecimal(Encrypters.decode(valueEnp));
                        }
                    }
                    
                    // The encrypted column gets null and the plain column gets the new value, in
                    // the order of the SET clause.
                    params[j++] = null;
                    params[j++] = newValue;
                }
                params[params.length - 1] = id;
                paramsList.add(params);
            }
        }
        return paramsList;
    }

	/**
	 * 获取创建更新解码表信息的map
	 * @param paramStr 格式为[表标识]:[表名称]:[主键字段]:[对应字段名称#数据类型]
	 */
    public static Map<String, Map<String, Object>> createTableInfoMap(String paramStr) {
        // Table entries are separated by ";" and keyed by their first colon part; a repeated key
        // replaces the earlier entry, and an entry with fewer than four colon parts throws
        // ArrayIndexOutOfBoundsException. Example: "t1:T_A:fid:fname#String,famount" maps t1 to
        // table T_A, key fid and two fields.
        String[] tableinfoStrs = paramStr.split(";");
        Map<String, Map<String, Object>> tableInfoMap = new HashMap<>(tableinfoStrs.length);
        for (String tableInfoStr : tableinfoStrs) {
            Map<String, Object> tableInfo = new HashMap<>(3);
            String[] params = tableInfoStr.split(":");
            tableInfoMap.put(params[0], tableInfo);
            tableInfo.put("tableName", params[1]);
            tableInfo.put("primaryKey", params[2]);
            String[] fields = params[3].split(",");
            List<Map<String, String>> fieldList = new ArrayList<>(fields.length);
            tableInfo.put("fieldList", fieldList);
            for (String field : fields) {
                String[] fieldParam = field.split("#");
                Map<String, String> fieldMap = new HashMap<>(2);
                fieldMap.put("decodeField", fieldParam[0]);
                // The encrypted column name is always the plain column name plus "_enp".
                fieldMap.put("encodeField", fieldParam[0] + "_enp");
                // Without "#type" no dataType is stored, and getUpdateParamsList then parses the
                // decoded value as BigDecimal.
                if (fieldParam.length ==2){
                    fieldMap.put("dataType", fieldParam[1]);
                }
                fieldList.add(fieldMap);
            }
        }

        return tableInfoMap;
    }
}
