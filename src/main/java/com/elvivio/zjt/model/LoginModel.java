package com.elvivio.zjt.model;

/**
 * The login user JSON that the page stores as "loginUserInfo": {"loginUser": {...}}.
 */
public class LoginModel {
    private LoginUserBean loginUser;

    public LoginUserBean getLoginUser() {
        return loginUser;
    }

    public static class LoginUserBean {
        private String photo = "";
        private String pictureOfHumanFace = "";
        // 3 is a user who must pass the verify bar
        private int userType;
        private String username;
        private String idCard;

        public String getPhoto() {
            return photo == null ? "" : photo;
        }

        public String getPictureOfHumanFace() {
            return pictureOfHumanFace;
        }

        public int getUserType() {
            return userType;
        }

        public String getUsername() {
            return username;
        }

        public String getIdCard() {
            return idCard;
        }
    }
}
