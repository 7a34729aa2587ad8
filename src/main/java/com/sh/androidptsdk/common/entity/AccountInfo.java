/*
 * Holds a parsed account login response: an integer code, a message and a nested Data object with
 * the player's account fields. The class only stores values through setters and returns them
 * through getters; it has no checks and no logic beyond toString.
 */
package com.sh.androidptsdk.common.entity;

/**
 * 账号登录返回数据
 */

public class AccountInfo {
    private int code;
    /**
     * Stays null until setData is called, and the getter then returns null as well.
     */
    private Data data;
    private String msg;

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // A null data prints as an empty value, so the text ends in "data=, msg=..." rather than
        // "data=null".
        return "PTAccountInfo{" +
                "code=" + code +
                ", data=" + (data == null ? "" : data.toString()) +
                ", msg='" + msg + '\'' +
                '}';
    }

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Per-account fields of the login response, all null or 0 until set. The flags is_verify and
     * is_register are ints, while is_phone, is_email, is_inner, is_alert_email and is_open_float
     * are Strings, so callers compare them in different ways.
     */
    public static class Data {

        private String players_id;   // 用户ID
        private String account;
        private String password;
        private int tick;
        private String token;
        /**
         * One field behind two setters (setIs_phone, setIsPhone) and two getters (getIs_phone,
         * getIsPhone), so whichever setter ran last decides what both getters return.
         */
        private String is_phone;
        private int is_verify;// 是否经过实名认证
        private int age;  // 用户年龄
        private String pi;

        private String login_type;

        /**
         * 是否开启邮箱提醒
         */
        private String is_alert_email;
        /**
         * 是否绑定邮箱
         */
        private String is_email;

        private String is_inner;

        /**
         *  是否开启浮窗
         */
        private String is_open_float;
        private int is_register;

        public void setIs_alert_email(String is_alert_email) {
            this.is_alert_email = is_alert_email;
        }

        public void setIs_open_float(String is_open_float) {
            this.is_open_float = is_open_float;
        }

        public void setIs_inner(String is_inner) {
            this.is_inner = is_inner;
        }

        public void setIs_register(int is_register) {
            this.is_register = is_register;
        }

        public void setLogin_type(String login_type) {
            this.login_type = login_type;
        }

        public void setIs_phone(String is_phone) {
            this.is_phone = is_phone;
        }

        public void setIs_email(String is_email) {
            this.is_email = is_email;
        }

        public void setPlayers_id(String players_id) {
            this.players_id = players_id;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setTick(int tick) {
            this.tick = tick;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Writes the same field as setIs_phone; the two are interchangeable.
         */
        public void setIsPhone(String is_phone) {
            this.is_phone = is_phone;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setIs_verify(int is_verify) {
            this.is_verify = is_verify;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setPi(String pi) {
            this.pi = pi;
        }

        public String getAccount() {
            return account;
        }

        public int getAge() {
            return age;
        }

        /**
         * Returns the same field as getIs_phone.
         */
        public String getIsPhone() {
            return is_phone;
        }

        public String getIs_alert_email() {
            return is_alert_email;
        }

        public String getIs_email() {
            return is_email;
        }

        public String getIs_inner() {
            return is_inner;
        }

        public String getIs_open_float() {
            return is_open_float;
        }

        public String getIs_phone() {
            return is_phone;
        }

        public int getIs_register() {
            return is_register;
        }

        public int getIs_verify() {
            return is_verify;
        }

        public String getLogin_type() {
            return login_type;
        }

        public String getPassword() {
            return password;
        }

        public String getPi() {
            return pi;
        }

        public String getPlayers_id() {
            return this.players_id;
        }

        public int getTick() {
            return this.tick;
        }

        public String getToken() {
            return this.token;
        }

        @Override
        public String toString() {
            // Prints only nine fields, from players_id to pi. login_type, is_alert_email,
            // is_email, is_inner, is_open_float and is_register are left out of the text.
            return "Data{" +
                    "players_id=" + players_id +
                    ", account='" + account + '\'' +
                    ", password='" + password + '\'' +
                    ", tick=" + tick +
                    ", token='" + token + '\'' +
                    ", is_phone=" + is_phone +
                    ", is_verify=" + is_verify +
                    ", age=" + age +
                    ", pi=" + pi +
                    '}';
        }
    }


}
