package kd.swc.hsbp.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;

/**
 * A short run of the module's jobs on data saved through its own helpers (the platform's part is played by the
 * stand-ins in stubs/).
 */
public class Example {

    public static void main(String[] args) {
        RequestContext ctx = RequestContext.getOrCreate();
        ctx.setCurrUserId(1001L);
        ctx.setOrgId(100L);

        // Base data: two organisations and a parameter configuration, saved through the project's helper.
        SWCDataServiceHelper orgHelper = new SWCDataServiceHelper("bos_org");
        for (String number : Arrays.asList("ORG-01", "ORG-02")) {
            DynamicObject org = orgHelper.generateEmptyDynamicObject();
            org.set("number", number);
            org.set("name", "Organisation " + number);
            orgHelper.saveOne(org);
        }
        SWCDataServiceHelper cfgHelper = new SWCDataServiceHelper("hsbs_paramcfg");
        DynamicObject taxCfg = cfgHelper.generateEmptyDynamicObject();
        taxCfg.set("number", "taxservice_calculate");
        cfgHelper.saveOne(taxCfg);

        // J28: salary parameters.
        Map<String, Object> country = new HashMap<>();
        country.put("countryId", 1L);
        country.put("countryNumber", "CN");
        country.put("enableTaxCal", true);
        List<Map<String, Object>> countries = new ArrayList<>();
        countries.add(country);
        Map<String, Object> taxParams = new HashMap<>();
        taxParams.put("enableTaxCal", true);
        taxParams.put("countryInfo", countries);
        SWCSalaryParameterServiceHelper.setSalaryParam(taxCfg.getLong("id"), taxParams);
        SWCSalaryParameterServiceHelper.setSalaryParam("taxservice_calculate", "updatedBy", "example");
        System.out.println("J28 salary parameter taxservice_calculate = "
                + SWCSalaryParameterServiceHelper.getSalaryParam("taxservice_calculate"));
        System.out.println("J28 key updatedBy = " + SWCSalaryParameterServiceHelper.getSalaryParam("taxservice_calculate", "updatedBy"));

        // J23: base-data numbers to ids.
        System.out.println("J23 org ids by number = "
                + SWCBaseDataHelper.buildBaseDataIdAndNumberRelation("bos_org", Arrays.asList("ORG-01", "ORG-02", "ORG-99")));
        System.out.println("J23 field of hsas_calpayrolltask referencing bos_org = "
                + SWCBaseDataHelper.getEntityPropKey("hsas_calpayrolltask", "bos_org"));

        // J29: the tax-calculation switch.
        System.out.println("J29 tax calculation for country 1 = " + TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(1L)
                + ", for country CN = " + TaxCalServiceHelper.getTaxCalEnableStatusByCountryNumber("CN")
                + ", for country 2 = " + TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(2L));
    }
}
