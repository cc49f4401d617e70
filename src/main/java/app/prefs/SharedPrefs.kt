/*
 * Wraps Android SharedPreferences by file name. Each file is opened once in private mode and kept
 * in an in-memory map for later calls. Getters read a key with a caller default. Setters edit one
 * key and commit it with apply, which updates memory at once and writes to disk in the background.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import base.AppContext

object SharedPrefs {
    /**
     * Entries are never removed, so every file name passed in stays cached for the life of this
     * object.
     */
    private val cache = mutableMapOf<String,SharedPreferences>()

    /**
     * Kotlin callers also reach the object as SharedPrefs.instance.
     */
    val instance: SharedPrefs
        get() = this

    fun getPreferences(sfFileName:String):SharedPreferences{
        val sf = cache[sfFileName]
        if (sf != null){
            return sf
        }

        val preferences = AppContext.getContext().getSharedPreferences(sfFileName, Context.MODE_PRIVATE)
        cache[sfFileName] = preferences
        return preferences
    }

    fun getBoolean2(sfFileName:String,key:String,defaultValue:Boolean):Boolean{
        val preferences = getPreferences(sfFileName)
        return preferences.getBoolean(key,defaultValue)
    }

    fun getFloat2(sfFileName:String,key:String,defaultValue:Float):Float{
        val preferences = getPreferences(sfFileName)
        return preferences.getFloat(key,defaultValue)
    }

    fun getInt2(sfFileName:String,key:String,defaultValue:Int):Int{
        val preferences = getPreferences(sfFileName)
        return preferences.getInt(key,defaultValue)
    }

    fun getInt(sfFileName:String,key:String,defaultValue:Int):Int = getInt2(sfFileName, key, defaultValue)

    fun getLong2(sfFileName:String,key:String,defaultValue:Long):Long{
        val preferences = getPreferences(sfFileName)
        return preferences.getLong(key,defaultValue)
    }

    fun getString2(sfFileName:String,key:String,defaultValue:String):String{
        val preferences = getPreferences(sfFileName)
        // With a non-null default, a missing key returns defaultValue rather than null.
        return preferences.getString(key,defaultValue)!!
    }

    fun putBoolean(sfFileName:String,key:String,value:Boolean){
        val preferences = getPreferences(sfFileName)
        val editor = preferences.edit()
        editor.putBoolean(key,value)
        // Each setter opens and applies its own editor, so several setters called in a row are
        // separate edits.
        editor.apply()
    }

    fun putFloat(sfFileName:String,key:String,value:Float){
        val preferences = getPreferences(sfFileName)
        val editor = preferences.edit()
        editor.putFloat(key,value)
        editor.apply()
    }

    fun putInt(sfFileName:String,key:String,value:Int){
        val preferences = getPreferences(sfFileName)
        val editor = preferences.edit()
        editor.putInt(key,value)
        editor.apply()
    }

    fun putLong(sfFileName:String,key:String,value:Long){
        val preferences = getPreferences(sfFileName)
        val editor = preferences.edit()
        editor.putLong(key,value)
        editor.apply()
    }

    fun putString(sfFileName:String,key:String,value:String?){
        val preferences = getPreferences(sfFileName)
        val editor = preferences.edit()
        // Passing null for value removes the key, so a later getString2 returns its default.
        editor.putString(key,value)
        editor.apply()
    }
}
