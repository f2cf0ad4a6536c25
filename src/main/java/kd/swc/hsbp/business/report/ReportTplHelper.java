/*
 * Backs a report display-scheme editing form. It filters or steps through a dimension tree by
 * search text, finds matching rows in the "entryentity" column grid, and keeps sort numbers and
 * freeze flags in step with whether each row's secondary header can be edited. It also creates,
 * copies, shares, updates and deletes display-scheme records through SWCDataServiceHelper. Tree
 * searches start from the full tree serialized in the page cache under "CACHE_ROOT_NODE". They
 * keep the previous text, the matches and a cursor under page-id-prefixed cache keys, so repeated
 * calls on one view carry on from the last call. Grid edits finish with
 * refreshSecondaryHeaderByFreeze so frozen rows stay locked.
 */
package kd.swc.hsbp.business.report;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.constants.RptDisplayConstants;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * Every member is static and holds no state of its own; anything that must survive between calls
 * is kept in the form's page cache or model.
 */
public class ReportTplHelper implements RptDisplayConstants {

    /**
     * 按维度搜索树节点.
     *
     * @param searchText 搜索文本
     * @param iFormView  表单视图
     */
    public static void dimSearchTreeNode(String searchText, IFormView iFormView) {

        // Filters the tree down to the branches whose leaves contain searchText and replaces the
        // tree control's nodes with them; an empty text restores the full tree.
        SWCPageCache pageCache = new SWCPageCache(iFormView);
        // 获取缓存中的所有节点
        String rootNodeStr = pageCache.get("CACHE_ROOT_NODE", String.class);
        // Without a cached full tree there is nothing to filter, so the control is left as it is.
        if (rootNodeStr == null) {
            return;
        }

        // These key suffixes match those in searchTreeNode; here the matches are written
        // Base64-serialized through SWCPageCache, while searchTreeNode writes JSON through
        // IPageCache.
        String oldMatchNodesKey = iFormView.getPageId() + "_matchNodes";
        String oldSearchTextKey = iFormView.getPageId() + "_oldSearchText";

        // The previous text is read before it is overwritten below, so the comparisons use the
        // last call's text rather than this one's.
        String oldSearchText = pageCache.get(oldSearchTextKey, String.class);

        // 上次搜索，不管是搜索结果为空，还是非空，都应把最新的searchText保存到缓存中
        pageCache.put(oldSearchTextKey, searchText);

        // Empty after empty means the full tree is already showing, so no rebuild is needed.
        if (StringUtils.isEmpty(oldSearchText) && StringUtils.isEmpty(searchText)) {
            // 若两次搜索的文本均为空字符串，不做刷新
            return;
        }

        List<TreeNode> matchNodes = null;

        // A fresh copy is deserialized on each call; searchByText prunes children from this copy
        // only, so the cached string still holds the whole tree for the next search.
        List<TreeNode> rootNodes = (List) SerializationUtils.deSerializeFromBase64(rootNodeStr);
        // Clearing the box shows every root again, e.g. "abc" followed by "" rebuilds the full
        // tree.
        if (StringUtils.isEmpty(searchText)) {

            matchNodes = rootNodes;

        } else {

            // Same text as last time: if a cached match list exists, the tree already shows it. If
            // none exists, matchNodes stays null and falls through to the no-result tip below.
            if (org.apache.commons.lang3.StringUtils.equals(oldSearchText, searchText)) {
                rootNodeStr = pageCache.get(oldMatchNodesKey, String.class);
                if (rootNodeStr != null) {
                    // 当两次搜索的文本相同，并且搜索结果不为空，表示搜索结果已经显示在树节点上，不用再次搜索。
                    return;
                }
            } else {
                // TRUE makes every kept node expanded and opened so the matching leaves are
                // visible at once.
                matchNodes = searchByText(rootNodes, searchText, Boolean.TRUE);
                pageCache.put(oldMatchNodesKey, SerializationUtils.serializeToBase64(matchNodes));
            }

            // Catches both an empty search result and the null left by a repeated text that had no
            // cached matches.
            if (CollectionUtils.isEmpty(matchNodes)) {
                iFormView.showTipNotification(
                        ResManager.loadKDString("已完成搜索，没有找到搜索项。", "ReportTplHelper_0", "swc-hsbp-business"));
                return;
            }
        }

        // The tree is rebuilt outright instead of hiding nodes, so non-matching branches are gone
        // from the control until the text is cleared.
        TreeView treeView = iFormView.getControl("treeviewap");
        treeView.deleteAllNodes();
        treeView.addNodes(matchNodes);
    }

    /**
     * Keeps the roots whose subtree holds a matching leaf and marks each kept root with isExpend.
     * Non-matching roots are left out of the result but stay in the input list. The capacity is
     * the root count because at most that many can be kept.
     */
    private static List<TreeNode> searchByText(List<TreeNode> rootNodes,
                                               String searchText,
                                               Boolean isExpend) {

        List<TreeNode> resultNodes = Lists.newArrayListWithCapacity(rootNodes.size());
        for (TreeNode rootNode : rootNodes) {
            if (searchTextExist(rootNode, searchText, isExpend)) {
                resultNodes.add(rootNode);
                // 记录节点展开，打开状态
                rootNode.setExpend(isExpend);
                rootNode.setIsOpened(isExpend);
            }
        }
        return resultNodes;
    }

