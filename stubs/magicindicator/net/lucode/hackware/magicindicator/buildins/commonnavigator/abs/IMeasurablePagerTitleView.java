/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which is not served on Maven Central.
 * A small working replacement with only the members the app calls: tabs that follow a ViewPager.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IMeasurablePagerTitleView extends IPagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
