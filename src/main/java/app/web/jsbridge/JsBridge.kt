/*
 * Builds the JavaScript that gives a WebView page a bridge object, and answers the page's calls by
 * running stored callbacks. The installed script wraps each page request with a new callback id
 * and hands it to the native object's call method. Native code later passes that id back to
 * callJs, which runs the matching callback in the page.
 */
package app.web.jsbridge

import android.webkit.WebView

class JsBridge {
    companion object JsBridgeScripts {
        // Script that installs the bridge object on window and fires the ready event
        fun buildScript(nativeObject: String?, bridgeName: String?): String = """!(function () {
    if(window.$bridgeName && window.$bridgeName.invoke) return;
    var _callbackId = 1;
    var _callbacks = {};
    function _objToJson (obj) {
        var str = '';
        try {
            str = JSON.stringify(obj);
        } catch (e) {}
        return str;
    }
    function _jsonToObj (str) {
        var obj = {};
        try {
            obj = JSON.parse(str);
        } catch (e) {}
        return obj;
    }
    function _callNative (method, type, params, callback) {
        var _callback = callback || function (data) {};
        var id = _setCallback(_callback);
        var _params = {};
        _params.data = params;
        _params.callbackId = id;
        var params = _objToJson(_params);
        try {
$nativeObject            .call(method, type, params);
        } catch (e) {}
    }
    function _setCallback (callback) {
        var id = '__tscb__' + (_callbackId++);
        _callbacks[id] = callback;
        return id;
    }
    function _getData (type, extraParams, callback) {
        _callNative('getData', type, extraParams, callback);
    }
    function _setData (type, data, callback) {
        _callNative('setData', type, data, callback);
    }
    function _openWebview (mInitialUrl, params) {
        _callNative('openWebview', mInitialUrl, params);
    }
    function _openNative (type, params) {
        _callNative('openNative', type, params);
    }
    function _invoke (action, data, callback) {
        _callNative('invoke', action, data, callback);
    }
    var IxrovikBridge = window.$bridgeName = {
        getData: _getData,
        setData: _setData,
        openWebview: _openWebview,
        openNative: _openNative,
        invoke: _invoke,
        callbacks: _callbacks
    };
    var doc = document;
    var readyEvent = doc.createEvent('Events');
    readyEvent.initEvent('IxrovikJSBridgeReady');
    readyEvent.bridge = IxrovikBridge;
    doc.dispatchEvent(readyEvent);
})();"""

        private fun buildCallScript(bridgeName: String, callbackId: String, params: String?): String {
            // params is inserted raw as the callback's argument, so it must be a JavaScript
            // expression such as a JSON literal. With bridgeName b, id __tscb__2 and params {},
            // this gives javascript:b.callbacks['__tscb__2']({}).
            return "javascript:$bridgeName.callbacks['$callbackId']($params)"
        }

        fun callJs(view: WebView?, bridgeName: String?, callbackId: String?, params: String?) {
            // A null view, bridge name or callback id drops the call silently; the load is posted
            // to run on the view's thread.
            if (view == null || bridgeName == null || callbackId == null) return
            val script = buildCallScript(bridgeName, callbackId, params)
            view.post { view.loadUrl(script) }
        }
    }
}
