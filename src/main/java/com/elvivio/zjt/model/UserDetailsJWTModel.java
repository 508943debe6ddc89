package com.elvivio.zjt.model;

/**
 * The user details answer for appType jwt: data holds "user".
 */
public class UserDetailsJWTModel extends UserDetailsModel<UserDetailsJWTModel.Data> {
    public static class Data {
        private Person user;

        public Person getUser() {
            return user;
        }
    }
}
