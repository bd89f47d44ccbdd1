/*
 * Plain record of a unit score entry holding five independent strings. The snake_case group_date
 * and unit_number_date sit beside the camelCase groupDate and unitNumber, and each of these is
 * separate storage.
 */
package com.prisaria.zydshoper.bean;

public class Unit_Integral_History {

    private String uid;
    private String group_date;
    private String unit_number_date;
    private String unitNumber;
    /**
     * Setting groupDate leaves group_date unchanged, and the reverse also holds, so code must read
     * back the same spelling it wrote.
     */
    private String groupDate;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGroupDate() {
        return groupDate;
    }

    public void setGroupDate(String groupDate) {
        this.groupDate = groupDate;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public String getGroup_date() {
        return group_date;
    }

    public String getUnit_number_date() {
        return unit_number_date;
    }

    public void setGroup_date(String group_date) {
        this.group_date = group_date;
    }

    public void setUnit_number_date(String unit_number_date) {
        this.unit_number_date = unit_number_date;
    }

    /**
     * Prints uid, group_date and unit_number_date only; the camelCase fields never appear in this
     * output.
     */
    @Override
    public String toString() {
        return "Unit_Integral_History{" +
                "uid='" + uid + '\'' +
                ", group_date='" + group_date + '\'' +
                ", unit_number_date='" + unit_number_date + '\'' +
                '}';
    }
}
