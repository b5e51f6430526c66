// Stand-in for the platform's metadata tree node info (clouds, apps, menus).
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public interface NodeInfo {

    String getId();

    LocaleString getName();

    String getNodeType();
}
