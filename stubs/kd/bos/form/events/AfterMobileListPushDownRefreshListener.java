// Stand-in for the platform's listener of the mobile list's pull-down refresh.
package kd.bos.form.events;

public interface AfterMobileListPushDownRefreshListener {

    void afterPushDownRefresh(AfterMobileListPushDownRefreshEvent e);
}
