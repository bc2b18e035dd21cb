/*
 * Holds a store's id, name and default flag; id -1 marks a Store whose id was never set, which is
 * what SpenderLab returns when a lookup finds nothing.
 */
package com.quaderen.sedelnikoff.spender;

class Store {

    private long mId = -1;
    private String mStoreName;
    private boolean isDefault;

    Store() {
        mStoreName = "";
        isDefault = false;
    }

    Store(String name) {
        mStoreName = name;
        isDefault = false;
    }

    long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    String getStoreName() {
        return mStoreName;
    }

    void setStoreName(String store_Name) {
        mStoreName = store_Name;
    }

    boolean isDefault() {
        return isDefault;
    }

    void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

}
