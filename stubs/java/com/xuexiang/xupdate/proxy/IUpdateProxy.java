// Stand-in for the com.xuexiang.xupdate member(s) this app calls; not the library itself.
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;

/** What a checker can do with an answer: parse it, and prompt for a new version. */
public interface IUpdateProxy {
    /** Parses with the parser given to the builder. */
    UpdateEntity parseJson(String json) throws Exception;

    /** Shows the update prompt, styled by the builder's prompt settings. */
    void findNewVersion(UpdateEntity updateEntity);
}
