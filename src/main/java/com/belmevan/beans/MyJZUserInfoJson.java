/*
 * Reply carrying a two-field user record whose fields are tagged with MyUserInfoAnnot. DataSort
 * picks those tagged fields out of a reflected field array and orders them by their order value
 * for display.
 */
package com.belmevan.beans;

import com.belmevan.activitys.main.fragments.navtab3.annotations.MyUserInfoAnnot;

import java.lang.reflect.Field;
import java.util.List;

public class MyJZUserInfoJson {
    public static class MyJZUserInfo {
        @MyUserInfoAnnot(order = 0, isTop = true, name = "账号")
        public String XH;
        @MyUserInfoAnnot(order = 1, name = "姓名")
        public String XM;

        public static Field[] DataSort(Field[] fields) {
            // The first pass counts tagged fields so the result array has exactly that size.
            // Untagged fields are dropped, and an empty input gives an empty array.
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
            // Bubble sort by order, ascending, where equal orders keep their input order. Example:
            // input XM (1), XH (0) becomes XH, XM.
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
    public List<MyJZUserInfo> data;
}
