// Stand-in for the platform's request context: the current user and language of the thread.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private long currUserId = 1L;
    private String userName = "administrator";
    private Lang lang = Lang.zh_CN;
    private String accountId = "default";
    private String globalSessionId = java.util.UUID.randomUUID().toString();
    private String client = "web";
    private String userOpenId;
    private long orgId = 100000L;
    private String loginIP = "127.0.0.1";

    public static RequestContext get() {
        return CURRENT.get();
    }

    /** The thread's context (every thread has one: a new thread starts with the default user). */
    public static RequestContext getOrCreate() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public String getTenantId() {
        return accountId;
    }

    /** The URL the client calls: the setting domain.contextUrl with the form action path. */
    public String getClientUrl() {
        return System.getProperty("domain.contextUrl", "").replaceAll("/$", "") + "/form/invokeAction.do";
    }

    public String getUserOpenId() {
        return userOpenId;
    }

    public void setUserOpenId(String userOpenId) {
        this.userOpenId = userOpenId;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    /** The org the user is logged in to. */
    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getLoginIP() {
        return loginIP;
    }
}
