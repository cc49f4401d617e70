/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which is not served on Maven Central.
 * A small working replacement with only the members the app calls: tabs that follow a ViewPager.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/** 一个标题在导航条里的位置 */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;

    public int width() {
        return mRight - mLeft;
    }

    public int centerX() {
        return mLeft + width() / 2;
    }
}
