package dalsanex.ixrovik.elder.permission.rxpermissions

import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import permission.PermissionRequestFragment

/** Runtime permissions as an Rx stream: one item, true when every permission asked was granted. */
class RxPermissionRequester(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        PermissionRequestFragment.request(activity, permissions) {
            emitter.onNext(it)
            emitter.onComplete()
        }
    }
}
