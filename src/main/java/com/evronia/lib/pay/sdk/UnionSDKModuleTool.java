/*
 * Static dispatch layer that forwards app and Activity events to an SDK service registered with
 * PMIService. Every method finds the service the same way: it loads classStr, instantiates it and
 * uses the instance's simple class name as the lookup key, then calls one method on the result.
 * The declared type of the lookup differs: ISDKService for init, destroy and connect,
 * BaseZeusSdkService for lifecycle forwarding, BaseOppoSdkService for the Activity exit and
 * BaseHwSdkService for pay result text. When no service is found nothing happens, and any
 * Exception is printed and swallowed instead of reaching the caller.
 */
package com.evronia.lib.pay.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evronia.lib.pay.PMIService;

public class UnionSDKModuleTool {

    public static void init(Application application, String classStr) {
        try {
            // For a classStr of a.b.Foo the lookup key is Foo. The instance created to get that
            // name is then discarded, so the class must have an accessible no-argument
            // constructor, and that constructor runs on every call of every method here.
            ISDKService sdkService = PMIService.getService(Class.forName(classStr).newInstance().getClass().getSimpleName());
            if (sdkService != null) {
                sdkService.init(application);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same lookup as init, including a fresh instantiation of classStr, and then forwards
     * destroy.
     */
    public static void onDestroy(String classStr) {
        try {
            ISDKService sdkService = PMIService.getService(Class.forName(classStr).newInstance().getClass().getSimpleName());
            if (sdkService != null) {
                sdkService.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * replaceContentId and the callback are passed through unchanged; if the lookup fails, this
     * method never invokes the callback.
     */
    public static void connect(Activity activity, String classStr, final int replaceContentId, ISDKConnectCallBack sdkConnectCallBack) {
        try {
            ISDKService sdkService = PMIService.getService(Class.forName(classStr).newInstance().getClass().getSimpleName());
            if (sdkService != null) {
                sdkService.onConnect(activity, replaceContentId, sdkConnectCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPause(String classStr) {
        try {
            // Typed as BaseZeusSdkService, so a registered service of another type fails the cast
            // at this assignment; the catch below absorbs that, and the event is dropped.
            BaseZeusSdkService sdkService = PMIService.getService(Class.forName(classStr).newInstance().getClass().getSimpleName());
            if (sdkService != null) {
                sdkService.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRestart(String classStr) {
        try {
            BaseZeusSdkService sdkService = PMIService.getService(Class.forName(classStr).newInstance().getClass().getSimpleName());
            if (sdkService != null) {
                sdkService.onRestart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStop(String classStr) {
        try {
            BaseZeusSdkService sdkService = PMIService.getService(Class.forName(classStr).newInstance().getClass().getSimpleName());
            if (sdkService != null) {
                sdkService.onStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStart(String classStr) {
        try {
            BaseZeusSdkService sdkService = PMIService.getService(Class.forName(classStr).newInstance().getClass().getSimpleName());
            if (sdkService != null) {
                sdkService.onStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same lookup and forwarding as onPause; call these from the matching Activity
     * callbacks so the service sees lifecycle events in their real order.
     */
    public static void onResume(String classStr) {
        try {
            BaseZeusSdkService sdkService = PMIService.getService(Class.forName(classStr).newInstance().getClass().getSimpleName());
            if (sdkService != null) {
                sdkService.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(String classStr, int requestCode, int resultCode, @Nullable Intent data) {
        try {
            BaseZeusSdkService sdkService = PMIService.getService(Class.forName(classStr).newInstance().getClass().getSimpleName());
            if (sdkService != null) {
                sdkService.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onConfigurationChanged(String classStr, Configuration newConfig) {
        try {
            BaseZeusSdkService sdkService = PMIService.getService(Class.forName(classStr).newInstance().getClass().getSimpleName());
            if (sdkService != null) {
                sdkService.onConfigurationChanged(newConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The arrays are passed on as they are, and their lengths are not checked against each other
     * here.
     */
    public static void onRequestPermissionsResult(String classStr, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            BaseZeusSdkService sdkService = PMIService.getService(Class.forName(classStr).newInstance().getClass().getSimpleName());
            if (sdkService != null) {
                sdkService.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onNewIntent(String classStr, Intent intent) {
        try {
            BaseZeusSdkService sdkService = PMIService.getService(Class.forName(classStr).newInstance().getClass().getSimpleName());
            if (sdkService != null) {
                sdkService.onNewIntent(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exit without an Activity, resolved as BaseZeusSdkService. The overload below takes an
     * Activity and resolves to BaseOppoSdkService instead.
     */
    public static void onExit(String classStr, BaseZeusSdkService.CallBack callBack) {
        try {
            BaseZeusSdkService sdkService = PMIService.getService(Class.forName(classStr).newInstance().getClass().getSimpleName());
            if (sdkService != null) {
                sdkService.onExit(callBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void onExit(Activity activity, String classStr, BaseOppoSdkService.CallBack callBack) {
        try {
            BaseOppoSdkService sdkService = PMIService.getService(Class.forName(classStr).newInstance().getClass().getSimpleName());
            if (sdkService != null) {
                sdkService.onExit(activity, callBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null when no service is found or an Exception occurs; otherwise it returns whatever
     * getPayResultInfo yields, which may itself be null.
     */
    public static String getHwPayResultInfo(Intent data, String classStr) {
        String result = null;
        try {
            BaseHwSdkService sdkService = PMIService.getService(Class.forName(classStr).newInstance().getClass().getSimpleName());
            if (sdkService != null) {
                result = sdkService.getPayResultInfo(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
