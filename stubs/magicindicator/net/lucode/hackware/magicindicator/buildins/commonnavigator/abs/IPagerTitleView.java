/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which is not served on Maven Central.
 * A small working replacement with only the members the app calls: tabs that follow a ViewPager.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
