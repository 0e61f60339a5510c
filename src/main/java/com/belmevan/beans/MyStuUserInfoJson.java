/*
 * Reply carrying a six-field record tagged with MyUserInfoAnnot, with orders 0 to 5. DataSort
 * turns a reflected field array into just the tagged fields in that order, so the caller can walk
 * labels (the annotation name) and values in a fixed sequence.
 */
package com.belmevan.beans;

import com.belmevan.activitys.main.fragments.navtab3.annotations.MyUserInfoAnnot;

import java.lang.reflect.Field;
import java.util.List;

public class MyStuUserInfoJson {
    public static class MyStuUserInfo {
        @MyUserInfoAnnot(order = 0, isTop = true, name = "学号")
        public String XH;// 学号
        @MyUserInfoAnnot(order = 1, name = "姓名")
        public String XM;// 姓名
        @MyUserInfoAnnot(order = 2, name = "身份证号")
        public String SFZJH;// 身份证上的
        @MyUserInfoAnnot(order = 3, name = "民族")
        public String MZ;// 民族
        @MyUserInfoAnnot(order = 4, name = "籍贯")
        public String JG;// 籍贯
        @MyUserInfoAnnot(order = 5, name = "所属班级")
        public String BJMC;// 所属班级

        public static Field[] DataSort(Field[] fields) {
            // Counting first lets the result be a plain array sized to the tagged fields; any
            // field without the annotation is left out.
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
            // Each pass bubbles the largest remaining order to the end, so after n passes the n
            // tagged fields are in ascending order. Example: MZ (3), XH (0), BJMC (5) become XH,
            // MZ, BJMC.
            for (int i = 0; i < newFields.length; i++) {
                for (int j = 0; j < newFields.length - i - 1; j++) {
                    MyUserInfoAnnot myUserInfoAnnot0 = newFields[j].getAnnotation(MyUserInfoAnnot.class);
                    MyUserInfoAnnot myUserInfoAnnot1 = newFields[j + 1].getAnnotation(MyUserInfoAnnot.class);
                    if (myUserInfoAnnot0.order() > myUserInfoAnnot1.order()) {
                        Field tempField = newFields[j];
                        newFields[j] = newFields[j + 1];
                        newFields[j + 1] = tempField;
                    }
                }
            }
            return newFields;
        }
    }

    public boolean result;
    public String msg;
    public int code;
    public List<MyStuUserInfo> data;
}
