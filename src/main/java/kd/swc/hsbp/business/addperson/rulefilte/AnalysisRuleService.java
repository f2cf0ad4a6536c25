/*
 * Decides which salary files in one batch satisfy a payroll task's add-person rule, appending the
 * ids of those that do to the shared filterList. filterFilev runs the steps in a fixed order.
 * queryFile loads the salary-file rows and collects the person, employee, position and
 * managing-scope ids. queryData then loads each related entity the rule names into a map keyed by
 * that id. packInfo flattens every file into one map keyed "entity.field", an extension point sees
 * those rows, and each row's condition results are combined through the rule's bracketed and/or
 * expression.
 */
package kd.swc.hsbp.business.addperson.rulefilte;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.bpmn.converter.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hsas.business.extpoint.calperson.IAddCalPersonExtService;
import kd.sdk.swc.hsas.common.events.calperson.AfterQueryDataForRuleEvent;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.history.model.SWCHisBaseConstants;
import kd.swc.hsbp.common.util.SWCBooleanPareUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.ConditionExpressInfo;
import kd.swc.hsbp.common.vo.ConditionInfo;
import kd.swc.hsbp.common.vo.RuleConditionInfo;

/**
 * 解析规则条件数据的类
 */
public class AnalysisRuleService {

    public static final Log log = LogFactory.getLog(AnalysisRuleService.class);

    //查询到的未加人员档案
    private List<Long> fileVids;
    // 解析条件规则获取到的实体及字段
    private Map<String, Set<String>> entityFiledMap;
    /**
     * Handed unchanged to every JudeConditionHelper.judeCondition call and not read anywhere else
     * in this class.
     */
    private Map<String, Set<String>> subAdminOrgMap;

    /**
     * Filled by queryFile with one entry per salary-file row, duplicates kept, and used to filter
     * hsas_personhr by boid and hsas_pernontsprop by person.
     */
    private List<Long> personhrIds =  new ArrayList<>(AddPersonByRuleHelper.BATCH_SIZE);
    /**
     * Employee ids from the salary files, used to filter hsas_employee by boid and the job, entry,
     * service-length and trial-period entities by their employee field.
     */
    private List<Long> empolyeeIds =  new ArrayList<>(AddPersonByRuleHelper.BATCH_SIZE);
    /**
     * Holds each file's empposinfo.id, which getEmpposorgrel matches against the boid of
     * hsas_empposorgrelhr.
     */
    private List<Long> empposorgrelIds = new ArrayList<>(AddPersonByRuleHelper.BATCH_SIZE);
    /**
     * Holds each file's managingscope.id, which getManagingscope matches against the boid of
     * hsas_managingscope.
     */
    private List<Long> manascoperecordIds = new ArrayList<>(AddPersonByRuleHelper.BATCH_SIZE);

    /**
     * Start of the task window, read from the task's "startdate" entry. The date-overlap filters
     * use it, and it is copied into every packed row and into the extension event.
     */
    private Date startDate;
    private Date endDate;
    private Map<String, Object> taskMap;
    /**
     * Salary-file rows loaded by queryFile; packInfo builds exactly one info map per row.
     */
    private List<DynamicObject> filevObjs;
    /**
     * Each map below is keyed by the id the salary file holds for that entity. A map is assigned
     * only when queryData meets its entity in entityFiledMap, and packInfo reads it only for that
     * same entity.
     */
    private Map<Long, List<DynamicObject>> empposorgrelMap;
    private Map<Long, List<DynamicObject>> manascoperecordMap;

    /**
     * Grouped by boid from a query with no sort order, so the record that getLastDy picks here
     * depends on the order the query returns.
     */
    private Map<Long, List<DynamicObject>> personMap;
    private Map<Long, List<DynamicObject>> pernontspropMap;
    private Map<Long, List<DynamicObject>> employeeMap;
    private Map<Long, List<DynamicObject>> empjobrelMap;
    private Map<Long, List<DynamicObject>> empentrelMap;
    private Map<Long, List<DynamicObject>> trialperiodMap;
    private Map<Long, List<DynamicObject>> perserlenMap;

