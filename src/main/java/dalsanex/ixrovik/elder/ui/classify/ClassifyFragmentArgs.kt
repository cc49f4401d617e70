package dalsanex.ixrovik.elder.ui.classify

import android.os.Bundle
import androidx.navigation.NavArgs

data class ClassifyFragmentArgs(
    val labelTypeId: Int = 0
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ClassifyFragmentArgs {
            // Set the class loader before reading any values out of the bundle.
            bundle.classLoader = ClassifyFragmentArgs::class.java.classLoader
            // A missing key falls back to 0, the same as the constructor default. A deep link's
            // $labelTypeId=5 arrives as the String "5".
            return ClassifyFragmentArgs(
                bundle.get("labelTypeId")?.toString()?.toIntOrNull() ?: 0
            )
        }
    }
}
