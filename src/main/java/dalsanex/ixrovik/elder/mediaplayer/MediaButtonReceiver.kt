/*
 * Media button receiver whose onReceive only defers to the androidx base class.
 */
package dalsanex.ixrovik.elder.mediaplayer

import android.content.Context
import android.content.Intent

class MediaButtonReceiver: androidx.media.session.MediaButtonReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
    }

}
