/*
 * Order response whose list is a single ListBean object, not an array, carrying the app id,
 * partner id, prepay id, package, nonce, timestamp and sign fields.
 */
package com.prisaria.zydshoper.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付下单结果 {"error":0,"list":{"appid":"..","partnerid":"..","prepayid":"..","package":"Sign=WXPay",
 * "noncestr":"..","timestamp":"..","sign":".."}}
 */
public class Result_PayWX_suc {
    private ListBean list;

    public ListBean getList() {
        return list;
    }

    public static class ListBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        /**
         * package is a Java keyword, so the field is named packageX and mapped to the JSON key
         * package through Gson's SerializedName.
         */
        @SerializedName("package")
        private String packageX;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
