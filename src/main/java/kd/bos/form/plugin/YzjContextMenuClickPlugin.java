/*
 * Builds the share, chat, social-share and calendar payloads for the current form and hands each
 * to the client through IClientViewProxy.addAction under the action names "shareToYZJ", "chat" or
 * "chatToYZJ_PC", "socialShare" and "addCalendarEvent". Requests arrive either as context-menu
 * clicks in contextMenuClick or as programmatic calls through yzjInterface and
 * yzjInterfaceWithRerurn. Payload data comes from JSON that other code has put in the page cache,
 * from the bill's data model and show parameter, or from the caller's map. Group ids are read from
 * the T_BAS_BILLYZJGROUP table, and chat-group changes go through methods of a class loaded by
 * name at runtime. The instance fields appId, appName, lightAppId, callBackUrl and rtnArg hold
 * state from one call to the next.
 */
package kd.bos.form.plugin;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IMobileBillView;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.YzjShareDataModel;
import kd.bos.entity.datamodel.YzjSocialShareDataModel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;

import org.apache.commons.collections4.MapUtils;

public class YzjContextMenuClickPlugin extends AbstractFormPlugin   implements IFormPlugin
{
    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String CELL_CONTENT = "cellContent";
    private static final String CALL_BACK_URL = "callBackUrl";
    private static final String THUMB_DATA = "thumbData";
    private static final String SHARE_TYPE = "shareType";
    private static final String APP_NAME = "appName";
    private static final String LIGHT_APP_ID = "lightAppId";
    private static final String SHARED_OBJECT = "sharedObject";
    private static final String SELECTED = "selected";
    private static final String YZJ_GROUP_ID = "yzjGroupId";
    private static final String PKID = " pkid=";
    private static final String WEBPAGE_URL = "webpageUrl";
    private static final String APP_ID = "appId";
    private static final String YZJ_GROUP_ID1 = "getShareDataFromPlugin.getShareDataFromPlugin：云之家分享：单击分享插件分支云之家yzjGroupId：";
    private static final String CALL_BACK_URL1 = "getShareDataFromPlugin.getShareDataFromPlugin：云之家分享：单击轻应用分享插件分支callBackUrl：";
    private static final String WEBPAGE_URL1 = "getShareDataFromPlugin.getShareDataFromPlugin：单击轻应用分享插件分支webpageUrl：";
    private static final String FORMID = " formid=";
    private static final String YZJ_SHARE_DATA = "yzjShareData";
    private static final String BOS_FORM_CORE = "bos-form-core";
    private static final String YZJ_CONTEXT_MENU_CLICK_PLUGIN_2 = "YzjContextMenuClickPlugin_2";
    private static final String YZJ_CONTEXT_MENU_CLICK_PLUGIN_1 = "YzjContextMenuClickPlugin_1";
    private static final String BILL_NUMBER = "单据编号为：[%s]的单据";
    private static final String KD_BOS_LOGIN_YUNZHIJIA_YUNZHIJIA_UTILS = "kd.bos.login.yunzhijia.YunzhijiaUtils";
    private static final String USER_NAME = "userName";
    private static final String GROUP_ID = "groupId";
    private static final String BUSINESS_KEY = "businessKey";
    private static final String ASSIGN_GROUP_OWNER = "assignGroupOwner";
    private static final String OPEN_ID = "openId";
    private static final String DRAFT = "draft";
    private static final String YZJ_SOCIAL_SHARE_DATA = "yzjSocialShareData";
    private static final String SHARE_WAY = "shareWay";
    private static final String DESCRIPTION = "description";
    private static final String WEBPAGE_URL2 = "getSocialShareDataFromPlugin：单击轻应用分享插件分支webpageUrl：";
    private static final String SHARE_CONTENT = "shareContent";
    private static Log log = LogFactory.getLog(YzjContextMenuClickPlugin.class);
    /**
     * Share type sent with every "shareToYZJ" payload. It is static and not final, so one value is
     * shared by every plugin instance.
     */
    private static String shareType="4";
    /**
     * Read from the system property when the plugin is built, and null if the property is unset.
     * getShareDataFromPlugin(Map) can overwrite it, and the new value then stays for later shares
     * on the same instance.
     */
    private String appId = System.getProperty("YZJAppID");//云之家应用Id
    private String appName = System.getProperty("YZJAppName");
    /**
     * This is initialized from appId because appId is declared first and field initializers run in
     * order. Moving this line above appId would leave it null.
     */
    private String lightAppId=appId;//轻应用Id
    /**
     * Default thumbData value put into the generated share and social-share payloads.
     * getShareDataOther sends an empty string instead.
     */
    private static String thumbData = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6MDBDQjBDRTUwOTk2MTFFNUEwRDQ4MDhFOTkyODQ4RkIiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6MDBDQjBDRTYwOTk2MTFFNUEwRDQ4MDhFOTkyODQ4RkIiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDowMENCMENFMzA5OTYxMUU1QTBENDgwOEU5OTI4NDhGQiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDowMENCMENFNDA5OTYxMUU1QTBENDgwOEU5OTI4NDhGQiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhU99ZkAAAYBSURBVHja7FtpbFRVFP46FSildKMLbVlsCy0BREpKqAXFpSBWjWBCiNG4RFxjosaoVeKSGKv+MGiUPwLRGI0JGlzQRptiJUaFVKAIlZYihdrSBULbKV3oNp7j7TjvDtPp4hvm8Xq+5Dbv3vfmzpvz3fOdc5eGuFwuoCh1LoA3qeRRiYQgkHBSKaFSgPya6hDXd1dmUmUvlWixzSVFK5UcB/0pFOMHBWzzQseg7AiCg9UO0fygIsIhNgguhAAhQAgQCAFCgEAIEAIEQoAQIBAChACBECAECIQAIUAgBAgBAiFACBAIAUKAQAiwJ64ISK+Jq4HUB4GoRUBo2OVrnf5uoO0wULMNaCoOyFfw2VCXqT1mPg+kP2q/oVqzFThaaHEJSsyzp/EZqQ8pz7Y0Aakb7S3YAfh95hLAmm9nRC+yOAGhk22eM06SNFTSUH8oShWLigcIAQIhQAgQBCUI59fY32ImJxriASJBQoBACJAgPP7gGgDO7QPOlAItB4HOU0DPOWrvJ6tMBcJnApHzgbjlQMIqapsiBJiCgV7g78+AE1uBrjrfz/S1A84/Van7Qi0yzlgPpD9m+uuYuyNm9TS0lUb6H88C5/8a2+dDw4H+TvGAMaH2U6DiVZKYvrH3YbLxxw8BJz4AKt/w4f+Ug8QuI43PI63PJd2freSGN+O7asljyoHGHyhO/KRiRgBgfwk6vQsof5Kjrt6ecCMw7wUgYs7wfbQfA6reApp/lDR0VODM5nCBbvwQcvqFrwPZ20dmfMbUDPX84s2m74rZW4IqXtZ1OyQUWLJFP93AWVHDLnXux1kJ9LaoNDQiQ53ySFnn2WpNXgtMjAf2b1QyJRLkBy2/A7+t19tYctIe9tTP/gwceUl5ylCYlADMJyKTbjXI2tcka0+JBPnFyY/0etwK3fh1O4CyB/wbn3GhGTj4hJo3uJF8h06IEOCdLnaRpJQYHZ1Gf4HBO/ZTbHhRzXpHCs6imnd76pnPKUkTAnzJzwHS9gueeswSIHKBew2CYsMruvE5sM4lSVlZCqypAq7fA2Q8oyZenrULJVfufsNnUSZ1w2UQhH+lwNV6SF1HLwZyvxxsX6fybL/tV1P7V6P/TmeFXk9c5bk+s0e/75gILPuESMr2tLFx55DsxK8E9m5QHsXobgDq6X1mbhjs92YvT7OiB7iN/+91+SivD43tO7vq9Xp0lue6uVS/l/aIbnwjoq4iz3habzPOBXiAiAT5QK9Tr09ONswNTur3Utb67yv5tovnFv/1O8NiBPhaKzGOrpFcxy713T4ahHpNloyTp74O/V7YdP99hSXpdePnTTiKaW4MYPmYlqu3XfO572eHas/Z8f/fY0KUl0e0UT4fP5jXx+n3uhuBKWlD98W6b8TE2KE9LegeULPdGhIUka7XjcvP3ie464cJ8qe/9YoLhs931lqMAA5Q1e8GnwBv6Wop81xPX6NWQd3glVKeNftC2xH6PZv1tqRbfPdrmSBc/Q7NMO+jaf4vprjomMCSYvQCXhF15/18L+l2w1oQ5fX77lHv3UEBeqBHBdrj7+kpKGNaji6xDUUWWwuyMnglM3kw4+G9X55vjEZCWPtzd6o9A3e84z4kDR0hqt5Wo9ttzKUfeow5rPFjgOxtnufZm46+JmtBo0L8tfRrJ+gytfwbYPa9erumD2SelDuBFUX6ZO74+2q5wwSMDwmadTewkEdsiO/7LEmcQPD/BPecpTSWPCRyHpBw08XzhFMfq71luISAkRn/LrUDZjQ+B16WEW2xbRjwxg1vS5qcatt7R4wnZAu8Rj7P1nkfgDMeXnDj8z7+/pufiWr8HjhGMaTD/A0ne3sA7/9eV0x6n+pZRii7X8/7efuRpSYmSwVZrvO2ZHcT4KR5QNNutSkTqFe0vQTxEcOsLWop4sDj6nCWlcbIuJkHWBRyOloIEAIEQoAQIBAChACBECAECIQAIUAgBAgBAiFACBAIAUKAQAiwPwFOMUPQcJ4JKBE7BA3FTMAmKq1ii0sOtvkmB/JrKukih8pOKu1il4CjfdDWOWz7fwQYAACxsutLQS74AAAAAElFTkSuQmCC";
    /**
     * Holds the last payload built by sendShareData or sendSocialShareData; each call replaces it.
     */
    private Map<String, Object> rtnArg = new HashMap<>();
    /**
     * Set as a side effect by getShareDataGeneral (the built callback address) and by
     * getShareDataOther (empty string). The map-based getShareDataFromPlugin uses a local variable
     * with the same name and leaves this field alone.
     */
    private String callBackUrl = "";

