/*
 * Turns bank card codes into display labels: card type codes map to fixed Chinese names, and bank
 * codes are looked up in the bundled bank list.
 */
package com.prisaria.zydshoper.utils;

import android.content.Context;

import com.prisaria.zydshoper.bean.Bankcards;

import java.util.List;

public class BankInfo {


    /**
     * Matches DC, CC, PC or SCC exactly and case-sensitively; any other code keeps the
     * unknown-type label, and cardtype must not be null.
     */
    public static String getCardtype(String cardtype) {
        String cardtypeName = "未知类型";
        if (cardtype.equals("DC")) {
            cardtypeName = "储蓄卡";
        }
        if (cardtype.equals("CC")) {
            cardtypeName = "信用卡";
        }
        if (cardtype.equals("PC")) {
            cardtypeName = "预付费卡";
        }
        if (cardtype.equals("SCC")){
            cardtypeName = "准贷记卡";
        }
        return cardtypeName;
    }

    /**
     * Reloads the whole list through Bankutils on each call and returns the first matching name,
     * or the generic card label when nothing matches.
     */
    public static String getBankName(Context mContext, String bankCode) {
        String bankName = "银行卡";
        List<Bankcards.Bankcard> bankcards = Bankutils.getBankDatas(mContext);
        for (Bankcards.Bankcard bank : bankcards) {
            if (bank.getBankCode().equals(bankCode)) {
                bankName = bank.getBankName();
                break;
            }
        }
        return bankName;
    }
}
