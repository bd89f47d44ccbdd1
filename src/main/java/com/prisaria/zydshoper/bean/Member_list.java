/*
 * Candidate members for selection; MemberAdapter shows each ListBean's name and tel, and copies
 * the tapped entry's uid into its parent_id.
 */
package com.prisaria.zydshoper.bean;

import java.util.List;

/**
 * 可选的推广商家 {"error":0,"list":[{"uid":"..","name":"..","tel":".."}]}
 */
public class Member_list {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String uid;
        private String name;
        private String tel;

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getTel() {
            return tel;
        }
    }
}