    /**
     * Share route sent as "shareWay" in every social-share payload. Like socialShareType below, it
     * is static and shared by all instances.
     */
    private static String shareWay = "buluo";
    /**
     * Share type for social-share and calendar payloads; it differs from shareType, which the
     * "shareToYZJ" payloads use.
     */
    private static String socialShareType = "3";
    private static final String CHATTYPE = "chattype";

    /**
     * Menu keys are matched case-insensitively. "addcalendarevent" sends the bill's share content
     * as a calendar event, and unknown keys do nothing.
     */
    public void contextMenuClick(ContextMenuClickEvent e)
    {
        log.info("--------log云之家contextMenuClick.ItemKey："+e.getItemKey());
        // The key is lowercased with Locale.ENGLISH, so "Chat" and "CHAT" both match, whatever the
        // server's default locale is.
        if (e.getItemKey().toLowerCase(Locale.ENGLISH).equals("chat")) {
            Map<String,Object> arg = new HashMap<>();
            try {
                // The empty map sets none of openId, groupId or oid, so sendChatData takes its
                // default branch and opens a chat on the current user's own open id.
                sendChatData("chat",arg);
            } catch (InterruptedException e1) {
                log.error(e1.getMessage());
            }
        }else if (e.getItemKey().toLowerCase(Locale.ENGLISH).equals("socialshare")){
            // Builds the payload from the page cache when a plugin stored one, and from the
            // current bill otherwise.
            sendSocialShareData();

        }else if (e.getItemKey().toLowerCase(Locale.ENGLISH).equals("addcalendarevent")) {
            // The calendar event reuses the social-share payload built from the current bill
            // (caption, bill-number text, share URL), not anything from the page cache.
            addCalendarEvent(getSocialShareDataGeneral());
        }else if (e.getItemKey().toLowerCase(Locale.ENGLISH).equals("share")) {
            sendShareData();
        }
    }

    /**
     * Builds a "shareToYZJ" payload from a caller's map. The entries title, content, webpageUrl,
     * cellContent, formid and selected must be non-null because toString is called on each of
     * them. sharedObject, pkid, callBackUrl, thumbData and chat are optional. Non-blank appId,
     * appName and lightAppId entries overwrite the instance fields, so they also apply to later
     * shares built by this plugin.
     */
    private Map<String,Object> getShareDataFromPlugin(  Map<String, Object> mShareData){
        String content = "";
        String webpageUrl = "";
        String cellContent = "";
        String sharedObject = "";
        String yzjGroupId = "";
        String title = mShareData.get("title").toString();
        List<String> listSelected =new ArrayList<>();

        content = mShareData.get("content").toString();
        webpageUrl = mShareData.get("webpageUrl").toString();
        cellContent = mShareData.get("cellContent").toString();
        // A missing sharedObject means share to everyone ("all"). A present one is passed on as
        // its string form.
        if ( mShareData.get("sharedObject") == null){
            sharedObject = "all";
        }else{
            sharedObject = mShareData.get("sharedObject").toString();
        }
        String formid = mShareData.get("formid").toString();
        String pkid = "";
        if (mShareData.get("pkid") != null){
            pkid = mShareData.get("pkid").toString();
        }
        // With no pkid entry the lookup uses the empty string, so only group rows stored with an
        // empty pk id can match.
        yzjGroupId = getGroupId(formid,pkid);

        String callBackUrl = "";
        if (mShareData.get("callBackUrl") != null){
            callBackUrl = mShareData.get("callBackUrl").toString();
        }

        Map<String,Object> arg = new HashMap<String,Object>();
        String phtoto = "";
        if ( mShareData.get("thumbData") != null){
            phtoto = mShareData.get("thumbData").toString();
        }
        arg.put("shareType", shareType);
        // These are instance fields, not locals, so an override here carries into later calls of
        // the cache-based and general share builders.
        Object paramAppId = mShareData.get("appId");
        if(StringUtils.isNotBlank(paramAppId))  {
            appId = paramAppId.toString();
        }
        arg.put("appId", appId);
        Object paramAppName = mShareData.get("appName");
        if(StringUtils.isNotBlank(paramAppName))  {
            appName = paramAppName.toString();
        }
        arg.put("appName", appName);
        Object paramLightAppId = mShareData.get("lightAppId");
        if(StringUtils.isNotBlank(paramLightAppId))  {
            lightAppId = paramLightAppId.toString();
        }
        // If neither the map nor the field supplies a light-app id, the app id is used. Example:
        // appId "A1" with no lightAppId anywhere sends lightAppId "A1".
        if (StringUtils.isBlank(lightAppId))  {
            lightAppId = appId;
        }
        arg.put("lightAppId", lightAppId);
        arg.put("title", title);
        arg.put("content", content);
        arg.put("thumbData", phtoto);
        // A List is passed through as is. Any other value is sent as its string form, so a
        // comma-joined string stays one string.
        if(mShareData.get("selected") instanceof List){
            log.info("getShareDataFromPlugin.getShareDataFromPlugin："+"单击轻应用分享插件分支selected："+mShareData.get("selected"));
            listSelected = (List<String>) mShareData.get("selected");
            arg.put("selected", listSelected);
        }else{
            arg.put("selected", mShareData.get("selected").toString());
        }

        arg.put("webpageUrl", webpageUrl);
        arg.put("cellContent", cellContent);
        arg.put("sharedObject", sharedObject);

        arg.put("callBackUrl", callBackUrl);
        arg.put("yzjGroupId", yzjGroupId);
        // A missing "chat" entry sends toChat true. Otherwise Boolean.parseBoolean applies: "TRUE"
        // gives true, while "yes" or "1" give false.
        if (mShareData.get("chat") == null){
            arg.put("toChat",  true);
        }else{
            arg.put("toChat",   Boolean.parseBoolean(mShareData.get("chat").toString()));
        }
        log.info("getShareDataFromPlugin.getShareDataFromPlugin："+"云之家分享：单击分享插件分支云之家yzjGroupId："+yzjGroupId+ " formid="+formid + " pkid="+pkid);
        log.info("getShareDataFromPlugin.getShareDataFromPlugin："+"云之家分享：单击轻应用分享插件分支callBackUrl："+callBackUrl);
        log.info("getShareDataFromPlugin.getShareDataFromPlugin："+"单击轻应用分享插件分支webpageUrl："+webpageUrl);
        return arg;

    }


