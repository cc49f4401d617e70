/*
 * Finds an IAlipaySandboxService by the simple name of a named class and forwards either the
 * sandbox switch or a teardown call to it. A service that is not found is skipped, and any
 * Exception is printed and swallowed.
 */
package com.evronia.lib.pay.sdk;

import com.evronia.lib.pay.PMIService;

public class AlipaySandboxTool {
    public static void initAlipayPayEnv(boolean isSandBoxEnv, String classStr) {
        try {
            // classStr is loaded and instantiated only to read its simple name, so the class needs
            // an accessible no-argument constructor.
            IAlipaySandboxService moduleService = PMIService.getService(Class.forName(classStr).newInstance().getClass().getSimpleName());
            if (moduleService != null) {
                moduleService.setAlipayPayEnv(isSandBoxEnv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onDestory(String classStr) {
        try {
            IAlipaySandboxService moduleService = PMIService.getService(Class.forName(classStr).newInstance().getClass().getSimpleName());
            if (moduleService != null) {
                moduleService.onDestory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
