/*
 * Version info whose ListBean gives the version code, change log and download path as Strings.
 */
package com.prisaria.zydshoper.bean;

import java.util.List;

/**
 * 版本信息 {"error":0,"list":[{"versioncode":"3","loginfo":"..","downpath":"http://.../x.apk"}]}
 */
public class UpdateApp {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * A String here, while AppUtil.getVersion returns an int, so comparing the two needs
         * Integer.parseInt first.
         */
        private String versioncode;//版本号
        private String loginfo;//更新说明
        private String downpath;//下载地址

        public String getVersioncode() {
            return versioncode;
        }

        public String getLoginfo() {
            return loginfo;
        }

        public String getDownpath() {
            return downpath;
        }
    }
}
