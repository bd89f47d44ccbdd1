/*
 * Response holding the bank cards bound to the account as a list of ListBean entries. Only the
 * elements are Serializable and the outer wrapper is not, so only single cards can be placed in an
 * Intent or Bundle as Serializable.
 */
package com.prisaria.zydshoper.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 已绑定的银行卡 {"error":0,"list":[{"uid":"..","name":"..","card_type":"..","card_number":"..",
 * "cardholder":"..","bank_type_address":"..","card_sister_code":"..","is_enabled":"否"}]}
 */
public class AssabBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Serializable: passed to Bank_card_Activity as the "card_info" extra.
     */
    public static class ListBean implements Serializable {
        /**
         * All eight fields are Strings, and the class is static with no outer reference, so
         * serializing an element writes only these values.
         */
        private String uid;
        private String name;//银行名称
        private String card_type;//卡类型
        private String card_number;//卡号
        private String cardholder;//持卡人
        private String bank_type_address;//开户行
        private String card_sister_code;//联行号
        private String is_enabled;//"是"表示银行卡异常

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getCard_type() {
            return card_type;
        }

        public String getCard_number() {
            return card_number;
        }

        public String getCardholder() {
            return cardholder;
        }

        public String getBank_type_address() {
            return bank_type_address;
        }

        public String getCard_sister_code() {
            return card_sister_code;
        }

        public String getIs_enabled() {
            return is_enabled;
        }
    }
}
