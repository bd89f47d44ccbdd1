/*
 * A user's profile: name, phone, identity card number, the names of the two card photos, the
 * avatar and QR code images, region text, detail address and the referrer's id. All values are
 * Strings with getters only. The image fields hold file names, not loaded images.
 */
package com.prisaria.zydshoper.bean;

/**
 * 用户信息，Result_UserInfo 的 list 对象
 */
public class UserInfo {
    private String name;
    private String tel;
    private String idCard;//身份证号
    private String idCardZheng;//身份证正面图片名
    private String idCardFan;//身份证反面图片名
    private String imgName;//头像图片名
    private String qrcodeName;//二维码图片名
    private String regionName;//"省,市,区"
    private String regionAddressDetail;
    private String parentUid;//推荐人id

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getIdCardZheng() {
        return idCardZheng;
    }

    public String getIdCardFan() {
        return idCardFan;
    }

    public String getImgName() {
        return imgName;
    }

    public String getQrcodeName() {
        return qrcodeName;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRegionAddressDetail() {
        return regionAddressDetail;
    }

    public String getParentUid() {
        return parentUid;
    }
}
