/*
 * Serializable snapshot of a user's profile, VIP and session data, read and written through final
 * accessors. Five numeric fields (userId, sex, userState, vipExpireTime and serverTime) start at
 * -1 instead of Java's zero default. This lets a freshly created object be told apart from one
 * that holds a real 0. No accessor checks or converts its value.
 */
package dalsanex.ixrovik.elder.model;

import java.io.Serializable;

public final class UserInfo implements Serializable {
    /**
     * Code that checks for an unset user should test for -1, not 0, since a new instance holds -1
     * here.
     */
    private long userId = -1; // 用户ID

    private String phone; // 手机号码

    private String account; // 登录账户名称

    private String nickname; // 用户昵称

    private String cover; // 用户头像

    private int sex = -1;

    private String birthday; // 生日

    private int vipMinimunPrice; // vip 最低价格

    private String areaIds; // 所在地区

    private long userState = -1; // 用户状态

    private long vipExpireTime = -1; // vip到期时间

    private String token;

    private long serverTime = -1;

    private int inviteFriendsCount; // 已邀请好友数量

    private int rewardVipDays; // 奖励的VIP天数

    /**
     * Returned by both getTimeRemaining and getVipDay, so setTimeRemaining changes what both
     * report.
     */
    private int timeRemaining; // 剩余时间

    public final String getAccount() {
        return account;
    }

    public final String getAreaIds() {
        return areaIds;
    }

    public final String getBirthday() {
        return birthday;
    }

    public final String getCover() {
        return cover;
    }

    public final int getInviteFriendsCount() {
        return inviteFriendsCount;
    }

    public final String getNickname() {
        return nickname;
    }

    public final String getPhone() {
        return phone;
    }

    public final int getRewardVipDays() {
        return rewardVipDays;
    }

    public final long getServerTime() {
        return serverTime;
    }

    public final int getSex() {
        return sex;
    }

    public final int getTimeRemaining() {
        return timeRemaining;
    }

    public final String getToken() {
        return token;
    }

    public final long getUserId() {
        return userId;
    }

    public final long getUserState() {
        return userState;
    }

    public final long getVipExpireTime() {
        return vipExpireTime;
    }

    public final int getVipMinimunPrice() {
        return vipMinimunPrice;
    }

    /**
     * Setters assign values directly, with no range or null checks, so any -1 starting value can
     * be overwritten with anything, including 0.
     */
    public final void setAccount(String account) {
        this.account = account;
    }

    public final void setAreaIds(String value) {
        this.areaIds = value;
    }

    public final void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public final void setCover(String value) {
        this.cover = value;
    }

    public final void setInviteFriendsCount(int value) {
        this.inviteFriendsCount = value;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final void setRewardVipDays(int value) {
        this.rewardVipDays = value;
    }

    public final void setServerTime(long value) {
        this.serverTime = value;
    }

    public final void setSex(int sex) {
        this.sex = sex;
    }

    public final void setTimeRemaining(int value) {
        this.timeRemaining = value;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final void setUserId(long value) {
        this.userId = value;
    }

    public final void setUserState(long value) {
        this.userState = value;
    }

    public final void setVipExpireTime(long vipExpireTime) {
        this.vipExpireTime = vipExpireTime;
    }

    public final void setVipMinimunPrice(int vipMinimunPrice) {
        this.vipMinimunPrice = vipMinimunPrice;
    }

    /**
     * Alias of getTimeRemaining; no separate VIP-day field exists.
     */
    public int getVipDay() {
        return timeRemaining;
    }
}
