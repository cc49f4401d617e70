/*
 * Single-method callback with no arguments or result, invoked through onDismiss.
 */
package dialog;

/**
 * 对话框关闭回调
 */
public interface DismissCallback {
    void onDismiss();
}
