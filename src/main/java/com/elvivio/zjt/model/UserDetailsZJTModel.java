package com.elvivio.zjt.model;

/**
 * The user details answer for appType zjt: data holds "person".
 */
public class UserDetailsZJTModel extends UserDetailsModel<UserDetailsZJTModel.Data> {
    public static class Data {
        private Person person;

        public Person getPerson() {
            return person;
        }
    }
}
