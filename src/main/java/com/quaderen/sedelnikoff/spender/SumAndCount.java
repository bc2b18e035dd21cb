/*
 * Holds a running sum of amounts and a count of selected rows, both starting at zero and changed
 * only through the setters.
 */
package com.quaderen.sedelnikoff.spender;

class SumAndCount {
    private double mSummAmount = 0.0;      // Сумма выбранных строк
    private long mCountSelected = 0;      // Количество выбранных строк

    double getSummAmount() {
        return mSummAmount;
    }

    void setSummAmount(double mSummAmount) {
        this.mSummAmount = mSummAmount;
    }

    long getCountSelected() {
        return mCountSelected;
    }

    void setCountSelected(long mCountSelected) {
        this.mCountSelected = mCountSelected;
    }
}