    /**
     * Builds a "shareToYZJ" payload from the "yzjShareData" JSON in the page cache. sendShareData
     * calls it only after checking that the entry is not blank. Unlike the map-based overload, it
     * always sends sharedObject "all" and the default thumbnail, and it uses the instance appId,
     * appName and lightAppId as they are.
     */
    private Map<String,Object> getShareDataFromPlugin(  ){
        String content = "";
        String webpageUrl = "";
        String cellContent = "";
        String sharedObject = "";
        String yzjGroupId = "";
        List<String> listSelected =new ArrayList<>();

        IPageCache pageCache = getView().getService(IPageCache.class);
        // The cached string is deserialized as is. No validation runs here, whereas
        // getShareDataFromPluginNew checks the model first.
        String sYzjShareData = pageCache.get("yzjShareData");
        YzjShareDataModel yzjShareDataModel = (YzjShareDataModel)SerializationUtils.fromJsonString(sYzjShareData, YzjShareDataModel.class);
        String title = yzjShareDataModel.getTitle();
        listSelected = yzjShareDataModel.getSelected();
        title = yzjShareDataModel.getTitle();
        content = yzjShareDataModel.getcontent();
        webpageUrl = yzjShareDataModel.getWebpageUrl();
        cellContent = yzjShareDataModel.getCellContent();
        sharedObject = "all";
        yzjGroupId = "";

        String formid = yzjShareDataModel.getFormid();
        String pkid = yzjShareDataModel.getPkId();
        // The group id comes from the table lookup on the model's form id and pk id, and is empty
        // when no row matches.
        yzjGroupId = getGroupId(formid,pkid);

        String callBackUrl = yzjShareDataModel.getCallBackUrl();

        Map<String,Object> arg = new HashMap<String,Object>();

        arg.put("shareType", shareType);
        arg.put("appId", appId);
        arg.put("appName", appName);
        arg.put("lightAppId", lightAppId);
        arg.put("title", title);
        arg.put("content", content);
        arg.put("thumbData", thumbData);
        // "selected" is left out of the payload when the model's list is empty, instead of being
        // sent as an empty list.
        if ( !StringUtils.isBlank(listSelected) && listSelected != null && listSelected.size() > 0 ){
            arg.put("selected", listSelected);
        }

        arg.put("webpageUrl", webpageUrl);
        arg.put("cellContent", cellContent);
        arg.put("sharedObject", sharedObject);
        arg.put("callBackUrl", callBackUrl);
        arg.put("yzjGroupId", yzjGroupId);
        log.info("getShareDataFromPlugin.getShareDataFromPlugin："+"云之家分享：单击分享插件分支云之家yzjGroupId："+yzjGroupId+ " formid="+formid + " pkid="+pkid);
        log.info("getShareDataFromPlugin.getShareDataFromPlugin："+"云之家分享：单击轻应用分享插件分支callBackUrl："+callBackUrl);
        log.info("getShareDataFromPlugin.getShareDataFromPlugin："+"单击轻应用分享插件分支webpageUrl："+webpageUrl);
        return arg;

    }

    /**
     * Builds a "shareToYZJ" payload for a mobile bill that has no cached share data. Title is the
     * form caption, content and cellContent are both the localized bill-number sentence, and
     * webpageUrl points to the current form and record. As a side effect it stores the callback
     * address in the callBackUrl field.
     */
    private Map<String,Object> getShareDataGeneral(){


        IDataModel model = getView().getService(IDataModel.class);
        // The form caption becomes the share title.
        String title = getView().getFormShowParameter().getFormConfig().getCaption().toString();

        String content = null;
        String webpageUrl = null;
        String cellContent = null;
        String sharedObject = null;
        String yzjGroupId = null;
        List<String> listSelected =new ArrayList<>();
        String strSQL ="";
        strSQL="SELECT FOpenid FROM (SELECT FOpenid FROM t_sec_user  ORDER BY FOpenid )WHERE ROWNUM <= 3  ORDER BY FOpenid ";

        SqlParameter[] params = {};
        // The payload is always built. The user query runs only with parameters that narrow it to
        // the share's users; with none, no user is preselected.
        if (params.length == 0) {

            if (params.length > 0) {
            listSelected = DB.query(DBRoute.basedata, strSQL, params, new ResultSetHandler<List<String>>() {
                @Override
                public List<String> handle(ResultSet rs) throws Exception {
                    List<String> list = new ArrayList<>();
                    try {
                        while (rs.next()) {
                            list.add(rs.getString("FOpenId"));
                        }
                        return list;
                    } catch (SQLException e) {
                        throw new KDException(e, BosErrorCode.sQL,
                                new Object[]{String.format("Error:%s", e.getMessage())});
                    }
                }
            });
            }
            String billNoField = "";
            String billNo = "";
            // The bill number is read only when the entity is a bill type. For any other form it
            // stays empty and becomes the placeholder below.
            if (model.getDataEntityType() instanceof BillEntityType) {
                BillEntityType billEntityType = (BillEntityType) model.getDataEntityType();
                billNoField = billEntityType.getBillNo();
                billNo = (String) model.getValue(billNoField);
            }

            // Empty arguments make getShareUrl use the current form id and the show parameter's pk
            // id.
            String formUrl = getShareUrl("","");

            // A blank bill number is replaced by a localized placeholder so the formatted sentence
            // never shows empty brackets.
            if (StringUtils.isBlank(billNo)) {
                billNo = ResManager.loadKDString("空", "YzjContextMenuClickPlugin_0", "bos-form-core", new Object[0]);
            }
            // The resource text holds one %s. A bill number "B-001" is placed inside the square
            // brackets of that text.
            content = String.format(ResManager.loadKDString("单据编号为：[%s]的单据", "YzjContextMenuClickPlugin_1", "bos-form-core", new Object[0]),
                    billNo);
            webpageUrl = formUrl;
            cellContent = String.format(ResManager.loadKDString("单据编号为：[%s]的单据", "YzjContextMenuClickPlugin_1", "bos-form-core", new Object[0]),
                    billNo);;
            sharedObject = "all";
            yzjGroupId = "";

            // This assigns the instance field, not a local, so the value stays there after the
            // method returns.
            callBackUrl = getCallBackUrl();

            Map<String,Object> arg = new HashMap<String,Object>();
            arg.put("shareType", shareType);
            arg.put("appId", appId);
            arg.put("appName", appName);
            arg.put("lightAppId", lightAppId);
            arg.put("title", title);
            arg.put("content", content);
            arg.put("thumbData", thumbData);
            // With no user query run, "selected" is sent as an empty list.
            arg.put("selected", listSelected);
            arg.put("webpageUrl", webpageUrl);
            arg.put("cellContent", cellContent);
            arg.put("sharedObject", sharedObject);
            arg.put("callBackUrl", callBackUrl);
            arg.put("yzjGroupId", yzjGroupId);
            Date d1 = new Date();
            log.info("开始请求云之家,开始时间："+d1.toString());
            log.info("getShareDataGeneral："+"单击轻应用分享另外分支的内容URL："+webpageUrl);
            log.info("getShareDataFromPlugin.getShareDataFromPlugin："+"云之家分享：单击轻应用分享插件分支yzjGroupId："+yzjGroupId);
            log.info("getShareDataFromPlugin.getShareDataFromPlugin："+"云之家分享：单击轻应用分享插件分支callBackUrl："+callBackUrl);

            return arg;
        }
        return null;
    }

