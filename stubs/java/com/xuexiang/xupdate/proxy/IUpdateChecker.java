// Stand-in for the com.xuexiang.xupdate member(s) this app calls; not the library itself.
package com.xuexiang.xupdate.proxy;

/** Decides, on the main thread, what to do with the update server's answer. */
public interface IUpdateChecker {
    /**
     * @param result      the body of the update server's answer
     * @param updateProxy parses it with the configured parser and shows the prompt
     */
    void processCheckResult(String result, IUpdateProxy updateProxy);
}
