/*
 * Turns the server's update reply, a Result wrapping a JSON object, into an UpdateEntity for the
 * update library.
 */
package com.beltetec.cloud.custom;

import com.beltetec.cloud.BuildConfig;
import com.beltetec.cloud.data.Result;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateParser;

/**
 * Reads the newest version from the server's answer; it is an update when its code is above
 * BuildConfig.VERSION_CODE.
 */
public class CustomUpdateParser implements IUpdateParser {
    @Override
    public UpdateEntity parseJson(String json) {
        Result<JsonObject> result = new Gson().fromJson(json, new TypeToken<Result<JsonObject>>() {
        }.getType());
        // A non-zero code or missing data returns null, which CustomUpdateChecker treats as no
        // update.
        if (!result.isSucess() || result.getData() == null) {
            return null;
        }
        JsonObject version = result.getData();
        // All four version fields must be present: JsonObject.get returns null for a missing key,
        // and the getAs call that follows then throws.
        int versionCode = version.get("versionCode").getAsInt();
        // For example, server code 12 against VERSION_CODE 11 gives hasUpdate true; 11 or lower
        // gives false, but a full entity is still built.
        return new UpdateEntity()
                .setHasUpdate(versionCode > BuildConfig.VERSION_CODE)
                .setVersionCode(versionCode)
                .setVersionName(version.get("versionName").getAsString())
                .setUpdateContent(version.get("updateContent").getAsString())
                .setDownloadUrl(version.get("downloadUrl").getAsString());
    }
}
