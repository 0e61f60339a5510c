/*
 * Plain holder of a user's profile fields, with every field, dates and the head image included,
 * kept as an unparsed String.
 */
package com.belmevan.beans;

public class UserDetailInfo {

    public  String id;
    //员工所在的岗位
    public  String department;
    //工号
    public  String employeeNumber;
    public  String teachDate;
    //用户的逻辑类别
    public  String type;
    //用户姓名
    public  String name;
    //教育水平
    public  String educationLevel;
    //用户的出生地点
    public  String birthPlace;
    //用户报道到学校的时间
    public  String toSchoolDate;
    //用户的民族
    public  String nationality;
    //用户的头像
    public  String userHeadImg;
    public  String idCard;
}
