/*
 * Maps numeric jump types to a bottom-navigation tab and, for some of them, to a navigation action
 * id inside that tab. resolveTabType picks the tab and resolveActionId picks the destination. The
 * two switches are separate, so a code added to one is unknown to the other; for example, 64 gets
 * the featured tab but no action id.
 */
package dalsanex.ixrovik.elder.ui.home;

import android.net.Uri;
import android.os.Bundle;

import androidx.navigation.NavDirections;

import dalsanex.ixrovik.elder.ui.featured.FeaturedDirections;
import dalsanex.ixrovik.elder.ui.recommend.RecommendNavigation;
import dalsanex.ixrovik.elder.ui.stackroom.StackRoomDirections;
import dalsanex.ixrovik.elder.view.nav.NavTabType;

/**
 * 将跳转类型映射到对应的底部导航 tab 和导航动作 id
 */
public final class NavRouter {

    /**
     * Unknown codes return null rather than a default tab. 65, 1001 and 1002 all land on the same
     * tab.
     */
    public static final NavTabType resolveTabType(int tabType) {
        switch (tabType) {
            case 65:
                return NavTabType.MY;
            case 64:
            case 66:
            case 140:
                return NavTabType.FEATURED;
            case 76:
            case 107:
                return NavTabType.STACK_ROOM;
            case 62:
            case 110:
                return NavTabType.RECOMMEND;
            case 1001:
            case 1002:
                return NavTabType.MY;
            default:
                return null;
        }
    }

    /**
     * Only 66, 107, 110 and 140 build a destination, and any other code returns null. arg and uri
     * are not read, so the result is just the action id.
     */
    public static final Integer resolveActionId(int tabType, Bundle arg, Uri uri) {
        NavDirections action;
        Integer actionId = null;
        if (tabType != 107) {
            switch (tabType) {
                case 66:
                    action = FeaturedDirections.Companion.toRankDirections();
                    break;
                case 140:
                    action = FeaturedDirections.Companion.toVipClassifyDirections();
                    break;
                case 110:
                    action = RecommendNavigation.NavActions.toDailyDirections();
                    break;
                default:
                    return actionId;
            }
        } else {
            // 使用默认参数构建淘书页的导航动作
            action = StackRoomDirections.Companion.toClassify(0);
        }
        actionId = Integer.valueOf(action.getActionId());
        return actionId;
    }

}
