/*
 * Table of bank codes and their display names, one Bankcard per entry in bankcardList; the list is
 * not keyed, so finding a code means scanning it.
 */
package com.prisaria.zydshoper.bean;

import java.util.List;

/**
 * 银行编码表，来自 assets/bankcard.json: {"bankcardList":[{"bankCode":"ICBC","bankName":"中国工商银行"}]}
 */
public class Bankcards {
    private List<Bankcard> bankcardList;

    public List<Bankcard> getBankcardList() {
        return bankcardList;
    }

    public static class Bankcard {
        private String bankCode;
        private String bankName;

        public String getBankCode() {
            return bankCode;
        }

        public String getBankName() {
            return bankName;
        }
    }
}
