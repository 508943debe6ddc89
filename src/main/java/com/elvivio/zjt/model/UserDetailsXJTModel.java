package com.elvivio.zjt.model;

/**
 * The user details answer for appType xjt: data holds "correctGrou".
 */
public class UserDetailsXJTModel extends UserDetailsModel<UserDetailsXJTModel.Data> {
    public static class Data {
        private Person correctGrou;

        public Person getCorrectGrou() {
            return correctGrou;
        }
    }
}
