package com.prisaria.zydshoper.bean;

/**
 * 银行卡号查询结果 {"validated":true,"bank":"ICBC","cardType":"DC"}
 */
public class Result_BankCard_Info {
    private boolean validated;

    public boolean isValidated() {
        return validated;
    }

    /**
     * The bank and card type, read from the same top-level JSON.
     */
    public static class Result_BankCard {
        private String bank;//银行编码
        /**
         * Field names must match the JSON keys of the lookup response.
         */
        private String cardType;//DC 储蓄卡, CC 信用卡...

        public String getBank() {
            return bank;
        }

        public String getCardType() {
            return cardType;
        }
    }
}
