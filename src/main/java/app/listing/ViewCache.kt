package app.listing

import android.view.View
import android.view.ViewGroup

class ViewCache {
    private var view: View? = null

    fun hasView(): Boolean {
        return view != null
    }

    /**
     * createView runs only on the first call; later calls return the same cached instance.
     */
    fun getOrCreateView(createView: () -> View): View {
        return if (view == null) {
            view = createView()
            view!!
        } else {
            // detach the cached view from its old parent before it is reused
            view?.let { mView ->
                (mView.parent as? ViewGroup)?.removeView(mView)
                mView
            } ?: createView()
        }
    }
}