    /**
     * Payload for views that are neither mobile bill views nor mobile views. appName serves as
     * title, content and cellContent, and the thumbnail and group id are sent empty.
     */
    private Map<String,Object> getShareDataOther(){

        String content = "";
        String webpageUrl = "";
        String cellContent = "";
        String sharedObject = "all";

        String formUrl = getShareUrl("","");
        content = appName;
        cellContent = appName;
        String title = appName;
        // Resets the shared callBackUrl field, so a value left by an earlier getShareDataGeneral
        // call is not kept.
        callBackUrl = "";


        Map<String,Object> arg = new HashMap<String,Object>();
        arg.put("shareType", shareType);
        arg.put("appId", appId);
        arg.put("appName", appName);
        arg.put("lightAppId", lightAppId);
        arg.put("title", title);
        arg.put("content", content);
        arg.put("thumbData", "");
        arg.put("webpageUrl", formUrl);
        arg.put("cellContent", cellContent);
        arg.put("sharedObject", sharedObject);
        arg.put("callBackUrl", callBackUrl);
        arg.put("yzjGroupId", "");
        log.info("getShareDataOther："+"单击轻应用分享另外分支的内容URL："+webpageUrl);
        return arg;
    }

    /**
     * The bill's show parameter, or null for a form opened with no bill pk (a new bill, or a form
     * that is no bill).
     */
    private BillShowParameter getBillShowParameter() {
        // The result is null only when the show parameter is not a BillShowParameter. A bill whose
        // pk id is blank still returns the parameter, so callers check getPkId themselves.
        return getView().getFormShowParameter() instanceof BillShowParameter
                ? (BillShowParameter)getView().getFormShowParameter() : null;
    }

    /**
     * Builds the mobile URL that opens a form, and a record when a pk id is known, on the same
     * server that received the current request. The result is empty when the request URL contains
     * neither action path.
     */
    private String getShareUrl (String formid,String pkid){
        //获得当前页面默认的URL地址
        BillShowParameter showParameter = getBillShowParameter();
        // A blank formid switches to the current form. The passed pkid is then ignored and
        // replaced by the show parameter's pk id, or by empty.
        if ( formid == null  || StringUtils.isBlank(formid) ){
            formid = this.getView().getFormShowParameter().getFormId();
            if ( showParameter != null && !(StringUtils.isBlank( showParameter.getPkId() ))){
                pkid = showParameter.getPkId().toString();
            }else{
                pkid="";
            }
        }
        String formUrl = "";
        RequestContext requestContext = RequestContext.get();
        String clientUrl = requestContext.getClientUrl();
        // The base address is whatever comes before the last action path. Example:
        // "base/form/invokeAction.do" gives "base".
        int last = clientUrl.lastIndexOf("/form/invokeAction.do");
        if (last <= 0) {
            last = clientUrl.lastIndexOf("/form/batchInvokeAction.do");
        }
        // An action path at index 0 or not found leaves the base unknown, and then an empty URL is
        // returned instead of a relative one.
        if (last > 0) {
            clientUrl = clientUrl.substring(0, last);
            // Example: base "base", form "bill1" and pk "100" give
            // "base/mobile.html?ierpanchor=form/bill1/?pkId=100".
            formUrl = clientUrl + "/mobile.html?ierpanchor=form/" + formid;
            if (!"".equals(pkid)  && !StringUtils.isBlank(pkid)  ) {
                formUrl = formUrl + "/?pkId=" + pkid;
            }
        }
        log.info("    @@@单据分享的URL:"+ formUrl);
        return formUrl;
    }

    /**
     * Builds the chat callback address for the current form and record, with the base found the
     * same way as in getShareUrl. The result is empty when the request URL contains neither action
     * path.
     */
    private String getCallBackUrl(){
        String formid = this.getView().getFormShowParameter().getFormId();
        String  callBackUrl = "";
        BillShowParameter showParameter = getBillShowParameter();
        String pkid = "";
        if ( showParameter != null && !(StringUtils.isBlank( showParameter.getPkId() ))){
            pkid = showParameter.getPkId().toString();
        }
        RequestContext requestContext = RequestContext.get();
        String clientUrl = requestContext.getClientUrl();
        int last = clientUrl.lastIndexOf("/form/invokeAction.do");
        if (last <= 0) {
            last = clientUrl.lastIndexOf("/form/batchInvokeAction.do");
        }
        if (last > 0) {
            clientUrl = clientUrl.substring(0, last);
            // The address ends in "?" and each parameter is appended with "&". Example: pk "100"
            // and form "bill1" give "base/auth/yzjChatCallbackAction.do?&pkid=100&formId=bill1".
            callBackUrl = clientUrl + "/auth/yzjChatCallbackAction.do?";
            if (!"".equals(pkid)  && !StringUtils.isBlank(pkid)  ) {
                callBackUrl = callBackUrl + "&pkid=" + pkid;
            }
            if (!"".equals(formid)  && !StringUtils.isBlank(formid)  ) {
                callBackUrl = callBackUrl + "&formId=" + formid;
            }
        }
        return callBackUrl;
    }
    /**云之家:单击分享插件回调1.通过 addAction("shareToYZJ",arg)给客户端发送 shareToYZJ。
     */
    private void sendShareData(){
        // Only mobile views go through the cache or bill payloads. Every other view gets the
        // app-level payload from getShareDataOther.
        if ((this.getView() instanceof IMobileBillView) || (this.getView() instanceof IMobileView)) {

            log.debug("--------正在准备分享到云之家的信息...");
            IPageCache pageCache = getView().getService(IPageCache.class);
            String sYzjShareData = pageCache.get("yzjShareData");

            log.info("--------云之家分享插件sYzjShareData="+sYzjShareData );

            // A non-blank "yzjShareData" cache entry, written by other code for this page, takes
            // priority over the payload built from the bill.
            if ( !StringUtils.isBlank(sYzjShareData)) {
                rtnArg = this.getShareDataFromPlugin();
                log.info("--------云之家分享插件开始！");
            }else{
                rtnArg = this.getShareDataGeneral();
                log.info("--------云之家分享移动通用单据开始！");

            }

            // A null payload sends no action at all, so the client gets nothing.
            if (rtnArg != null){
                ((IClientViewProxy) this.getView().getService(IClientViewProxy.class)).addAction("shareToYZJ", rtnArg);
                log.info("--------云之家分享完毕！");
            }


        }else{
            rtnArg = this.getShareDataOther();
            ((IClientViewProxy) this.getView().getService(IClientViewProxy.class)).addAction("shareToYZJ", rtnArg);
            log.info("--------云之家分享其他单据完毕！");

        }

    }
    /**
     * Asks a class loaded by name at runtime to create or find a chat group for one user map plus
     * the current user. It returns the group id, or an empty string when the call gives back no
     * group.
     */
    private String getCreatedChatGoupId(Map<String, String> mpUser){
        try
        {
            List<Map<String, String>> chatUsers = new ArrayList<>();
            chatUsers.add(mpUser);

            String clazzName = "kd.bos.login.yunzhijia.YunzhijiaUtils";
            // The class is looked up by name when the call runs, so a missing class ends in the
            // catch below and not at class load.
            Class<?> clazz = Class.forName(clazzName);
            Method method = clazz.getMethod("getImGroupIdByOpenIds", Map.class, List.class);
            Map<String, String> curUser = new HashMap<>();
            String tenantId =  RequestContext.get().getTenantId();
            curUser.put("tenantId", tenantId);
            log.info("--------云之家建组并发起沟通tenantId！"+tenantId );

            curUser.put("userId", RequestContext.get().getUserId());
            curUser.put("userName", RequestContext.get().getUserName());
            curUser.put("userOpenId",RequestContext.get().getUserOpenId());
            // The current user's tenant id, user id, name and open id describe who starts the
            // group. The given user map is sent inside a one-element list.
            Map<String, Object> group = (Map<String, Object>)method.invoke(clazz.newInstance(), new Object[] { curUser, chatUsers });
            // An empty or null result map gives an empty id. A map that lacks "groupId" throws
            // here, and the catch below wraps that.
            String groupId = MapUtils.isNotEmpty(group) ? group.get("groupId").toString() : "";
            // With an empty id the user is told the chat could not start, and the empty id is
            // still returned, so callers must check it.
            if ((StringUtils.isEmpty(groupId)) && (null != getView()))
            {
                getView().showConfirm(ResManager.loadKDString("发起沟通失败，请联系管理员", "YzjContextMenuClickPlugin_11", "bos-form-core", new Object[0]), MessageBoxOptions.OK);
            }
            return groupId;
        }
        catch (Exception ex)
        {
            // Every failure in the block, including a missing class or method, is rethrown as one
            // KDException whose message carries the cause's message.
            throw new KDException(String.format(ResManager.loadKDString("调用云之家聊天群组失败.%s", "YzjContextMenuClickPlugin_3", "bos-form-core", new Object[0]), new Object[] { ex.getMessage() }));
        }
    }

