/*
 * List of promoted members with phone, name, avatar image name, date and total score, all kept as
 * Strings.
 */
package com.prisaria.zydshoper.bean;

import java.util.List;

/**
 * 推广的会员 {"error":0,"list":[{"tel":"..","name":"..","imgName":"..","createDate":"..","cScore":".."}]}
 */
public class Members {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String tel;
        private String name;
        private String imgName;//头像图片名
        private String createDate;//推广时间
        private String cScore;//总积分

        public String getTel() {
            return tel;
        }

        public String getName() {
            return name;
        }

        public String getImgName() {
            return imgName;
        }

        public String getCreateDate() {
            return createDate;
        }

        /**
         * The getter keeps the field's lowercase c, so it is getcScore rather than getCScore.
         */
        public String getcScore() {
            return cScore;
        }
    }
}
