package com.quaderen.sedelnikoff.spender;

import java.util.Date;

// Класс описывает покупку
class Buy {

    private long mId;          // ID
    private String mGood_Name; // наименование покупки
    private Date mBuy_Date;    // дата совершения покупки
    private long mId_Good;     // ID товара
    private long mId_Store;    // ID магазина
    private boolean mIs_Buy;   // Признак покупки или продажи
    private double mAmount;    // Сумма покупки

    Buy() {

        // The id stays -1 until set. The good and store ids stay 0 and the amount stays 0.0 until
        // their setters run.
        mId = -1;
        mGood_Name = "";
        // The date defaults to the moment the object is created.
        mBuy_Date = new Date();

        mIs_Buy = false;  // если не покупка, значит продажа
    }

    long getId () {return mId;}

    void setId (long id) {mId =id;}

    long getId_Good () {return mId_Good;}

    void setId_Good (long id) {mId_Good =id;}

    long getId_Store () {return mId_Store;}

    void setId_Store (long id) {mId_Store =id;}

    String getGood_Name () {return mGood_Name;}

    // привести к верхнему регистру
    void setGood_Name (String name) {mGood_Name =name.toUpperCase().trim();}

    Date getBuy_Date() {return mBuy_Date;}

    void  setBuy_Date (Date date) {mBuy_Date =date;}

    boolean is_Buy() {return mIs_Buy;}

    void setIs_Buy(boolean is_buy) {mIs_Buy =is_buy;}

    double getAmount() {return mAmount;}

    void setAmount(double amount) {mAmount =amount;}

} // class Buy
