/*
 * Reply carrying a nine-field staff record tagged with MyUserInfoAnnot, with orders 0 to 8 and one
 * field marked isTop. DataSort filters a reflected field array to the tagged fields and sorts them
 * by order, since reflection does not promise declaration order.
 */
package com.belmevan.beans;

import com.belmevan.activitys.main.fragments.navtab3.annotations.MyUserInfoAnnot;

import java.lang.reflect.Field;
import java.util.List;

public class MyUserInfoJson {
    public static class MyUserInfo {
        @MyUserInfoAnnot(order = 0, isTop = true, name = "职工号")
        public String ZGH;// 职工号
        @MyUserInfoAnnot(order = 1, name = "姓名")
        public String XM;// 姓名
        @MyUserInfoAnnot(order = 2, name = "身份证号")
        public String SFZJH;// 身份证上的
        @MyUserInfoAnnot(order = 3, name = "来校日期")
        public String LXRQ;// 来校日期
        @MyUserInfoAnnot(order = 4, name = "从教日期")
        public String CJRQ;// 从教日期
        @MyUserInfoAnnot(order = 5, name = "民族")
        public String MZ;// 民族
        @MyUserInfoAnnot(order = 6, name = "籍贯")
        public String JG;// 籍贯
        @MyUserInfoAnnot(order = 7, name = "文化程度")
        public String WHCD;// 文化程度
        @MyUserInfoAnnot(order = 8, name = "所属部门")
        public String DWMC;// 所属部门

        public static Field[] DataSort(Field[] fields) {
            // Two passes over the input: one sizes the result array, and one copies the tagged
            // fields in input order. Untagged fields vanish, and an empty input yields an empty
            // array.
            int count = 0;
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getAnnotation(MyUserInfoAnnot.class) != null) {
                    count++;
                }
            }
            Field[] newFields = new Field[count];
            int index = 0;
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getAnnotation(MyUserInfoAnnot.class) != null) {
                    newFields[index] = fields[i];
                    index++;
                }
            }
            // Bubble sort on the annotation's order that swaps only when the left value is larger,
            // so equal orders keep their input order. Example: DWMC (8), ZGH (0), MZ (5) become
            // ZGH, MZ, DWMC.
            for (int i = 0; i < newFields.length; i++) {
                for (int j = 0; j < newFields.length - i - 1; j++) {
                    MyUserInfoAnnot myUserInfoAnnot0 = newFields[j].getAnnotation(MyUserInfoAnnot.class);
                    MyUserInfoAnnot myUserInfoAnnot1 = newFields[j + 1].getAnnotation(MyUserInfoAnnot.class);
                    if (myUserInfoAnnot0.order() > myUserInfoAnnot1.order()) {
                        Field temfield = newFields[j];
                        newFields[j] = newFields[j + 1];
                        newFields[j + 1] = temfield;
                    }
                }
            }
            return newFields;
        }
    }

    public boolean result;
    public String msg;
    public int code;
    public List<MyUserInfo> data;
}