    /**
     * Supplies both the condition list judged per row and the expression list that combines the
     * results.
     */
    private RuleConditionInfo conditionInfo;

    //线程ID
    private String tid;
    //符合规则的档案ID
    private List<Long> filterList;

    /**
     * The task map must hold Date values under "startdate" and "enddate", or the casts throw.
     * fileIds is copied into a new list. filterList is kept by reference and only ever appended
     * to.
     */
    public AnalysisRuleService(Map<String, Object> task, List<Long> fileIds, Map<String, Set<String>> entityFiledMap,
                               RuleConditionInfo conditionInfo, List<Long> filterList, Map<String, Set<String>> subAdminOrgMap) {
        this.taskMap = task;
        this.fileVids = new ArrayList<>(fileIds);
        this.startDate = (Date)task.get("startdate");
        this.endDate = (Date)task.get("enddate");
        this.entityFiledMap = entityFiledMap;
        this.conditionInfo = conditionInfo;
        this.filterList = filterList;
        this.subAdminOrgMap = subAdminOrgMap;
    }

    public void filterFilev() {
        this.tid = String.valueOf(Thread.currentThread().getId());

        // queryFile has to run first, because it fills the id lists that every query in queryData
        // filters on.
        this.queryFile();
        this.queryData();
        // 将所有实体的数据汇总
        List<Map<String, Object>> infos = new ArrayList<>(AddPersonByRuleHelper.BATCH_SIZE);
        // Runs after queryData because it reads the grouped maps; an entity whose query returned
        // nothing just adds no keys.
        this.packInfo(infos);

        // 调用扩展点处理汇总后的数据
        this.callExtService(infos);

        // 计算所有规则条件
        List<ConditionInfo> conditionList = this.conditionInfo.getConditionList();
        // Judging runs last, so conditions see the rows as they stand after the extension call.
        this.judeFitFileByInfos(infos, conditionList);
    }

    /**
     * Wraps a default AnalysisRuleExtService in an HR plugin proxy for the afterQueryDataForRule
     * extension point. The event carries the entity-field map, the packed rows and the task date
     * range.
     */
    private void callExtService(List<Map<String, Object>> infos) {

        IAddCalPersonExtService analysisRuleExtService = new AnalysisRuleExtService();
        HRPluginProxy<IAddCalPersonExtService> hrPluginProxy = HRPlugInProxyFactory.create(analysisRuleExtService,
                IAddCalPersonExtService.class, "kd.sdk.swc.hsas.business.extpoint.calperson.IAddCalPersonExtService#afterQueryDataForRule",
                null);

        AfterQueryDataForRuleEvent event = new AfterQueryDataForRuleEvent(this.entityFiledMap, infos);
        event.setStartDate(startDate);
        event.setEndDate(endDate);
        // The proxied call has to return a value; the result is not used, so the lambda returns
        // null.
        hrPluginProxy.callReplaceIfPresent(
                f -> {
                    f.afterQueryDataForRule(event);
                    return null;
                }
        );


    }

    /**
     * resultMap is created fresh for each row, so one file's condition outcomes never carry over
     * to the next. The expression list is then evaluated against those outcomes.
     */
    private void judeFitFileByInfos(List<Map<String, Object>> infos, List<ConditionInfo> conditionList) {
        for (Map<String, Object> data : infos) {
            Map<String, Boolean> resultMap = new HashMap<>(conditionList.size());
            for (ConditionInfo conditionInfo : conditionList) {
                JudeConditionHelper.judeCondition(data, resultMap, conditionInfo, subAdminOrgMap, taskMap);
            }
            List<ConditionExpressInfo> conditionExpressList = this.conditionInfo.getConditionExpressList();
            this.judeFileIsFit(data, resultMap, conditionExpressList);
        }
    }


