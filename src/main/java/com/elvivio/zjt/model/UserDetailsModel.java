package com.elvivio.zjt.model;

/**
 * The user details answer: {"result": 0, "data": {...}}, where data names the user by app type.
 */
public class UserDetailsModel<D> {
    private int result;
    private D data;

    public int getResult() {
        return result;
    }

    public D getData() {
        return data;
    }

    public static class Person {
        private String photofile;
        private String name;
        private String realname;

        public String getPhotofile() {
            return photofile;
        }

        public String getName() {
            return name;
        }

        public String getRealname() {
            return realname;
        }
    }
}