    /**
     * 添加用户到聊天群组
     */
    private boolean addUserToChatGroup(List<String> openIds, String groupId){
        // Adds the given open ids to an existing chat group through the same runtime-loaded class,
        // passing the current user's tenant id, user id, name and open id.
        try
        {
            String clazzName = "kd.bos.login.yunzhijia.YunzhijiaUtils";
            Class<?> clazz = Class.forName(clazzName);
            // The target method takes the user map, the list of open ids and the group id, in that
            // order, matching the invoke arguments below.
            Method method = clazz.getMethod("addUserToChatGroup", new Class[] { Map.class, List.class, String.class });
            Map<String, String> curUser = new HashMap<>();

            String tenantId =  RequestContext.get().getTenantId();
            curUser.put("tenantId", tenantId);
            log.info("--------云之家建组并发起沟通tenantId！"+tenantId );

            curUser.put("userId",  RequestContext.get().getUserId());
            curUser.put("userName", RequestContext.get().getUserName());
            curUser.put("userOpenId", RequestContext.get().getUserOpenId());
            // A null result from the invoked method would fail when unboxed here, and the catch
            // below then treats it as a failure.
            boolean suc = ((Boolean)method.invoke(clazz.newInstance(), new Object[] { curUser, openIds, groupId })).booleanValue();

            return suc;
        }
        catch (Exception ex)
        {
            // Failures are shown to the user and reported as false instead of thrown.
            // createAndChat ignores the result, so its chat still starts after a failed add.
            getView().showErrMessage(ResManager.loadKDString("添加人员到聊天群组失败", "YzjContextMenuClickPlugin_4", "bos-form-core", new Object[0]), ex.getMessage());
            return false;
        }
    }
    /**云之家:单击发起沟通插件回调1.通过 addAction("chat",arg)给客户端发送 chat。
     */
    private void sendChatData(String type, Map<String,Object> mData) throws InterruptedException{
        // Turns the caller's map into the "chat" action arguments. The target is picked in this
        // order: openId, else groupId, and an oid is added when present. If none is given, the
        // current user's open id is used as oid.
        RequestContext requestContext = RequestContext.get();
        Map<String, Object> arg =new HashMap<>();

        Boolean isNeedDefault = true;
        // A non-empty openId wins over groupId, because groupId is checked only in the else
        // branch.
        if (!"".equals(mData.get("openId"))  && mData.get("openId") != null){
            arg.put("openId", mData.get("openId"));
            log.info("sendChatData：openId="+mData.get("openId") );
            isNeedDefault = false;
        }else if (!"".equals(mData.get("groupId")) && mData.get("groupId") != null ){
            isNeedDefault = false;

            arg.put("groupId", mData.get("groupId"));
            log.info("sendChatData：groupId="+mData.get("groupId"));

        }
        // oid is checked separately, so it can sit beside openId or groupId. Like them, it clears
        // the default.
        if (!"".equals(mData.get("oid"))  && mData.get("oid") != null){
            arg.put("oid", mData.get("oid"));
            log.info("sendChatData：oid="+mData.get("oid") );
            isNeedDefault = false;
        }


        // Example: an empty map ends with oid and openId both set to the current user's open id.
        if (isNeedDefault)
        {
            arg.put("oid" ,requestContext.getUserOpenId());
            log.info("sendChatData(isNeedDefault)：oid="+mData.get("oid") );

        }
        if (!"".equals(mData.get("draft"))  && mData.get("draft")!= null){
            arg.put("draft", mData.get("draft"));
        }
        // oid is copied into openId only when openId is still unset. Example: {oid: "u1"} is sent
        // as {oid: "u1", openId: "u1"}, while {groupId: "g1"} stays as it is.
        Object oid = arg.get("oid");
        // 如果arg中为openId赋值，则无需处理
        if (StringUtils.isNotBlank(oid) && !arg.containsKey("openId"))
        {
            arg.put("openId", oid);
        }
        // Only a type equal to "chat_pc", in any letter case, selects the PC action. Every other
        // type, such as "chat", sends "chat".
        if("chat_pc".equals(type.toLowerCase(Locale.ENGLISH))) {
            ((IClientViewProxy)getView().getService(IClientViewProxy.class)).addAction("chatToYZJ_PC", arg);
        } else {
            ((IClientViewProxy)getView().getService(IClientViewProxy.class)).addAction("chat", arg);
        }

    }