    /**
     * Builds the boolean expression for one row and evaluates it; only a true result adds the
     * row's "vid", the salary-file id, to filterList.
     */
    private void judeFileIsFit(Map<String, Object> data, Map<String, Boolean> resultMap,
                               List<ConditionExpressInfo> conditionExpressList) {
        StringBuilder sb = this.getExpressStr(resultMap, conditionExpressList);
        String resultRxpress = sb.toString();

        boolean isfit = SWCBooleanPareUtils.dealBrackets(resultRxpress);

        if (isfit) {
            filterList.add((Long)data.get("vid"));
        }
    }

    /**
     * Concatenates, per entry, its left bracket, the condition's outcome and its right bracket,
     * then "&" for "and" or "|" for any other non-empty logical value. Example: ["(",A,"","and"],
     * ["",B,")","or"], ["",C,"",""] with A true, B absent and C true gives "(true&false)|true".
     * The last entry needs an empty logical, or the string ends with an operator.
     */
    private StringBuilder getExpressStr(Map<String, Boolean> resultMap, List<ConditionExpressInfo> conditionExpressList) {
        StringBuilder sb = new StringBuilder();
        for (ConditionExpressInfo conditionExpressInfo : conditionExpressList) {
            String leftBracket = conditionExpressInfo.getLeftBracket();
            String name = conditionExpressInfo.getName();
            String rightBracket = conditionExpressInfo.getRightBracket();
            String logical = conditionExpressInfo.getLogical();
            if (SWCStringUtils.isNotEmpty(leftBracket)) {
                sb.append(leftBracket);
            }
            Boolean result = resultMap.get(name);
            // A condition with no recorded outcome counts as false, so it can never make a row
            // fit.
            if (result == null) {
                result = Boolean.FALSE;
            }
            sb.append(result);

            if (SWCStringUtils.isNotEmpty(rightBracket)) {
                sb.append(rightBracket);
            }

            if (SWCStringUtils.isNotEmpty(logical)) {
                // Spaces are stripped first so that values such as " and " still map to '&'.
                logical = logical.replaceAll(" ", "");
                if (SWCStringUtils.equals("and", logical)) {
                    sb.append('&');
                } else {
                    sb.append('|');
                }
            }

        }
        return sb;
    }

