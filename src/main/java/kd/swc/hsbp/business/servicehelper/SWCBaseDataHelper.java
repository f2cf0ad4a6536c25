/*
 * Resolves base data numbers to ids and finds which field of an entity refers to a given base data
 * entity. The shorter buildBaseDataIdAndNumberRelation overloads pass null for the extra filters
 * and the number property, so the full version adds no extra filters and queries the "number"
 * property.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class SWCBaseDataHelper {

	private SWCBaseDataHelper() {
	}

	public static Map<String, Long> buildBaseDataIdAndNumberRelation(String entityName, List<String> numberList) {
		return buildBaseDataIdAndNumberRelation(entityName, numberList, null, null);
	}

	public static Map<String, Long> buildBaseDataIdAndNumberRelation(String entityName, List<String> numberList,
			List<QFilter> filterList) {
		return buildBaseDataIdAndNumberRelation(entityName, numberList, filterList, null);
	}

	public static Map<String, Long> buildBaseDataIdAndNumberRelation(String entityName, List<String> numberList,
			List<QFilter> filterList, String numberPropName) {
		String numberProp = "number";
		if (SWCStringUtils.isNotEmpty(numberPropName)) {
			numberProp = numberPropName;
		}
		SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
		String field = "id," + numberProp;
		List<QFilter> queryList = new ArrayList<>(10);
		// A single query with an "in" filter on the number property, combined with all extra
		// filters given.
		QFilter filter = new QFilter(numberProp, "in", numberList);
		queryList.add(filter);
		if (filterList != null && filterList.size() > 0) {
			queryList.addAll(filterList);
		}

		Map<String, Long> retMap = new HashMap<>(16);
		QFilter[] filters = new QFilter[queryList.size()];
		queryList.toArray(filters);
		DynamicObjectCollection dataColl = helper.queryOriginalCollection(field, filters);

		if (dataColl == null || dataColl.size() == 0){

			return retMap;
		}
		// Keys are the numbers read back; numbers with no matching row are absent, and if two rows
		// share a number the last one read wins.
		for (DynamicObject dataObj : dataColl) {
			Long id = dataObj.getLong("id");
			String number = dataObj.getString(numberProp);
			retMap.put(number, id);
		}
		return retMap;
	}

	public static String getEntityPropKey(String entityNumber, String propEntityNumber) {
		String fileProp = null;
		// Returns the key of the first BasedataProp whose base entity equals propEntityNumber, in
		// the fields map's iteration order, or null if there is none.
		Map<String, IDataEntityProperty> fields = (EntityMetadataCache.getDataEntityType(entityNumber)).getFields();
		for (Map.Entry<String, IDataEntityProperty> entry : fields.entrySet()) {
			if (!(entry.getValue() instanceof BasedataProp)) {
				continue;
			}
			BasedataProp prop = (BasedataProp) entry.getValue();
			if (propEntityNumber.equals(prop.getBaseEntityId())) {
				fileProp = entry.getKey();
				break;
			}
		}
		return fileProp;
	}
}