    /**
     * Starts a chat for a caller's map and returns the group id used, which is null or empty when
     * no group is involved. One openId chats directly, or inside a given groupId after adding that
     * user. A comma-separated openId list joins an existing group or creates one, and a group
     * title and content are applied asynchronously afterwards.
     */
    private String createAndChat(String type, Map<String,Object> mData){

        String groupId = null;
        // A null map returns null before any chat or theme call is made.
        if(mData == null) {
            return groupId;
        }
        Map<String, String> mUser = new HashMap<>();

        if (mData.get("openId") != null ) {
            String OId = mData.get("openId").toString();
            //单用户直接和单用户聊天
            if (!OId.contains(",")) {
                // For a single user only the draft carries over into the chat map. All other
                // entries in mData are left out.
                Map<String, Object> mChat = new HashMap<>();
                mChat.put("draft", mData.get("draft"));
                // With a group id the user is added first and the chat targets the group. Without
                // one the chat goes straight to the user as oid.
                if (mData.get("groupId") != null) {// 已经存在聊天群组。1.增加群成员，2.调用聊天接口发起聊天
                    groupId = mData.get("groupId").toString();
                    List<String> openIds = new ArrayList<>();
                    openIds.add(OId);
                    addUserToChatGroup(openIds,groupId);
                    mChat.put("groupId", groupId);
                    try {
                        // Waits one second after adding the member before the chat action is
                        // queued.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        log.error(e.getMessage());
                    }
                } else {//不存在聊天群组，直接聊天
                    mChat.put("oid", mData.get("openId").toString());
                }
                try {
                    sendChatData(type,mChat);
                } catch (InterruptedException e) {
                    log.error(e.getMessage());
                }
            }


            if(OId.contains(",")) {//多用户在一个聊天群组中聊天
                if (mData.get("groupId") != null) {//存在聊天群组，添加成员后发起聊天
                    groupId = mData.get("groupId").toString();
                    String openId = mData.get("openId").toString().trim();
                    // Only one trailing comma is removed. Example: "a,b," becomes "a,b" and splits
                    // into ["a", "b"].
                    if (openId.lastIndexOf(",") ==  (openId.length() -1) ) {
                        openId = openId.substring(0,openId.length() -1);
                    }
                    // Arrays.asList returns a fixed-size list backed by the split array.
                    this.addUserToChatGroup(
                            Arrays.asList(openId.split(","))
                            , groupId);

                } else {//不存在聊天群组
                    // The whole comma-joined string is sent as the user map's openId. Missing
                    // userName and businessKey become empty, and assignGroupOwner defaults to
                    // "true".
                    mUser.put("openId", mData.get("openId").toString());


                    mUser.put("userName", mData.get("userName") != null ? mData.get("userName").toString() : "");
                    mUser.put("businessKey", mData.get("businessKey") != null ? mData.get("businessKey").toString() : "");
                    mUser.put("assignGroupOwner", mData.get("assignGroupOwner") != null ? mData.get("assignGroupOwner").toString() : "true");
                    // 调用接口创建群组
                    groupId = this.getCreatedChatGoupId(mUser);
                }
                // A chat starts only when a group id is known. The existing or new group then
                // becomes the chat target, with the caller's draft.
                if (StringUtils.isNotEmpty(groupId)) {
                    Map<String, Object> mChat = new HashMap<>();
                    mChat.put("groupId", groupId);
                    mChat.put("draft", mData.get("draft"));
                    try {
                        sendChatData(type,mChat);
                    } catch (InterruptedException e) {
                        log.error(e.getMessage());
                    }
                }
            }
        }


        // Without openId a groupId entry must be present, because toString is called on it. An
        // empty id returns before any chat action is sent.
        if(mData.get("openId") == null ) { //不用进行组员的判断
            groupId = mData.get("groupId").toString();
            if ("".equals(groupId) || groupId == null) { //groupId没有传值
                return groupId;
            }
            Map<String, Object> mChat = new HashMap<>();
            mChat.put("groupId", groupId);
            mChat.put("draft", mData.get("draft"));
            try {
                sendChatData(type, mChat);
            } catch (InterruptedException e) {
                log.error(e.getMessage());
            }
        }

        // 设置群组的主题属性
        setYzjChatGroupTheme(groupId, mData);

        // The theme call above runs for every path that reaches it, and skips itself when the id,
        // content or title is blank.
        return groupId;


    }

    /**
     * 多线程异步方式添加云之家聊天群组主题
     *
     * @param groupId  群组id
     * @param params   主题信息
     */
    private void setYzjChatGroupTheme(String groupId, Map<String, Object> params) {
        // Nothing is submitted when the group id is blank or the map lacks a non-blank content or
        // title.
        if (StringUtils.isBlank(groupId) || StringUtils.isBlank(params.get("content")) || StringUtils.isBlank(params.get("title"))) {
            return;
        }
        try {
            // The task runs on a pool thread that carries the current request context, so this
            // method returns without waiting for the theme to be set.
            ThreadPools.executeOnceIncludeRequestContext("Thread-SetYzjChatGroupTheme", () -> {
                try {
                    String clazzName = "kd.bos.login.yunzhijia.YunzhijiaUtils";
                    Class<?> clazz = Class.forName(clazzName);
                    Method createAndChatMethod = clazz.getMethod("setYzjChatGroupTheme", String.class, Map.class);
                    createAndChatMethod.invoke(clazz.newInstance(), groupId, params);
                } catch (Exception e) {
                    // This exception is thrown on the worker thread, so the outer catch does not
                    // see it. That catch only covers failures to submit the task.
                    throw new KDBizException("多线程异步设置群组主题失败");
                }
            });
        } catch (Exception e) {
            log.error("添加云之家聊天群组主题失败，群组id为【" + groupId + "】.", e );
        }
    }
    /**单击移动秒传插件回调1.通过 addAction("socialShare",arg)给客户端发送 socialShare。
     */
    private void sendSocialShareData(){

        // The "yzjSocialShareData" cache entry, when not blank, takes priority over the bill-based
        // payload.
        IPageCache pageCache = getView().getService(IPageCache.class);
        String sYzjShareData = pageCache.get("yzjSocialShareData");
        if ( !StringUtils.isBlank(sYzjShareData)) {
            rtnArg = this.getSocialShareDataFromPlugin();
            log.info("--------云之家分享插件开始！");
        }else{

            // Unlike sendShareData, the "socialShare" action is sent whatever the payload turns
            // out to be, null included.
            rtnArg = this.getSocialShareDataGeneral();
            log.info("--------云之家分享移动通用单据开始！");

        }
        ((IClientViewProxy) this.getView().getService(IClientViewProxy.class)).addAction("socialShare", rtnArg);



    }



