// Stand-in for the com.xuexiang.xupdate member(s) this app calls; not the library itself.
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;

/** Turns the update server's answer into an UpdateEntity (setting hasUpdate). */
public interface IUpdateParser {
    UpdateEntity parseJson(String json) throws Exception;
}
