/*
 * Holds one goods entry used by the goods screens: an id, a second id read through getFId, a name,
 * a leaf flag, a usage flag, a sum and a tree level, each with package-private accessors.
 */
package com.quaderen.sedelnikoff.spender;

public class Good {

    /**
     * Starts at -1 until setId assigns a stored id, while mFId and mLevel start at 0.
     */
    private long mId = -1;
    private long mFId;
    private String mGoodName;
    private boolean isLeaf;
    private boolean isUsed;
    private double mGoodSum;
    private long mLevel;

    /**
     * A new entry is a leaf with an empty name, not used and a sum of 0.
     */
    Good()
    {
        mGoodName = "";
        isLeaf = true;
        isUsed = false;
        mGoodSum = 0;
    }

    /**
     * Same defaults as the empty constructor, except that the name and the leaf flag come from the
     * caller.
     */
    Good(String GoodName, boolean Leaf)
    {
        mGoodName = GoodName;
        isLeaf = Leaf;
        isUsed = false;
        mGoodSum = 0;
    }

    long getId()
    {
        return mId;
    }

    void setId(long id)
    {
        this.mId = id;
    }

    long getFId()
    {
        return mFId;
    }

    void setFId(long FId)
    {
        this.mFId = FId;
    }

    String getGoodName()
    {
        return mGoodName;
    }

    void setGoodName(String GoodName)
    {
        this.mGoodName = GoodName;
    }

    boolean isLeaf()
    {
        return isLeaf;
    }

    void setLeaf(boolean Leaf)
    {
        this.isLeaf = Leaf;
    }

    boolean isUsed()
    {
        return isUsed;
    }

    void setUsed(boolean used)
    {
        this.isUsed = used;
    }

    double getGoodSum()
    {
        return mGoodSum;
    }

    void setGoodSum(double GoodSum)
    {
        this.mGoodSum = GoodSum;
    }

    long getLevel() {
        return mLevel;
    }

    void setLevel(long level) {
        this.mLevel = level;
    }
}
