/*
 * Registers fixed HTML help, agreement, contact and cancellation pages on a StubServer, each
 * answering status 200 with a UTF-8 page whose bytes are built once at registration from its title
 * and body.
 */
package stubserver;

import java.nio.charset.StandardCharsets;

/**
 * The web pages the app opens in its WebViewActivity (WebUrls): help, agreements, contact and
 * account cancellation, in their plainest form. Pages that talk to the app do it through
 * window.ElderJSBridge, which the app puts on every finished page.
 */
public final class WebRoutes {

    private WebRoutes() {
    }

    static void register(StubServer s) {
        page(s, "/h5/help/index", "帮助与反馈",
                "<p id='user'></p><p>收听、下载和会员的常见问题。</p>"
                        + "<p><a href='javascript:ElderJSBridge.openNative(\"1015\")'>关于我们</a></p>"
                        + "<script>document.addEventListener('IxrovikJSBridgeReady', function () {"
                        + " ElderJSBridge.getData('USERINFO', {}, function (r) {"
                        + " document.getElementById('user').innerText = r.status == 0 ? r.data.nickname : r.msg; }); });</script>");
        page(s, "/h5/help/privacy_large", "隐私协议", "<p>我们如何收集、使用和保护您的个人信息。</p>");
        page(s, "/h5/help/932", "用户协议", "<p>使用本应用前请阅读本协议。</p>");
        page(s, "/h5/help/934", "权限说明", "<p>本应用使用的系统权限及用途。</p>");
        page(s, "/h5/help/935", "支付协议", "<p>会员购买与支付的约定。</p>");
        page(s, "/h5/help/vip_service_protocol", "会员服务协议", "<p>会员服务的内容、期限与双方的权利义务。</p>");
        page(s, "/h5/help/938", "联系我们", "<p>客服电话：400-000-0000</p>");
        page(s, "/h5/help/2013", "第三方SDK列表", "<p>本应用接入的第三方SDK。</p>");
        page(s, "/h5/help/2014", "信息共享清单", "<p>与第三方共享的个人信息。</p>");
        page(s, "/h5/account/cancellation", "账号注销",
                "<p>注销后账号的全部信息将被清除。</p>"
                        + "<p><a href=\"javascript:ElderJSBridge.invoke('cancelAccount', {});"
                        + "ElderJSBridge.invoke('closeWebview', {})\">确认注销</a></p>");
    }

    private static void page(StubServer s, String path, String title, String body) {
        byte[] html = ("<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        s.route(path, call -> new StubServer.Reply(200, "text/html; charset=utf-8", html));
    }
}
