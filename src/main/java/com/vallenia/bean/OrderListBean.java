/*
 * Paged order list reply: Data holds a total count and a List of mData orders. Each order has id,
 * name, money, status and pay type as strings, with boxed Long times, all exposed through getters.
 */
package com.vallenia.bean;

import java.util.List;

public class OrderListBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Stored on its own and not derived from data.size(), so the two values can differ.
         */
        int total;
        List<mData> data;

        public int getTotal() {
            return total;
        }

        public List<mData> getData() {
            return data;
        }

        public static class mData {
            String order_id;
            String name;
            String money;
            String status;
            String paytype;
            /**
             * Boxed Longs are null when unset; unboxing them to long would throw.
             */
            Long createtime;
            Long exptime;

            public String getOrder_id() {
                return order_id;
            }

            public String getName() {
                return name;
            }

            public String getMoney() {
                return money;
            }

            public String getStatus() {
                return status;
            }

            public String getPaytype() {
                return paytype;
            }

            public Long getCreatetime() {
                return createtime;
            }

            public Long getExptime() {
                return exptime;
            }
        }
    }
}
