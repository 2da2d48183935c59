/*
 * Parses the update reply with the proxy's parser and passes on to the proxy only an entity that
 * has an update; a null or no-update result ends silently.
 */
package com.beltetec.cloud.custom;

import com.elvishew.xlog.XLog;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateChecker;
import com.xuexiang.xupdate.proxy.IUpdateProxy;

/**
 * Prompts for a newer version; an answer without one shows nothing.
 */
public class CustomUpdateChecker implements IUpdateChecker {
    @Override
    public void processCheckResult(String result, IUpdateProxy updateProxy) {
        try {
            UpdateEntity entity = updateProxy.parseJson(result);
            if (entity != null && entity.isHasUpdate()) {
                updateProxy.findNewVersion(entity);
            }
        } catch (Exception e) {
            XLog.e("检查更新失败：" + e);
        }
    }
}
