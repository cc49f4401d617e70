/*
 * Shows one guide page as an image. newInstance stores the position and two drawable ids in the
 * arguments, and onCreateView inflates the layout and finds the image view. onViewCreated then
 * reads the arguments and sets the image.
 */
package app.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.os.bundleOf
import app.track.fragment.TrackedFragment
import dalsanex.ixrovik.elder.R

class GuideFragment: TrackedFragment() {

    private lateinit var iconView: ImageView

    private var pos = 0

    companion object {
        /**
         * These bundle keys must match the keys read in onViewCreated.
         */
        fun newInstance(pos: Int, @DrawableRes icon: Int, @DrawableRes btnIcon: Int): GuideFragment {
            return GuideFragment().apply {
                arguments = bundleOf(
                    "pos" to pos,
                    "icon" to icon,
                    "btnIcon" to btnIcon
                )
            }
        }
    }

    private fun initViews(view: View) {
        this.iconView = view.findViewById(R.id.iconIV)
    }

    override fun getTrackId(): String? {
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_guide, container, false)
        initViews(view)


        return view
    }

    /**
     * Arguments are applied here because iconView is only assigned in onCreateView, and a lateinit
     * read earlier would throw.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            // getInt yields 0 when a key is absent.
            this.pos = arguments.getInt("pos")
            val icon = arguments.getInt("icon")
            arguments.getInt("btnIcon")

            iconView.setImageResource(icon)
        }
    }
}