    /**
     * Each info map starts with "vid", "person.id", "employee.id", "caltask.startdate" and
     * "caltask.enddate". It then gets "entity.field" keys for every field the rule names, taken
     * from that entity's record for this file.
     */
    private void packInfo(List<Map<String, Object>> infos) {
        for (DynamicObject filevObj : filevObjs) {
            //某一次循环的收集的所有信息
            Map<String, Object> info = new HashMap<>(16);
            //首先收集档案Id
            info.put("vid", filevObj.getLong("id"));
            Long personId = filevObj.getLong("person.id");
            info.put("person.id", personId);
            Long employeeId = filevObj.getLong("employee.id");
            info.put("employee.id", employeeId);
            info.put("caltask.enddate", endDate);
            info.put("caltask.startdate", startDate);
            Long empposinfoId = filevObj.getLong("empposinfo.id");
            Long managingscopeId = filevObj.getLong("managingscope.id");
            for (Map.Entry<String, Set<String>> entityFiledEntry : entityFiledMap.entrySet()) {
                String entity = entityFiledEntry.getKey();
                Set<String> fileds = entityFiledEntry.getValue();
                DynamicObject obj = null;
                switch (entity) {
                    case "hsas_personhr":
                        List<DynamicObject> persons = this.personMap.get(personId);
                        // Several versions or records can match one id; getLastDy takes the last
                        // one in the list.
                        obj = this.getLastDy(persons);
                        break;
                    case "hsas_salaryfile":
                        // Salary-file fields come straight from the loaded row, which queryFile
                        // fetched with the rule's salary-file fields added.
                        obj = filevObj;
                        break;
                    case "hsas_employee":
                        List<DynamicObject> employees = this.employeeMap.get(employeeId);
                        obj = this.getLastDy(employees);
                        break;
                    case "hsas_empjobrel":
                        List<DynamicObject> empjobrels = this.empjobrelMap.get(employeeId);
                        obj = this.getLastDy(empjobrels);
                        break;
                    case "hsas_empentrel":
                        List<DynamicObject> empentrels = this.empentrelMap.get(employeeId);
                        obj = this.getLastDy(empentrels);
                        break;
                    case "hsas_empposorgrelhr":
                        List<DynamicObject> empposorgrels = this.empposorgrelMap.get(empposinfoId);
                        obj = this.getLastDy(empposorgrels);
                        break;
                    case "hsas_managingscope":
                        List<DynamicObject> manascoperecords = this.manascoperecordMap.get(managingscopeId);
                        obj = this.getLastDy(manascoperecords);
                        break;
                    case "hsas_pernontsprop":
                        List<DynamicObject> pernontsprops = this.pernontspropMap.get(personId);
                        obj = this.getLastDy(pernontsprops);
                        break;
                    case "hsas_perserlen":
                        List<DynamicObject> perserlens = this.perserlenMap.get(employeeId);
                        obj = this.getLastDy(perserlens);
                        break;
                    case "hsas_trialperiod":
                        List<DynamicObject> trialperiods = this.trialperiodMap.get(employeeId);
                        obj = this.getLastDy(trialperiods);
                        break;
                    // Any other entity, including hsas_calpayrolltask, gets no record here; the
                    // task entity is handled just below.
                    default:
                        break;
                }
                if (obj != null) {
                    for (String filed : fileds) {
                        Object filedValue = obj.get(filed);
                        // Reference fields are reduced to their primary key, so conditions compare
                        // ids rather than objects.
                        if (filedValue instanceof DynamicObject) {
                            filedValue = ((DynamicObject) filedValue).getPkValue();
                        }
                        info.put(entity + '.' + filed, filedValue);
                    }
                }

                // Task fields are read from taskMap under the bare field name and stored as
                // "hsas_calpayrolltask.field"; a field missing from the task is stored as null.
                if (SWCStringUtils.equals(entity, "hsas_calpayrolltask")) {
                    Set<String> taskFields = this.entityFiledMap.get("hsas_calpayrolltask");
                    if (taskFields != null) {
                        for (String taskField : taskFields) {
                            info.put(entity + '.' + taskField, taskMap.get(taskField));
                        }
                    }
                }
            }

            infos.add(info);
        }
    }

    /**
     * Only entities named in entityFiledMap are queried, and each query adds the rule's fields for
     * that entity to its base select list.
     */
    private void queryData() {
        for (Map.Entry<String, Set<String>> entityFiledEntry : entityFiledMap.entrySet()) {
            String entity = entityFiledEntry.getKey();
            Set<String> fileds = entityFiledEntry.getValue();
            switch (entity) {
                case "hsas_empposorgrelhr":
                    this.getEmpposorgrel(fileds);
                    break;
                case "hsas_managingscope":
                    this.getManagingscope(fileds);
                    break;
                case "hsas_personhr":
                    this.queryPerson(fileds);
                    break;
                case "hsas_pernontsprop":
                    this.getPernontsprop(fileds);
                    break;
                case "hsas_employee":
                    this.queryEmployee(fileds);
                    break;

                case "hsas_empjobrel":
                    this.getEmpjobrel(fileds);
                    break;
                case "hsas_empentrel":
                    this.getEmpentrel(fileds);
                    break;
                case "hsas_perserlen":
                    this.getPerserlen(fileds);
                    break;
                case "hsas_trialperiod":
                    this.getTrialperiod(fileds);
                    break;

                default:
                    break;
            }

        }

    }