    /**
     * Builds the social-share payload from the current bill. shareType and shareWay sit at the top
     * level, and title (form caption), description (bill-number sentence), thumbData and
     * webpageUrl sit in a nested "shareContent" map. contextMenuClick also sends this payload as a
     * calendar event.
     */
    private 	Map<String,Object> getSocialShareDataGeneral(){


        IDataModel model = getView().getService(IDataModel.class);
        String title = getView().getFormShowParameter().getFormConfig().getCaption().toString();


        String content = "";
        String webpageUrl = "";


        String billNoField = "";
        String billNo = "";
        // As in getShareDataGeneral, only bill entities supply a number; other forms get the
        // localized placeholder.
        if (model.getDataEntityType() instanceof BillEntityType) {
            BillEntityType billEntityType = (BillEntityType) model.getDataEntityType();
            billNoField = billEntityType.getBillNo();
            billNo = (String) model.getValue(billNoField);
        }

        String formUrl = getShareUrl("","");

        if (StringUtils.isBlank(billNo)) {
            billNo = ResManager.loadKDString("空", "YzjContextMenuClickPlugin_0", "bos-form-core", new Object[0]);
        }
        content = String.format(ResManager.loadKDString("单据编号为：[%s]的单据", "YzjContextMenuClickPlugin_1", "bos-form-core", new Object[0]),
                billNo);
        webpageUrl = formUrl;
        Map<String,Object> arg = new HashMap<String,Object>();
        Map<String, Object> shareContent = new HashMap<>();
        arg.put("shareType", socialShareType);
        arg.put("shareWay", shareWay);
        shareContent.put("title", title);
        shareContent.put("description", content);
        shareContent.put("thumbData", thumbData);
        shareContent.put("webpageUrl", webpageUrl);
        arg.put("shareContent", shareContent);
        Date d1 = new Date();
        log.info("开始请求云之家,开始时间："+d1.toString());
        log.info("sendSocialShareData："+"云之家分享到同事圈通用："+shareContent);
        return arg;
    }
    /**
     * Reads the cached social-share JSON and uses only the first ShareContent entry. Returns null
     * when the list is missing or empty.
     */
    private 	Map<String,Object> getSocialShareDataFromPlugin(  ){

        String webpageUrl = "";
        String description = "";


        IPageCache pageCache = getView().getService(IPageCache.class);
        String sYzjShareData = pageCache.get("yzjSocialShareData");
        YzjSocialShareDataModel yzjShareDataModel = (YzjSocialShareDataModel)SerializationUtils.fromJsonString(sYzjShareData, YzjSocialShareDataModel.class);
        ArrayList<YzjSocialShareDataModel.ShareContent>   sContent = yzjShareDataModel.getShareContent();
        if (sContent != null && sContent.size() > 0 ) {

            YzjSocialShareDataModel.ShareContent sc = sContent.get(0);

            String title = sc.getTitle();
            webpageUrl = sc.getWebpageUrl();
            description = sc.getDescription();


            Map<String, Object> arg = new HashMap<String, Object>();
            Map<String, Object> shareContent = new HashMap<>();
            arg.put("shareType", socialShareType);
            arg.put("shareWay", shareWay);
            shareContent.put("title", title);
            shareContent.put("description", description);
            shareContent.put("thumbData", thumbData);
            shareContent.put("webpageUrl", webpageUrl);
            log.info("getSocialShareDataFromPlugin："+"单击轻应用分享插件分支webpageUrl："+webpageUrl);
            arg.put("shareContent", shareContent);
            return arg;
        }else{
            return null;
        }
    }
    /**
     * Builds a social-share payload from a caller's map. The title, webpageUrl and description
     * entries must be present because toString is called on each, and the default thumbnail is
     * always used.
     */
    private 	Map<String,Object> getSocialShareDataFromPlugin( Map<String, Object> mSocialShareData ){

        String webpageUrl = "";
        String description = "";


        String title = mSocialShareData.get("title").toString();

        webpageUrl = mSocialShareData.get("webpageUrl").toString();
        description = mSocialShareData.get("description").toString();


        Map<String,Object> arg = new HashMap<String,Object>();
        Map<String, Object> shareContent = new HashMap<>();
        arg.put("shareType", socialShareType);
        arg.put("shareWay", shareWay);
        shareContent.put("title", title);
        shareContent.put("description", description);
        shareContent.put("thumbData", thumbData);
        shareContent.put("webpageUrl", webpageUrl);
        log.info("getSocialShareDataFromPlugin："+"单击轻应用分享插件分支webpageUrl："+webpageUrl);
        arg.put("shareContent", shareContent);
        return arg;
    }
    /**
     * Looks up the chat group id stored for a form and record. Returns an empty string when no row
     * matches.
     */
    private String getGroupId(String formid,String pkid){
        String strSQL ="";
        strSQL="SELECT FGROUPID FROM T_BAS_BILLYZJGROUP Where FFORMID=? AND FPKID=?  ORDER BY FGROUPID ";
        List<String>  listSelected = new ArrayList<>();
        SqlParameter[] params = {
                new SqlParameter(":FFORMID", Types.VARCHAR, formid),
                new SqlParameter(":FPKID", Types.VARCHAR, pkid)
        };
        String groupid = "";
        // The handler reads at most one row. With the ORDER BY, that row holds the lowest FGROUPID
        // for the pair.
        listSelected = DB.query(DBRoute.basedata, strSQL, params, new ResultSetHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> list = new ArrayList<>();
                try {
                    if (rs.next()) {
                        list.add(rs.getString("FGROUPID"));
                    }
                    return list;
                } catch (SQLException e) {
                    throw new KDException(e, BosErrorCode.sQL,
                            new Object[]{String.format("Error:%s", e.getMessage())});
                }
            }
        });
        // An empty result leaves the group id as an empty string instead of null.
        if (!StringUtils.isBlank(listSelected) && listSelected != null && listSelected.size() > 0 ){
            groupid = listSelected.get(0);
        }
        return groupid;
    };
    /**单击生成日历插件回调1.通过 addAction("addCalendarEvent",mCalendarData)给客户端发送 addCalendarEvent
     */
    public void addCalendarEvent(Map<String,Object> mCalendarData){
        // The map is passed to the client unchanged; no keys are added or checked here.
        log.info("--------生成日历插件开始！");
        ((IClientViewProxy) this.getView().getService(IClientViewProxy.class)).addAction("addCalendarEvent", mCalendarData);

    }

    /**
     * Dispatches programmatic calls by API name. A non-empty "chattype" replaces the default
     * "chat" type. "addUserToChatGroup" adds the comma-separated "openId" users to "groupId";
     * unknown names do nothing.
     */
    public void yzjInterface(String sApiName,Map<String,Object> mData){

        // Default chat type. A non-empty "chattype" entry replaces it, so the api name "chat_pc"
        // alone still sends the "chat" action unless chattype is "chat_pc".
        String chat = "chat";
        switch (sApiName){
            case "addCalendarEvent":
                addCalendarEvent(mData);
                break;
            case "chat":
                // This branch uses toString, while the chat_pc and createAndChat branches cast to
                // String, where a non-String chattype throws ClassCastException.
                if(mData.get("chattype") != null && !"".equals(mData.get("chattype").toString())) {
                    chat = mData.get("chattype").toString();
                }
                try {
                    sendChatData(chat,mData);
                } catch (InterruptedException e) {
                    log.error(e.getMessage());
                }
                break;
            case "chat_pc":
                if(mData.get("chattype") != null && !"".equals((String) mData.get("chattype"))) {
                    chat = (String)mData.get("chattype");
                }
                try {
                    sendChatData(chat,mData);
                } catch (InterruptedException e) {
                    log.error(e.getMessage());
                }
                break;
            case "createAndChat":
                if(mData.get("chattype") != null && !"".equals((String) mData.get("chattype"))) {
                    chat = (String)mData.get("chattype");
                }
                createAndChat(chat, mData);
                break;
            case "share":
                // The map-based builder can overwrite the instance appId, appName and lightAppId
                // for later shares.
                Map<String,Object> rtnArg = this.getShareDataFromPlugin(mData);
                ((IClientViewProxy) this.getView().getService(IClientViewProxy.class)).addAction("shareToYZJ", rtnArg);
                break;
            case "socialShare":
                Map<String,Object> rtn = this.getSocialShareDataFromPlugin(mData);
                ((IClientViewProxy) this.getView().getService(IClientViewProxy.class)).addAction("socialShare", rtn);
                break;
            case "addUserToChatGroup":
                // openId and groupId must both be present. Example: "a,b" adds users "a" and "b",
                // and no trailing comma is trimmed here.
                addUserToChatGroup(Arrays.asList(mData.get("openId").toString().split(",")), mData.get("groupId").toString());
                break;
        }
    }

    /**
     * Only "createAndChat" returns a map, holding "groupId" with whatever createAndChat returned,
     * possibly null or empty. Any other name returns null.
     */
    public Map<String,String> yzjInterfaceWithRerurn(String sApiName,Map<String,Object> mData){
        Map<String,String> rtnData = null;
        String chat = "chat";
        switch (sApiName){

            case "createAndChat":
                if(mData.get("chattype") != null && !"".equals((String) mData.get("chattype"))) {
                    chat = (String)mData.get("chattype");
                }
                String groupid= createAndChat(chat, mData);
                rtnData = new HashMap<>();
                rtnData.put("groupId", groupid);
                break;
        }
        return rtnData;
    }

    /**
     * 接口：云之家分享
     */
    private Map<String,Object> getShareDataFromPluginNew(  ){
        // Like the cache-based getShareDataFromPlugin, but it validates the model first and
        // returns null after showing a tip when validation fails. It fills webpageUrl from formid
        // and pkid when the cache gives none, and looks up the group only when formid is set.
        String content = null;
        String webpageUrl = null;
        String cellContent = null;
        String sharedObject = null;
        String yzjGroupId = null;
        String title = null;
        List<String> listSelected =new ArrayList<>();

        IPageCache pageCache = getView().getService(IPageCache.class);
        String sYzjShareData = pageCache.get("yzjShareData");
        YzjShareDataModel yzjShareDataModel = (YzjShareDataModel)SerializationUtils.fromJsonString(sYzjShareData, YzjShareDataModel.class);
        if(!checkShareDataValide(yzjShareDataModel)){
            return  null;
        }
        title = yzjShareDataModel.getTitle();
        listSelected = yzjShareDataModel.getSelected();
        content = yzjShareDataModel.getcontent();
        webpageUrl = yzjShareDataModel.getWebpageUrl();

        String formid = yzjShareDataModel.getFormid();
        String pkid = yzjShareDataModel.getPkId();

        // Given a formid, getShareUrl keeps the passed pkid. With a blank formid it falls back to
        // the current form and record.
        if (webpageUrl == null || StringUtils.isBlank(webpageUrl)  ){
            webpageUrl = getShareUrl(formid,pkid);
        }

        cellContent = yzjShareDataModel.getCellContent();
        // sharedObject takes the model's cell content value, and falls back to "all" when that is
        // blank.
        sharedObject = yzjShareDataModel.getCellContent();
        if (sharedObject == null || StringUtils.isBlank(sharedObject) ){
            sharedObject = "all" ;
        }

        yzjGroupId = "";
        if (formid != null && !StringUtils.isBlank(formid) ) {
            yzjGroupId = getGroupId(formid,pkid);
        }
        String callBackUrl = yzjShareDataModel.getCallBackUrl();

        Map<String,Object> arg = new HashMap<String,Object>();
        arg.put("shareType", shareType);
        arg.put("appId", appId);
        arg.put("appName", appName);
        arg.put("lightAppId", lightAppId);
        arg.put("title", title);
        arg.put("content", content);
        arg.put("thumbData", thumbData);
        if ( !StringUtils.isBlank(listSelected) && listSelected != null && listSelected.size() > 0 ){
            arg.put("selected", listSelected);
        }

        arg.put("webpageUrl", webpageUrl);
        arg.put("cellContent", cellContent);
        arg.put("sharedObject", sharedObject);
        arg.put("callBackUrl", callBackUrl);
        arg.put("yzjGroupId", yzjGroupId);
        log.info("getShareDataFromPlugin.getShareDataFromPlugin："+"云之家分享：单击分享插件分支云之家yzjGroupId："+yzjGroupId+ " formid="+formid + " pkid="+pkid);
        log.info("getShareDataFromPlugin.getShareDataFromPlugin："+"云之家分享：单击轻应用分享插件分支callBackUrl："+callBackUrl);
        log.info("getShareDataFromPlugin.getShareDataFromPlugin："+"单击轻应用分享插件分支webpageUrl："+webpageUrl);
        return arg;

    }

    /**
     * Stops at the first failing rule and shows its tip. title, content and cellContent must be
     * non-empty, formid or webpageUrl must be set, and a pkid needs a formid. Example: formid "",
     * webpageUrl "u" and pkid "1" pass the first four checks and fail on pkid.
     */
    private Boolean checkShareDataValide(  YzjShareDataModel yzjShareDataModel){
        if (yzjShareDataModel.getTitle() == null || "".equals(yzjShareDataModel.getTitle())){
            this.getView().showTipNotification(ResManager.loadKDString("参数title不允许为空！", "YzjContextMenuClickPlugin_5", "bos-form-core", new Object[0]));
            return false;
        }
        if (yzjShareDataModel.getcontent() == null || "".equals(yzjShareDataModel.getcontent())){
            this.getView().showTipNotification(ResManager.loadKDString("参数content不允许为空！", "YzjContextMenuClickPlugin_6", "bos-form-core", new Object[0]));
            return false;
        }
        if (yzjShareDataModel.getCellContent() == null || "".equals(yzjShareDataModel.getCellContent())){
            this.getView().showTipNotification(ResManager.loadKDString("参数cellContent不允许为空！", "YzjContextMenuClickPlugin_7", "bos-form-core", new Object[0]));
            return false;
        }
        // Either a form to build the URL from or an explicit URL is needed; both being empty
        // leaves nothing to link to.
        if ( (yzjShareDataModel.getFormid() == null || "".equals(yzjShareDataModel.getFormid()) )
                && (yzjShareDataModel.getWebpageUrl() == null || "".equals(yzjShareDataModel.getWebpageUrl()) ) ){
            this.getView().showTipNotification(ResManager.loadKDString("formid与webpageUrl必须有一个不为空！", "YzjContextMenuClickPlugin_8", "bos-form-core", new Object[0]));
            return false;
        }
        // A pk id alone cannot form a URL or a group lookup, so it is rejected unless a formid
        // comes with it.
        if ( (yzjShareDataModel.getPkId() != null && !"".equals(yzjShareDataModel.getPkId()) )
                && (yzjShareDataModel.getFormid() == null || "".equals(yzjShareDataModel.getFormid()) )  ){
            this.getView().showTipNotification(ResManager.loadKDString("pkid不为空时，formid必须也不为空！", "YzjContextMenuClickPlugin_9", "bos-form-core", new Object[0]));
            return false;
        }

        return true;
    }


    /**
     * Same payload as the cache-based getSocialShareDataFromPlugin: only the first ShareContent
     * entry is used, and the result is null when the list is missing or empty.
     */
    private 	Map<String,Object> getSocialShareDataFromPluginNew(  ){

        String webpageUrl = "";
        String description = "";


        IPageCache pageCache = getView().getService(IPageCache.class);
        String sYzjShareData = pageCache.get("yzjSocialShareData");
        YzjSocialShareDataModel yzjShareDataModel = (YzjSocialShareDataModel)SerializationUtils.fromJsonString(sYzjShareData, YzjSocialShareDataModel.class);
        ArrayList<YzjSocialShareDataModel.ShareContent>   sContent = yzjShareDataModel.getShareContent();
        if (sContent != null && sContent.size() > 0 ) {

            YzjSocialShareDataModel.ShareContent sc = sContent.get(0);

            String title = sc.getTitle();
            title = sc.getTitle();
            webpageUrl = sc.getWebpageUrl();
            description = sc.getDescription();

            Map<String, Object> arg = new HashMap<String, Object>();
            Map<String, Object> shareContent = new HashMap<>();
            arg.put("shareType", socialShareType);
            arg.put("shareWay", shareWay);
            shareContent.put("title", title);
            shareContent.put("description", description);
            shareContent.put("thumbData", thumbData);
            shareContent.put("webpageUrl", webpageUrl);
            log.info("getSocialShareDataFromPlugin："+"单击轻应用分享插件分支webpageUrl："+webpageUrl);
            arg.put("shareContent", shareContent);
            return arg;
        }else{
            return null;
        }
    }

    /**
     * Valid only when the ShareContent list exists, is not empty, and its first entry has a
     * non-empty title. Later entries are not checked.
     */
    private Boolean checkSocialShareDataValide(  YzjSocialShareDataModel yzjShareDataModel){

        ArrayList<YzjSocialShareDataModel.ShareContent>   sContent = yzjShareDataModel.getShareContent();
        // A null list and an empty list show the same tip and both return false.
        if (sContent != null ){

            if (sContent.size() >0){

                YzjSocialShareDataModel.ShareContent sc =  sContent.get(0);
                if (sc.getTitle() == null || "".equals(sc.getTitle())){
                    this.getView().showTipNotification(ResManager.loadKDString("参数title不允许为空！", "YzjContextMenuClickPlugin_5", "bos-form-core", new Object[0]));
                    return false;
                }
                return true;
            }else{
                this.getView().showTipNotification(ResManager.loadKDString("参数ShareContent不允许为空！", "YzjContextMenuClickPlugin_10", "bos-form-core", new Object[0]));
                return  false;
            }

        }else{
            this.getView().showTipNotification(ResManager.loadKDString("参数ShareContent不允许为空！", "YzjContextMenuClickPlugin_10", "bos-form-core", new Object[0]));
            return  false;
        }

    }




}
