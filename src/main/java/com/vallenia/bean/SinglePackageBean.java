/*
 * Reply for one package, holding id, name and price as strings inside Data, all exposed through
 * getters only.
 */
package com.vallenia.bean;

public class SinglePackageBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        String id;
        String name;
        String price;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }
    }
}