    /**
     * The base select fields are always loaded because packInfo and the id lists depend on them;
     * the rule's salary-file fields are appended without duplicates.
     */
    private void queryFile() {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_salaryfile");
        String selectFields = "id,empgroup.id,empposinfo.id,managingscope.id,employee.id,person.id,boid";

        Set<String> fileds = entityFiledMap.get("hsas_salaryfile");
        if (fileds != null) {
            selectFields = getSelectProperties(fileds, selectFields);
        }
        this.filevObjs =
                helper.queryOriginalCollection(selectFields, new QFilter[] {new QFilter("id", "in", fileVids)});

        // Collects the four lookup ids in the same order as the rows, one of each per salary file.
        for (DynamicObject fileObj : filevObjs) {
            personhrIds.add(fileObj.getLong("person.id"));
            empolyeeIds.add(fileObj.getLong("employee.id"));
            empposorgrelIds.add(fileObj.getLong("empposinfo.id"));
            manascoperecordIds.add(fileObj.getLong("managingscope.id"));
        }

    }

    /**
     * Returns null for a null or empty list, otherwise the last element. For lists from queries
     * sorted by id and bsed, that is the version with the latest bsed inside the task window.
     */
    public DynamicObject getLastDy(List<DynamicObject> dys) {
        if (dys == null) {
            return null;
        }
        return dys.size() > 0 ? dys.get(dys.size() - 1) : null;
    }


    /**
     * Uses the current-version history filter with no date window or status filter, and no sort
     * order.
     */
    private void queryPerson(Set<String> fileds) {
        SWCDataServiceHelper personHelper = new SWCDataServiceHelper("hsas_personhr");

        String selectProperties = this.getSelectProperties(fileds, "id,boid,sourcevid");

        QFilter qFilter = new QFilter("boid", "in", this.personhrIds);
        BaseDataHisHelper.addHisCurrFilter(qFilter);

        DynamicObjectCollection persons = personHelper.queryOriginalCollection(selectProperties, new QFilter[] {qFilter});

        this.personMap = persons.stream().collect(Collectors.groupingBy(t -> t.getLong("boid")));
    }

    /**
     * Keeps versions whose effective range overlaps the task window and whose status is in the
     * valid set, sorted by boid then bsed so getLastDy picks the latest.
     */
    private void queryEmployee(Set<String> fileds) {
        SWCDataServiceHelper employeeHelper = new SWCDataServiceHelper("hsas_employee");

        String selectProperties = this.getSelectProperties(fileds, "id,boid,bsed");

        QFilter qFilter = new QFilter("boid", "in", this.empolyeeIds);
        BaseDataHisHelper.addHisVerFilter(qFilter);

        qFilter.and(getDateFilter(startDate, endDate));
        qFilter.and(new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus()));

        DynamicObjectCollection employees =
                employeeHelper.queryOriginalCollection(selectProperties, new QFilter[] {qFilter}, "boid,bsed");

