package dalsanex.ixrovik.elder.utils;

/**
 * VIP会员状态枚举
 * 定义VIP会员的各种状态
 */
public enum VipStatus {
    VIP_STATUS_VALID,           // 有效VIP会员
    VIP_STATUS_NOT_VIP,        // 非VIP会员
    VIP_STATUS_EXPIRED,        // VIP已过期
    VIP_STATUS_TIME_CHANGED,   // 时间异常
    VIP_STATUS_NEED_AUTHENTICATION // 需要认证
}