    /**
     * Recursive match test. A leaf matches when its text contains searchText, which is
     * case-sensitive String.contains. An inner node's own text is never checked; it matches only
     * through its descendants. For example, root A with leaves "salary" and "tax" searched for
     * "sal" keeps "salary", drops "tax" from A's children, and returns true.
     */
    private static boolean searchTextExist(TreeNode rootNode, String searchText, Boolean isExpend) {

        List<TreeNode> children = rootNode.getChildren();
        if (CollectionUtils.isEmpty(children)) {
            if (rootNode.getText().contains(searchText)) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }

        // The loop never exits early, because every non-matching sibling must be visited so that
        // it can be pruned.
        boolean isExist = Boolean.FALSE;
        for (Iterator<TreeNode> iterator = children.iterator(); iterator.hasNext(); ) {
            TreeNode next = iterator.next();
            if (searchTextExist(next, searchText, isExpend)) {
                isExist = Boolean.TRUE;
                next.setExpend(isExpend);
                next.setIsOpened(isExpend);
            } else {
                // Removal goes through the iterator; calling children.remove during this loop
                // would raise ConcurrentModificationException. The node's children list is changed
                // in place.
                iterator.remove();
            }
        }

        return isExist;
    }

    /**
     * 搜索树节点.
     *
     * @param searchText 搜索文本
     * @param iFormView  表单视图
     */
    public static void searchTreeNode(String searchText, IFormView iFormView, boolean isSelected) {

        // Works like "find next". It collects every node whose text contains searchText, and
        // _searchIndex holds the position of the next match to act on. When isSelected is true,
        // each call focuses, checks and clicks that match and advances the index. Once the index
        // runs past the end, a "search completed" tip resets it to 0. Unlike dimSearchTreeNode,
        // the tree's nodes are never replaced.
        SWCPageCache swcPageCache = new SWCPageCache(iFormView);
        // 获取缓存中的所有节点
        String rootNodeStr = swcPageCache.get("CACHE_ROOT_NODE", String.class);
        if (rootNodeStr == null) {
            return;
        }
        List<TreeNode> rootNodes = (List) SerializationUtils.deSerializeFromBase64(rootNodeStr);
        // From here the raw IPageCache with string values is used, separately from the
        // SWCPageCache that supplied the root tree.
        IPageCache pageCache = iFormView.getService(IPageCache.class);

        // _searchNodes is the list last stepped through, _matchNodes the last search result,
        // _oldSearchText the last text, and _searchIndex the cursor into the list.
        String searchNodesCacheKey = iFormView.getPageId() + "_searchNodes";
        String matchNodesCacheKey = iFormView.getPageId() + "_matchNodes";
        String oldSearchTextCacheKey = iFormView.getPageId() + "_oldSearchText";
        String searchIndexCacheKey = iFormView.getPageId() + "_searchIndex";
        // 本次搜索文本与缓存搜索关键字比较
        String oldSearchText = pageCache.get(oldSearchTextCacheKey);
        // 上次搜索关键字，不管是搜索结果为空，还是非空，都应把最新的searchText保存到缓存中
        pageCache.put(oldSearchTextCacheKey, searchText);
        // 缓存的匹配结果
        String matchNodesCache = pageCache.get(matchNodesCacheKey);

        List<TreeNode> treeNodes;
        // The cached list is reused when the text is unchanged, or no earlier text exists, and a
        // match list is cached; otherwise the search reruns and the cursor restarts. For example,
        // "tax" twice reuses the list and moves to the next match, while "tax" then "sal" searches
        // again from index 0.
        boolean useCachedMatches = (oldSearchText == null || oldSearchText.equals(searchText))
                && !SWCStringUtils.isEmpty(matchNodesCache);
        if (useCachedMatches) {
            // 本次搜索内容与缓存的搜索关键字相同，使用缓存的节点
            String treeViewNode = pageCache.get(searchNodesCacheKey);
            // The stepped list in _searchNodes is preferred; the plain match list is the fallback
            // when that entry is empty.
            if (SWCStringUtils.isEmpty(treeViewNode)) {
                treeNodes = SerializationUtils.fromJsonStringToList(matchNodesCache, TreeNode.class);
            } else {
                treeNodes = SerializationUtils.fromJsonStringToList(treeViewNode, TreeNode.class);
            }
        } else {
            treeNodes = getNodes(rootNodes, searchText);
            pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchIndexCacheKey, String.valueOf(0));
        }
        TreeView treeView = iFormView.getControl("treeviewap");
        // With no matches, the caches are still rewritten with the fresh empty result and index 0
        // before the tip, so the next call starts clean.
        if (treeNodes.isEmpty()) {
            treeNodes = getNodes(rootNodes, searchText);
            pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchIndexCacheKey, String.valueOf(0));
            iFormView.showTipNotification(
                    ResManager.loadKDString("已完成搜索，没有找到搜索项。", "ReportTplHelper_0", "swc-hsbp-business"));
        } else {
            // With 3 matches, indexes 0, 1 and 2 are acted on in turn, raising the cursor to 3.
            // The next call finds 3 >= size, shows the completion tip and resets the cursor to 0.
            if (SWCStringUtils.isNotEmpty(pageCache.get(searchIndexCacheKey))) {
                int indexCache = Integer.parseInt(pageCache.get(searchIndexCacheKey));
                if (indexCache < treeNodes.size()) {
                    TreeNode treeNode = treeNodes.get(indexCache);
                    // With isSelected false, this branch neither shows the node nor moves the
                    // index, so repeated calls do nothing until a selecting call is made.
                    if (isSelected) {
                        keyWordSearchSelected(treeView, iFormView, pageCache, searchIndexCacheKey, indexCache,
                                treeNode);
                    }
                } else {
                    iFormView.showTipNotification(ResManager.loadKDString("已完成搜索。", "ReportTplHelper_2", "swc-hsbp-business"));
                    pageCache.put(searchIndexCacheKey, String.valueOf(0));
                }
            } else {
                // The parent is expanded before focusing so the first match is visible. The index
                // stays 0, so the next selecting call acts on this same first match.
                treeView.showNode(treeNodes.get(0).getParentid());
                treeView.focusNode(treeNodes.get(0));
                pageCache.put(searchIndexCacheKey, String.valueOf(0));
            }
            // The current list is written back so the next call finds it under _searchNodes.
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
        }
    }

    /**
     * Flattens each root's matches from TreeNode.getTreeNodeListByText into one list, keeping root
     * order. Each call gets a new LinkedList and 16.
     */
    private static List<TreeNode> getNodes(List<TreeNode> rootNodes, String searchText) {
        List<TreeNode> nodes = new ArrayList<>(10);
        for (TreeNode rootNode : rootNodes) {
            nodes.addAll(rootNode.getTreeNodeListByText(new LinkedList<>(), searchText, 16));
        }
        return nodes;
    }

    /**
     * Focuses the match and clears every checked node so that only this one ends up checked. It
     * then fires a node click with the parent and node ids so the form reacts as if the user had
     * clicked. Finally it advances the stored cursor.
     */
    private static void keyWordSearchSelected(TreeView treeView,
                                              IFormView iFormView,
                                              IPageCache pageCache,
                                              String searchIndexCacheKey,
                                              int indexCache,
                                              TreeNode treeNode) {
        treeView.showNode(treeNode.getParentid());
        treeView.focusNode(treeNode);

        // 获取所有选中
        TreeView tree = iFormView.getControl("treeviewap");
        // The checked ids come from the control's tree state, which it fetches again by the same
        // key as treeView.
        List<String> checkedNodeIds = tree.getTreeState().getCheckedNodeIds();

        // 撤销已选中
        treeView.uncheckNodes(checkedNodeIds);
        // 选中单个
        treeView.checkNode(treeNode);
        // 加载表格
        treeView.treeNodeClick(treeNode.getParentid(), treeNode.getId());
        // indexCache is a local copy, so the advanced value only takes effect once it is written
        // back to the cache.
        indexCache++;
        pageCache.put(searchIndexCacheKey, String.valueOf(indexCache));
    }

    /**
     * 搜索字段名称.
     *
     * @param searchText
     * @param iFormView
     */
    public static void searchFieldName(String searchText, IFormView iFormView) {
        // Selects the next grid row whose fieldname contains searchText, looking past the last
        // selected row and wrapping to the first match. An empty text returns at once.
        if (searchText.isEmpty()) {
            return;
        }
        // These hold the seq of the first and of the last matching row, in entry order.
        int minSequenceNo = 0;
        int maxSequenceNo = 0;
        DynamicObjectCollection entryColl = iFormView.getModel().getEntryEntity("entryentity");
        // The LinkedHashMap keeps entry order. It is keyed by field name, so two rows with the
        // same name leave one entry at the first row's position holding the later row's seq.
        Map<String, Integer> fieldNameSeqMap = Maps.newLinkedHashMapWithExpectedSize(entryColl.size());
        for (DynamicObject entryObj : entryColl) {
            String fieldName = entryObj.getString("fieldname");
            if (fieldName.contains(searchText)) {
                // seq is 1-based while grid row indexes are 0-based, hence the "- 1" below.
                int sequenceNo = entryObj.getInt("seq");
                fieldNameSeqMap.put(fieldName, sequenceNo);
                if (fieldNameSeqMap.size() == 1) {
                    minSequenceNo = sequenceNo;
                }
                maxSequenceNo = sequenceNo;
            }
        }
        if (fieldNameSeqMap.isEmpty()) {
            iFormView.showTipNotification(
                    ResManager.loadKDString("已完成搜索，没有找到搜索项。", "ReportTplHelper_0", "swc-hsbp-business"));
            return;
        }
        IClientViewProxy proxy = iFormView.getService(IClientViewProxy.class);
        // The selected rows come from the client-side grid state; the last element is taken as the
        // furthest selection.
        int[] rows = proxy.getEntryState("entryentity").getSelectedRows();
        int len = rows.length;
        boolean isSelected = true;
        if (0 == len) {
            isSelected = false;
        }

        EntryGrid grid = iFormView.getControl("entryentity");
        for (Map.Entry<String, Integer> entry : fieldNameSeqMap.entrySet()) {
            int sequenceNo = entry.getValue();
            // Worked case: matches at seq 3, 7 and 12, with row index 6 last selected. Seq 3 and 7
            // give indexes 2 and 6, neither past 6, and neither is the max. Seq 12 gives 11 > 6,
            // so row 11 is selected. Had row 11 been selected, seq 12 would hit the max and wrap
            // to row 2.
            if (!isSelected || (sequenceNo - 1) > rows[rows.length - 1]) {
                grid.selectRows(sequenceNo - 1, true);
                break;
            }
            if (sequenceNo == maxSequenceNo) {
                grid.selectRows(minSequenceNo - 1, true);
                break;
            }
        }
    }

    /**
     * 设置排序列
     *
     * @param returnData
     * @param formView
     */
    public static void setSortColumn(Map<String, Object> returnData, IFormView formView) {
        // Copies sort and sorttype from the returned "sortColumnEntryEntity" rows onto the grid
        // rows with the same fieldvalue. A grid row missing from that collection but holding a
        // non-zero sort is reset to 0/0, so the returned collection alone decides which columns
        // sort. The view and the freeze locks are refreshed afterwards.
        if (returnData == null) {
            return;
        }
        DynamicObjectCollection columnSortEntryEntities = (DynamicObjectCollection) returnData
                .getOrDefault("sortColumnEntryEntity", null);
        // When two returned rows share a fieldvalue, the later one wins.
        Map<String, DynamicObject> sortFieldValMap = Maps.newHashMapWithExpectedSize(columnSortEntryEntities.size());
        columnSortEntryEntities.forEach(entryDyObj -> {
            sortFieldValMap.put(entryDyObj.getString("fieldvalue"), entryDyObj);
        });

        DynamicObjectCollection entryEntities = formView.getModel().getEntryEntity("entryentity");
        entryEntities.forEach(entryObj -> {
            String fieldVal = entryObj.getString("fieldvalue");
            DynamicObject sortedDyObj = sortFieldValMap.get(fieldVal);
            if (sortedDyObj != null) {
                entryObj.set("sort", sortedDyObj.get("sort"));
                entryObj.set("sorttype", sortedDyObj.get("sorttype"));
            }
            // 不是当前新的排序集合中的，都重置为默认
            int sort = entryObj.getInt("sort");
            // Example: grid A has sort 1 and B has sort 2, and only B comes back with sort 1. B
            // gets 1, and A, absent from the map, drops to 0.
            if (sort != 0 && !sortFieldValMap.containsKey(fieldVal)) {
                entryObj.set("sort", 0);
                entryObj.set("sorttype", 0);
            }
        });

        formView.updateView("entryentity");
        refreshSecondaryHeaderByFreeze(formView);
    }

    /**
     * 复制显示方案(由有编号的pkId)
     *
     * @param displayFormId
     * @param pkId
     * @param returnData
     * @return
     */
    public static DynamicObject copyDisplayScheme(String displayFormId, String pkId, Map<String, Object> returnData) {

        // "Save as": loads the source scheme, copies it through copyDynamicObj, replaces name and
        // description with the dialog values, stamps createtime and saves the copy as a new
        // record. The source record is not changed. pkId must parse as a long, or Long.parseLong
        // throws NumberFormatException.
        if (pkId == null || returnData == null) {
            return null;
        }

        // 源方案
        DynamicObject shareSchemeObj = queryRptDisplaySchemeObj(displayFormId, Long.parseLong(pkId));
        // 复制
        DynamicObject newCopyDyObj = copyDynamicObj(shareSchemeObj);
        // 基本设置：另存为或者重命名
        Object schemeName = returnData.get("name");
        Object schemeDesc = returnData.get("schemedesc");

        newCopyDyObj.set("name", schemeName);
        newCopyDyObj.set("schemedesc", schemeDesc);
        // Only createtime is restamped in this overload; other time fields keep whatever
        // copyDynamicObj carried over from the source.
        newCopyDyObj.set("createtime", new Date());

        // 保存
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(displayFormId);
        return (DynamicObject) serviceHelper.saveOne(newCopyDyObj);
    }

    /**
     * 复制显示方案
     *
     * @param displayFormId
     * @return
     */
    public static DynamicObject copyDisplayScheme(String displayFormId, Long sourceSchmId, String reportFormId) {
        // Copies the source scheme under its own name and description and stamps both createtime
        // and modifytime with the same instant before saving it as a new record.
        if (sourceSchmId == null) {
            return null;
        }

        // 源方案
        DynamicObject shareSchemeObj = queryRptDisplaySchemeObj(displayFormId, sourceSchmId);
        // 复制
        DynamicObject newCopyDyObj = copyDynamicObj(shareSchemeObj);

        Date currTime = new Date();
        newCopyDyObj.set("createtime", currTime);
        newCopyDyObj.set("modifytime", currTime);

        // 保存
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(displayFormId);
        return (DynamicObject) serviceHelper.saveOne(newCopyDyObj);
    }

    /**
     * 共享方案，保存一条共享方案到个人
     *
     * @param displayFormId
     * @param returnData
     * @param view
     * @return
     */
    public static DynamicObject setShareSchemeAfterSelectedOne(String displayFormId,
            ListSelectedRowCollection returnData, IFormView view) {
        // Only the first selected row is used. A scheme the current user created is returned as it
        // is, without copying. Anyone else's scheme is copied and saved only when no personal
        // scheme has the same name. On a clash, a confirmation is raised and null is returned.
        if (returnData == null || returnData.isEmpty() || view == null) {
            return null;
        }
        // 共享方案
        ListSelectedRow selectedRow = returnData.get(0);
        // The primary key is cast to Long; a key of another type throws ClassCastException here.
        Long pkId = (Long) selectedRow.getPrimaryKeyValue();
        DynamicObject schemeObj = queryRptDisplaySchemeObj(displayFormId, pkId);

        // The user id is boxed to Long so that equals compares it with the creator's id by value.
        if (Long.valueOf(RequestContext.get().getCurrUserId())
                .equals(schemeObj.getDynamicObject("creator").getLong("id"))) {
            return schemeObj; // 属于个人共享方案
        }

        if (checkNameExists(view, schemeObj)) {
            // 复制
            DynamicObject newCopyDyObj = copyDynamicObj(schemeObj);
            // 保存
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(displayFormId);
            return (DynamicObject) serviceHelper.saveOne(newCopyDyObj);
        } else {
            return null;
        }

    }

    // 校验个人方案列表中是否存在同名的方案
    private static boolean checkNameExists(IFormView view, DynamicObject schemeObj) {
        // Returns true when importing may go ahead, meaning no same-named personal scheme exists
        // or the list isn't cached. It returns false after raising the rename confirmation. The
        // scheme's localized name is compared for exact equality with each node's text.
        String currName = schemeObj.getLocaleString("name").getLocaleValue();

        // 模版列表
        String schmNodeStr = view.getPageCache().get("schmNodes");
        // With no cached "schmNodes" list there is nothing to clash with, so the import proceeds.
        if (schmNodeStr == null) {
            return true;
        }
        List<TreeNode> schmNodes = (List) SerializationUtils.deSerializeFromBase64(schmNodeStr);
        TreeNode schmNode = null;
        for (int i = 0; i < schmNodes.size(); i++) {
            schmNode = schmNodes.get(i);

            if (schmNode.getText().equals(currName)) {
                // The scheme id is kept under "waitImportSchmId" so that the
                // "importShareSchemeCheckNameExists" confirm callback can find which scheme to
                // import.
                view.getPageCache().put("waitImportSchmId", schemeObj.getString("id"));
                view.showConfirm(ResManager.loadKDString("个人方案列表中存在名称相同的显示方案，是否将本方案重命名后导入？",
                        "ReportTplHelper_7", "swc-hsbp-business"), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("importShareSchemeCheckNameExists"));
                return false;
            }
        }
        return true;
    }

    public static DynamicObject queryRptDisplaySchemeObj(String displayName, Long pkId) {

        // Loads every property SWCHisBaseDataHelper lists for the entity, plus the entry seq;
        // copyEntryEntities still renumbers copied rows from 1.
        String selectProperties = SWCHisBaseDataHelper.getSelectProperties(displayName);
        selectProperties += ", entryentity.seq";

        QFilter qFilter = new QFilter("id", "=", pkId);
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(displayName);
        return serviceHelper.queryOne(selectProperties, new QFilter[] {qFilter});
    }

    /**
     * 复制动态对象相关的数据
     *
     * @param shareSchemeObj
     * @return
     */
    public static DynamicObject copyDynamicObj(DynamicObject shareSchemeObj) {

        // Builds an unsaved copy of the scheme, field by field, from entity metadata. The header
        // fields are listed under the entity's own number and each entry entity under its name.
        // The copy gets a new id, the current user as creator and modifier, and "0" for
        // sharescheme and defaultscheme. Every other header field takes the source's value.
        String entityNumber = shareSchemeObj.getDataEntityType().getName();
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        List<String> entryEntities = SWCHisBaseDataHelper.getEntryEntitys(mainEntityType);
        Map<String, List<String>> fieldMaps = SWCHisBaseDataHelper.getEntityFieldsMap(mainEntityType);

        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityNumber);
        DynamicObject emptyDynamicObject = serviceHelper.generateEmptyDynamicObject();
        // A new id is generated up front so that saving the copy inserts a record instead of
        // writing to the source.
        Long id = ORM.create().genLongId(mainEntityType);

        for (String fieldName : fieldMaps.get(entityNumber)) {

            if (fieldName.equals("id")) {
                emptyDynamicObject.set("id", id);
            } else if (fieldName.equals("creator") || fieldName.equals("modifier")) {
                emptyDynamicObject.set(fieldName, RequestContext.get().getCurrUserId());
            } else if (fieldName.equals("sharescheme") || fieldName.equals("defaultscheme")) {
                emptyDynamicObject.set(fieldName, "0");
            } else {
                emptyDynamicObject.set(fieldName, shareSchemeObj.get(fieldName));
            }
        }

        for (String entryEntity : entryEntities) {

            DynamicObjectCollection coll = shareSchemeObj.getDynamicObjectCollection(entryEntity);
            // Null or empty entry collections are skipped, leaving the copy's collection empty.
            if (coll == null || coll.isEmpty()) {
                continue;
            }
            List<String> entryFields = fieldMaps.get(entryEntity);

            copyEntryEntities(serviceHelper, emptyDynamicObject, entryEntity, entryFields, coll);

        }
        return emptyDynamicObject;
    }

    private static void copyEntryEntities(SWCDataServiceHelper serviceHelper,
            DynamicObject dynamicObject,
            String entryEntity,
            List<String> entryFields,
            DynamicObjectCollection coll) {

        // Appends to the copy's own collection. Each row is generated empty for the entry entity
        // and filled from the listed fields. seq is then renumbered 1..n in source order, so
        // source seqs 2, 5 and 9 become 1, 2 and 3.
        DynamicObjectCollection newColl = dynamicObject.getDynamicObjectCollection(entryEntity);
        int index = 1;
        for (DynamicObject entryDyObj : coll) {
            DynamicObject newEntryDy = serviceHelper.generateEmptyEntryDynamicObject(entryEntity);
            for (String entryField : entryFields) {
                newEntryDy.set(entryField, entryDyObj.get(entryField));
            }
            // 序号
            newEntryDy.set("seq", index);
            newColl.add(newEntryDy);
            index++;
        }
    }

    /**
     * 解冻
     */
    public static void unFreeze(DynamicObjectCollection entryEntity, int rowIndex, IFormView formView) {
        // Clears freeze and re-enables the secondary header from rowIndex to the last row; rows
        // before rowIndex keep their flags. The refresh then recomputes the lock for every row
        // from its freeze value.
        for (int i = rowIndex; i < entryEntity.size(); i++) {
            formView.setEnable(true, i, new String[] {"secondaryheader"});
            formView.getModel().setValue("freeze", false, i);
        }
        formView.updateView("entryentity");
        refreshSecondaryHeaderByFreeze(formView);
    }

    /**
     * 根据冻结列，控制二级表头是否可编辑
     * 
     * @param formView
     */
    public static void refreshSecondaryHeaderByFreeze(IFormView formView) {
        // Each row's secondary header is editable exactly when its freeze flag is false.
        DynamicObjectCollection entryEntities = formView.getModel().getEntryEntity("entryentity");
        for (int i = 0; i < entryEntities.size(); i++) {
            DynamicObject entryObj = entryEntities.get(i);
            if (entryObj.getBoolean("freeze")) {
                formView.setEnable(false, i, new String[] {"secondaryheader"});
                continue;
            }

            formView.setEnable(true, i, new String[] {"secondaryheader"});
        }
    }

    /**
     * 注意此处不是真正的冻结，每次从0开始到当前行之间，设置freeze=true, secondaryheader不可填写.
     *
     * @param entryEntity
     * @param rowIndex
     * @param formView
     */
    public static void freeze(DynamicObjectCollection entryEntity, int rowIndex, IFormView formView) {

        // Rows 0 to rowIndex inclusive are checked first. The first one with a secondary header
        // aborts the freeze with a 1-based row number, e.g. rowIndex 2 with a header on row 1
        // reports row 2. Row rowIndex then has its own freeze flag set back to false.
        boolean isChanged = false;
        for (int i = 0; i <= rowIndex; i++) {
            DynamicObject entryObj = entryEntity.get(i);
            String secondaryHeader = entryObj.getString("secondaryheader");
            if (SWCStringUtils.isNotEmpty(secondaryHeader)) {
                isChanged = true;
                formView.showTipNotification(String.format(Locale.ROOT,
                        ResManager.loadKDString("第%d行的二级表头列设置了值，无法冻结。", "ReportTplHelper_3", "swc-hsbp-business"),
                        i + 1));
                break;
            }
        }

        if (!isChanged) {
            // Only rows before rowIndex get freeze=true here; row rowIndex gets no freeze write
            // but has its secondary header disabled.
            for (int i = 0; i < rowIndex; i++) {
                formView.getModel().setValue("freeze", true, i);
            }
            formView.setEnable(false, rowIndex, new String[] {"secondaryheader"});
        } else {
            formView.getModel().setValue("freeze", false, rowIndex);
        }

    }

    /**
     * 查询当前用户所属的个人方案列表.
     *
     * @param rptDisplayFormId
     * @return
     */
    public static DynamicObject[] queryPersonalScheme(String rptDisplayFormId, String reportFormId) {

        // The creator filter always applies; the reportformid filter only applies when
        // reportFormId is non-empty, otherwise that array slot is null. Results list the default
        // scheme first, then the newest.
        QFilter filter = new QFilter("creator", "=", RequestContext.get().getCurrUserId());
        QFilter reportFormIdFilter = null;
        if (SWCStringUtils.isNotEmpty(reportFormId)) {
            reportFormIdFilter = new QFilter("reportformid", "=", reportFormId);
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(rptDisplayFormId);
        return serviceHelper.query("id, name, defaultscheme", new QFilter[] {filter, reportFormIdFilter},
                "defaultscheme desc, createtime desc");
    }

    /**
     * 查询当前用户所属方案列表中的默认方案
     *
     * @param reportDisplayFormId
     * @param reportFormId
     * @return
     */
    public static DynamicObject queryDefaultScheme(String reportDisplayFormId, String reportFormId) {
        // Selects only defaultscheme, so the result shows whether the user has a default scheme
        // for this report form, not its contents.
        QFilter filter = new QFilter("creator", "=", RequestContext.get().getCurrUserId());
        QFilter defaultFilter = new QFilter("defaultscheme", "=", Boolean.TRUE);
        QFilter reportFormIdFilter = null;
        if (SWCStringUtils.isNotEmpty(reportFormId)) {
            reportFormIdFilter = new QFilter("reportformid", "=", reportFormId);
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(reportDisplayFormId);
        return serviceHelper.queryOne("defaultscheme", new QFilter[] {filter, defaultFilter, reportFormIdFilter});
    }

    /**
     * 仅根据id获取单条显示方案
     *
     * @param currentDisplayFormId
     * @param pkId
     * @return
     */
    public static DynamicObject queryRptDisplayScheme(String currentDisplayFormId, Long pkId) {

        // Loads only id, defaultscheme and sharescheme by primary key, with no entry rows.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(currentDisplayFormId);
        return serviceHelper.queryOne("id,defaultscheme,sharescheme", pkId);

    }

    /**
     * 根据方案id删除本方案.
     *
     * @param currentDisplayFormId
     * @param pkId
     */
    public static void deleteRptDisplaySchemeById(String currentDisplayFormId, Long pkId) {

        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(currentDisplayFormId);
        serviceHelper.deleteOne(pkId);
    }

    /**
     * 取消当前用户的其他默认方案.
     * 
     * @param reportDisplayFormId
     * @param reportFormId
     * @param pkId
     */
    public static void cancelOtherDefaultScheme(String reportDisplayFormId, String reportFormId, Long pkId) {

        // Finds the current user's other default schemes for the same report form, excluding pkId,
        // and clears their flag in one update. This leaves pkId as the only candidate default. An
        // empty result leads to an update of an empty array.
        QFilter qFilter = new QFilter("creator", "=", RequestContext.get().getCurrUserId());
        qFilter.and(new QFilter("defaultscheme", "=", "1"));
        qFilter.and(new QFilter("id", "!=", pkId));
        qFilter.and(new QFilter("reportformid", "=", reportFormId));
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(reportDisplayFormId);
        DynamicObject[] dynamicObjects = serviceHelper.query("id, defaultscheme", new QFilter[] {qFilter});
        for (DynamicObject dyObj : dynamicObjects) {
            dyObj.set("defaultscheme", 0);
        }
        serviceHelper.update(dynamicObjects);
    }

    /**
     * 集合中的元素顺序添加扩展.
     *
     * @param elements
     * @param action
     * @param <T>
     */
    public static <T> void forEach(Iterable<? extends T> elements,
            BiConsumer<Integer, ? super T> action) {
        // Like Iterable.forEach, but also passes each element's 0-based position. A null argument
        // throws NullPointerException before any element is visited.
        Objects.requireNonNull(elements);
        Objects.requireNonNull(action);
        int index = 0;
        for (T element : elements) {
            action.accept(index, element);
            index++;
        }

    }

    /**
     * 获取treeNode与行 Map.
     * 
     * @param formView
     * @return
     */
    public static Map<String, Integer> geTreeNodeBindTableRowMap(IFormView formView) {
        // Maps each row's fieldvalue to its 0-based row index; if two rows share a fieldvalue, the
        // later row's index wins.
        Map<String, Integer> treeNodeTableRowMap = Maps.newHashMapWithExpectedSize(16);
        treeNodeTableRowMap.clear();
        DynamicObjectCollection entity = formView.getModel().getEntryEntity("entryentity");
        for (int i = 0; i < entity.size(); i++) {
            DynamicObject obj = entity.get(i);
            String nodeid = obj.getString("fieldvalue");
            treeNodeTableRowMap.put(nodeid, i);
        }
        return treeNodeTableRowMap;
    }

    /**
     * 移除列.
     * 
     * @param formView
     */
    public static void removeColumn(IFormView formView) {
        // Removes the selected grid rows unless any of them has isdefault 1. In that case nothing
        // is removed, and the blocked field names are listed, joined by "、". After a removal, the
        // remaining sort numbers are compacted.
        EntryGrid entryGrid = formView.getControl("entryentity");
        int[] rows = entryGrid.getSelectRows();

        if (rows == null || rows.length == 0) {
            formView.showTipNotification(ResManager.loadKDString("请选中一行再进行操作。", "ReportTplHelper_4", "swc-hsbp-business"));
            return;
        }

        // 不可移除行
        String removeTip = ResManager.loadKDString("%s行不能移除。", "ReportTplHelper_5", "swc-hsbp-business");
        List<String> unRemoveNameList = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {

            DynamicObject rowEntity = formView.getModel().getEntryRowEntity("entryentity", rows[i]);
            // A selected index with no row entity is skipped rather than failing.
            if (rowEntity != null) {
                int isDefault = rowEntity.getInt("isdefault");
                if (isDefault == 1) {
                    unRemoveNameList.add(rowEntity.getString("fieldname"));
                }
            }
        }
        if (unRemoveNameList.size() > 0) {
            formView.showTipNotification(
                    String.format(Locale.ROOT, removeTip, unRemoveNameList.stream().collect(Collectors.joining("、"))));
            return;
        }

        formView.getModel().deleteEntryRows("entryentity", rows);
        refreshColumnSort(formView);
    }

    // 重置排序
    private static void refreshColumnSort(IFormView formView) {
        // Renumbers the positive sort values to 1..n while keeping their relative order; rows with
        // sort 0 are untouched. For example, 0, 5, 2 becomes 0, 2, 1. The counter is an
        // AtomicInteger because the lambda cannot update a plain local.
        AtomicInteger index = new AtomicInteger();
        IDataModel dataModel = formView.getModel();
        DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");
        dataModel.beginInit();
        entryEntities.stream().filter(entryObj -> entryObj.getInt("sort") > 0)
                .sorted(Comparator.comparing(entryObj -> entryObj.getInt("sort")))
                .forEach(entryObj -> entryObj.set("sort", index.incrementAndGet()));
        dataModel.endInit();
        formView.updateView("entryentity");
        refreshSecondaryHeaderByFreeze(formView);
    }

    /**
     * 新增方案
     * 
     * @param rptDisplayFormId
     * @param reportFormId
     * @param returnData
     * @return
     */
    public static DynamicObject addDisplayScheme(String rptDisplayFormId, String reportFormId,
            Map<String, Object> returnData) {
        // Creates a new personal scheme from the dialog's name and description. It is neither
        // default nor shared, has status "A" and enable "1", and the current user is both creator
        // and modifier. Both timestamps share one instant, and reportformid is only set when
        // reportFormId is non-empty.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(rptDisplayFormId);
        DynamicObject schmObj = serviceHelper.generateEmptyDynamicObject();
        if (SWCStringUtils.isNotEmpty(reportFormId)) {
            schmObj.set("reportformid", reportFormId);
        }
        schmObj.set("name", returnData.get("name"));
        schmObj.set("schemedesc", returnData.get("schemedesc"));
        schmObj.set("defaultscheme", false);
        schmObj.set("sharescheme", false);
        schmObj.set("status", "A");
        // 创建者
        schmObj.set("creator", RequestContext.get().getCurrUserId());
        Date currDate = new Date();
        // 创建日期
        schmObj.set("createtime", currDate);
        // 修改者
        schmObj.set("modifier", RequestContext.get().getCurrUserId());
        // 修改时间
        schmObj.set("modifytime", currDate);
        schmObj.set("enable", "1");

        return (DynamicObject) serviceHelper.saveOne(schmObj);
    }

    /**
     * 更新方案
     *
     * @param displayName
     * @param pkId
     * @param returnData
     * @return
     */
    public static DynamicObject updateDisplayScheme(String displayName, String pkId, Map<String, Object> returnData) {
        // Loads the full scheme, overwrites name, description and modifytime, and updates the same
        // record in place. pkId must parse as a long.
        DynamicObject shareSchemeObj = queryRptDisplaySchemeObj(displayName, Long.parseLong(pkId));
        Object schemeName = returnData.get("name");
        Object schemeDesc = returnData.get("schemedesc");
        shareSchemeObj.set("name", schemeName);
        shareSchemeObj.set("schemedesc", schemeDesc);
        shareSchemeObj.set("modifytime", new Date());
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(displayName);
        return (DynamicObject) serviceHelper.updateOne(shareSchemeObj);
    }
}