        this.employeeMap = employees.stream().collect(Collectors.groupingBy(t -> t.getLong("boid")));
    }

    /**
     * job.id is always selected along with the id and version columns. The result is sorted by
     * boid then bsed, so the last entry per position is the latest overlapping version.
     */
    public void getEmpposorgrel(Set<String> fileds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_empposorgrelhr");
        QFilter qFilter = new QFilter("boid", "in", this.empposorgrelIds);
        BaseDataHisHelper.addHisVerFilter(qFilter);

        qFilter.and(getDateFilter(startDate, endDate));
        qFilter.and(new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus()));

        String selectProperties = "id,boid,bsed,job.id";

        if (fileds != null && fileds.size() > 0) {
            selectProperties = this.getSelectProperties(fileds, selectProperties);
        }

        DynamicObjectCollection empPosOrgRels =
                helper.queryOriginalCollection(selectProperties, new QFilter[] {qFilter}, "boid,bsed");

        // An empty result leaves an empty map, so packInfo's lookups return null and no fields are
        // added.
        if (CollectionUtils.isEmpty(empPosOrgRels)) {
            this.empposorgrelMap = new HashMap<>(0);
        } else {
            this.empposorgrelMap =
                    empPosOrgRels.stream().collect(Collectors.groupingBy(t -> t.getLong("boid")));
        }

    }

    /**
     * Same version, date-window and status filtering as the position relation, keyed by
     * managing-scope boid.
     */
    public void getManagingscope(Set<String> fileds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_managingscope");

        QFilter qFilter = new QFilter("boid", "in", this.manascoperecordIds);
        BaseDataHisHelper.addHisVerFilter(qFilter);
        qFilter.and(getDateFilter(startDate, endDate));
        qFilter.and(new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus()));

        String selectProperties = this.getSelectProperties(fileds, "id,boid,bsed");

        DynamicObjectCollection manascoperecords =
                helper.queryOriginalCollection(selectProperties, new QFilter[] {qFilter}, "boid,bsed");

        if (CollectionUtils.isEmpty(manascoperecords)) {
            this.manascoperecordMap = new HashMap<>(0);
        } else {
            this.manascoperecordMap =
                    manascoperecords.stream().collect(Collectors.groupingBy(t -> t.getLong("boid")));
        }

    }

    /**
     * Keyed by the referenced person id rather than boid, to match personId from the salary file.
     * It uses the current-version filter with no date window and no sort.
     */
    public void getPernontsprop(Set<String> fileds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_pernontsprop");

        QFilter qFilter = new QFilter("person", "in", this.personhrIds);
        BaseDataHisHelper.addHisCurrFilter(qFilter);

        String selectProperties = this.getSelectProperties(fileds, "id,person.id,sourcevid");
        DynamicObjectCollection pernontprops =
                helper.queryOriginalCollection(selectProperties, new QFilter[] {qFilter});

        if (CollectionUtils.isEmpty(pernontprops)) {
            this.pernontspropMap = new HashMap<>(0);
        } else {
            this.pernontspropMap =
                    pernontprops.stream().collect(Collectors.groupingBy(t -> t.getLong("person.id")));
        }

    }

    /**
     * Applies two overlap checks: the version's bsed/bsled range, and the job period's
     * startdate/enddate, both against the task window. A job that began before the window with no
     * end date passes; one that ended the day before startDate is dropped.
     */
    public void getEmpjobrel(Set<String> fileds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_empjobrel");

        QFilter qFilter = new QFilter("employee", "in", this.empolyeeIds);
        BaseDataHisHelper.addHisVerFilter(qFilter);

        QFilter dateFilter = getDateFilter(startDate, endDate);

        // 用最外层的开始和结束日期去判断劳动人员任职经历时间，只要任一时间和开始结束日期有重合就获取该条记录
        qFilter.and(new QFilter("startdate", "<=", endDate));
        QFilter brledFilter = new QFilter("enddate", ">=", startDate);
        brledFilter.or(QFilter.isNull("enddate"));
        qFilter.and(brledFilter);

        // Sorted by employee, then job start, then bsed, so getLastDy picks the job that started
        // latest.
        QFilter statusFilter = new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus());

        String selectProperties = this.getSelectProperties(fileds, "id,employee.id,bsed,job.id,startdate,enddate");

        DynamicObjectCollection empJobRels = helper.queryOriginalCollection(selectProperties,
                new QFilter[] {qFilter, dateFilter, statusFilter}, "employee.id,startdate,bsed");

        if (CollectionUtils.isEmpty(empJobRels)) {
            this.empjobrelMap = new HashMap<>(0);
        } else {
            this.empjobrelMap =
                    empJobRels.stream().collect(Collectors.groupingBy(t -> t.getLong("employee.id")));
        }

    }

    /**
     * Appends to the base list every rule field it does not already contain. Example: base
     * "id,boid,bsed" with fields {bsed,level} gives "id,boid,bsed,level". A null or empty set, or
     * one made only of base fields, returns the base list unchanged.
     */
    private String getSelectProperties(Set<String> fileds, String selectProperties) {
        if (fileds == null) {
            return selectProperties;
        }

        String[] oriFileds = selectProperties.split(",");
        Set<String> selectFileds = Arrays.stream(oriFileds).collect(Collectors.toSet());

        String ruleFileds = fileds.stream().filter(t -> !selectFileds.contains(t)).collect(Collectors.joining(","));

        if (SWCStringUtils.isNotEmpty(ruleFileds)) {
            selectProperties += "," + ruleFileds;
        }
        return selectProperties;
    }

    /**
     * Entry relations for the employees, filtered by version window and valid status, sorted by
     * employee then bsed.
     */
    public void getEmpentrel(Set<String> fileds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_empentrel");

        QFilter qFilter = new QFilter("employee", "in", this.empolyeeIds);
        BaseDataHisHelper.addHisVerFilter(qFilter);
        QFilter dateFilter = getDateFilter(startDate, endDate);
        QFilter statusFilter = new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus());

        String selectProperties = this.getSelectProperties(fileds, "id,employee.id,bsed");
        DynamicObjectCollection objvs =
                helper.queryOriginalCollection(selectProperties, new QFilter[] {qFilter, dateFilter, statusFilter},
                        "employee.id,bsed");

        if (CollectionUtils.isEmpty(objvs)) {
            this.empentrelMap = new HashMap<>(0);
        } else {
            this.empentrelMap =
                    objvs.stream().collect(Collectors.groupingBy(t -> t.getLong("employee.id")));
        }

    }

    /**
     * Service-length records use the current-version filter with no date window or sort, so the
     * record picked per employee follows the query's return order.
     */
    public void getPerserlen(Set<String> fileds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_perserlen");

        QFilter qFilter = new QFilter("employee", "in", this.empolyeeIds);
        BaseDataHisHelper.addHisCurrFilter(qFilter);

        String selectProperties = this.getSelectProperties(fileds, "id,employee.id,sourcevid");
        DynamicObjectCollection objvs =
                helper.queryOriginalCollection(selectProperties, new QFilter[] {qFilter});

        if (CollectionUtils.isEmpty(objvs)) {
            this.perserlenMap = new HashMap<>(0);
        } else {
            this.perserlenMap =
                    objvs.stream().collect(Collectors.groupingBy(t -> t.getLong("employee.id")));
        }

    }

    /**
     * Trial periods use the same version-window and status filters as the entry relation, sorted
     * by employee then bsed.
     */
    public void getTrialperiod(Set<String> fileds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_trialperiod");

        QFilter qFilter = new QFilter("employee", "in", this.empolyeeIds);
        BaseDataHisHelper.addHisVerFilter(qFilter);
        QFilter dateFilter = getDateFilter(startDate, endDate);
        QFilter statusFilter = new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus());

        String selectProperties = this.getSelectProperties(fileds, "id,employee.id,bsed");
        DynamicObjectCollection objvs =
                helper.queryOriginalCollection(selectProperties, new QFilter[] {qFilter, statusFilter, dateFilter},
                        "employee.id,bsed");

        if (CollectionUtils.isEmpty(objvs)) {
            this.trialperiodMap = new HashMap<>(0);
        } else {
            this.trialperiodMap =
                    objvs.stream().collect(Collectors.groupingBy(t -> t.getLong("employee.id")));
        }

    }

    /**
     * Matches versions whose effective range overlaps the window, with both ends inclusive. bsed
     * must be on or before endDate, and bsled must be on or after startDate or empty, meaning the
     * version is still open-ended.
     */
    private static QFilter getDateFilter(Date startDate, Date endDate) {
        QFilter filter = new QFilter("bsed", "<=", endDate);
        QFilter brledFilter = new QFilter("bsled", ">=", startDate);
        brledFilter.or(QFilter.isNull("bsled"));
        filter.and(brledFilter);
        return filter;
    }

}
