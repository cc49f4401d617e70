/*
 * Holds the Application passed to init; each getter returns that same object, except
 * applicationContext, which asks it for its application context.
 */
package base

import android.app.Application
import android.content.Context

/**
 * The application's context, set once by MainApplication before anything else runs.
 */
object AppContext {

    /**
     * Reading any getter before init throws UninitializedPropertyAccessException.
     */
    private lateinit var app: Application

    @JvmStatic
    fun init(application: Application) {
        app = application
    }

    @JvmStatic
    fun provide(): Context = app

    @JvmStatic
    fun getContext(): Context = app

    @JvmStatic
    fun getApplication(): Application = app

    @JvmStatic
    fun applicationContext(): Context = app.applicationContext

    @JvmStatic
    fun getInstance(): Context = app
}
