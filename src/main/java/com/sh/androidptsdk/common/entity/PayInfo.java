/*
 * Holds a parsed payment response: an integer code, a message and a nested Data object with order
 * number, money, player id, product id, url and grepType. Values only pass through setters and
 * getters, and toString prints a short summary.
 */
package com.sh.androidptsdk.common.entity;

/**
 * 支付返回数据
 */

public class PayInfo {
    private int code;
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
        // A null data prints as an empty value, not as "null".
        return "PTPayInfo{" +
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

    public static class Data {

        /**
         * Starts as an empty string, while the other Data fields stay null until they are set, so
         * getGrepType never returns null unless null is set explicitly.
         */
        private String grepType = "";

        public void setGrepType(String grepType) {
            this.grepType = grepType;
        }

        private String ordernum;
        /**
         * Money is kept as text here, unlike the float money in RequestPayInfo, so callers must
         * parse it before doing arithmetic.
         */
        private String money;
        private String player_id;
        private String product_id;
        private String url;

        public void setOrdernum(String ordernum) {
            this.ordernum = ordernum;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setPlayer_id(String player_id) {
            this.player_id = player_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public void setUrl(String url) {
            this.url = url;
        }
        public String getGrepType() {
            return grepType;
        }

        public String getMoney() {
            return money;
        }

        public String getOrdernum() {
            return ordernum;
        }

        public String getPlayer_id() {
            return player_id;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getUrl() {
            return url;
        }
        @Override
        public String toString() {
            // Only url goes into the text; the order number, money, ids and grepType are left out.
            return "Data{" +
                    "url='" + url + '\'' +
                    '}';
        }
    }
}
