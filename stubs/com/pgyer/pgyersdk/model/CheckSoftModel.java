// Stand-in for the Pgyer SDK's build model (not served by any registry): a published build.
package com.pgyer.pgyersdk.model;

public class CheckSoftModel {
    private final int buildVersionNo;
    private final String buildUpdateDescription;

    public CheckSoftModel(int buildVersionNo, String buildUpdateDescription) {
        this.buildVersionNo = buildVersionNo;
        this.buildUpdateDescription = buildUpdateDescription;
    }

    /** 版本号（versionCode） */
    public int getBuildVersionNo() {
        return buildVersionNo;
    }

    /** 更新说明 */
    public String getBuildUpdateDescription() {
        return buildUpdateDescription;
    }
}
