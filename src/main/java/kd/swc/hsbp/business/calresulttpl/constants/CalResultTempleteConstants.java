/*
 * Holds string keys for the calculation result template page and its pop-ups: buttons, controls,
 * entry fields, pop-up page ids and close-callback markers. The class has only static final String
 * constants and no state or logic, so changing a value changes which key is matched wherever the
 * constant is used.
 */
package kd.swc.hsbp.business.calresulttpl.constants;

public class CalResultTempleteConstants {

    //按钮-提交
    public static final String BTN_SUBMIT = "submit";

    //按钮-保存
    public static final String BTN_SAVE = "save";

    // 薪资组选择列表控件Key
    public static final String PAY_ROLL_LIST_LABEL = "payrolllist";


    // 选择计算人员\计算项目弹窗
    public static final String ADD_CAL_PERSON_ITEM = "calperson_additem";

    /**
     * A page id in the same hsas_ style as CAL_ITEM_SELECT_PAGE and CAL_ITEM_MOVE_TO.
     */
    public static final String CAL_PERSON_SELECT = "hsas_calpersonselect";
    //  选择计算人员\计算项目\计算明细弹窗确定、取消按钮
    public static final String ADD_CAL_PERSON_CLOSED_LABEL = "addcalpersonclose";

    // 新建\编辑结果项目弹窗
    public static final String RESULT_CONTENT_ADD_ITEM = "resultcontent_additem";

    // 企业结果项目弹窗中的分录字段
    public static final String PAY_ROLL_GROUP_LABEL = "payrollgroup";
    public static final String PAY_ROLL_GROUPS = "payrollgroups";
    // 弹窗标识-决定是否在页面执行分录数据迁移
    public static final String ORG_CHANGE_CLOSED = "orgchangeclosed";
    public static final String IS_DEFAULT = "isdefault";
    // 添加计算项目\人员\结果项目弹窗标识
    public static final String ADD_ITEM_CLOSED_LABEL = "additemclose";
    // 结果项目分录控件
    public static final String RESULT_CONTENT_ENTRY_LABEL = "resultlist";
    // 结果项目分录中的字段
    public static final String RESULT_CONTENT_ITEM_CATEGORY = "itemcategory";
    public static final String RESULT_CONTENT_UNIQUE_CODE = "itemunicodeid";
    public static final String RESULT_CONTENT_ITEM_NAME = "itemname";
    /**
     * The alias field has no counterpart among the item selection entry keys below.
     */
    public static final String RESULT_CONTENT_ITEM_ALIAS = "resultalias";

    // 选择计算项目、计算明细公用弹窗
    public static final String CAL_ITEM_SELECT_PAGE = "hsas_calitemselect";
    // 添加计算项弹窗 取消按钮
    public static final String CAL_ITEM_CANCEL_BTN = "btncancel";
    // 添加计算项弹窗 确定按钮
    public static final String CAL_ITEM_OK_BTN = "btnsave";
    // tree view 控件 Key
    public static final String CAL_ITEM_LEFT_TREE = "treeviewap";
    // 分录控件 Key
    public static final String CAL_ITEM_SELECT_ENTRY = "itemselectentry";
    // 左树右列表-树装搜索框
    public static final String CAL_ITEM_TREE_SEARCH_LABEL = "treesearchap";
    /**
     * Search box key for the entry list, the counterpart of the tree search key above.
     */
    public static final String CAL_ITEM_ENTRY_SEARCH_LABEL = "columnsearchap";
    /**
     * Keys for adding and removing a column; the do_ prefix matches CAL_ITEM_MOVE_TO_LABEL.
     */
    public static final String CAL_ITEM_ADD_COLUMN_LABEL = "do_addcolumn";
    public static final String CAL_ITEM_REMOVE_COLUMN_LABEL = "do_removecolumn";
    /**
     * These hold the same strings as RESULT_CONTENT_UNIQUE_CODE, RESULT_CONTENT_ITEM_CATEGORY and
     * RESULT_CONTENT_ITEM_NAME, so the selection entry and the result list share field keys and
     * should change together.
     */
    public static final String CAL_ITEM_ENTRY_ITEM_ID = "itemunicodeid";
    public static final String CAL_ITEM_ENTRY_ITEM_CATEGORY = "itemcategory";
    public static final String CAL_ITEM_ENTRY_ITEM_NAME = "itemname";
    public static final String CAL_ITEM_TREE_NODE_ID = "treenodeid";
    /**
     * Cache key names for the full item data and a simple form of it.
     */
    public static final String CACHE_ALL_DATA = "allItemData";
    public static final String SIMPLE_CACHE_ALL_DATA = "simpleAllItemData";

    /**
     * Six item keys whose values are the lower-case forms of their constant names.
     */
    public static final String SALARYITEMKEY = "salaryitemkey";
    public static final String FTITEMKEY = "ftitemkey";
    public static final String BSITEMKEY = "bsitemkey";
    public static final String SDITEMKEY = "sditemkey";
    public static final String SPITEMKEY = "spitemkey";
    public static final String ACKEY = "ackey";

    // 移动指定位置(选择计算项目、计算明细公用)
    public static final String CAL_ITEM_MOVE_TO = "hsas_calitemmoveto";
    /**
     * Key of the row number field on the move-to pop-up.
     */
    public static final String MOVE_TO_ROW_NUMBER = "rownumber";
    // 选择计算项目、计算明细分录中的标识符
    public static final String CAL_ITEM_MOVE_TO_LABEL = "do_moveto";
    // 移动弹窗取消按钮
    public static final String MOVE_TO_BTN_CANCEL = "btncancel";
    // 移动弹窗确定按钮
    public static final String MOVE_TO_BTN_OK = "btnok";
    // 移动弹窗关闭唯一标识符
    public static final String MOVE_TO_CLOSED_LABEL = "movetoclosed";

    // 选择计算项目、计算明细结果预览分录中的查看详情员工标识符
    public static final String VIEW_CAL_RESULT_DETAIL = "donothing_viewcalresult";

    public static final String CAL_PERSON_TREE = "cal_person_tree";
    public static final String CAL_PERSON_DATA = "cal_person_data";

    // 切换计算结果默认保存算法
    public static final String CAL_RESULT_DEFAULT_SAVE = "calresultdefaultsave";
    // 切换计算结果默认提交算法
    public static final String CAL_RESULT_DEFAULT_SUBMIT = "calresultdefaultsubmit";
    // 切换计算结果查看确认后 保存的结果
    public static final String CAL_RESULT_AFTER_CONFIRM_SAVE = "cal_result_after_confirm_save";
    // 切换计算结果查看确认后 提交的结果
    public static final String CAL_RESULT_AFTER_CONFIRM_SUBMIT = "cal_result_after_confirm_submit";

    /**
     * Keys for a highlight flag and its color.
     */
    public static final String KEY_IS_HIGH_LIGHT = "ishighlight";
    public static final String KEY_HIGH_LIGHT_COLOR = "highlightcolor";
}
