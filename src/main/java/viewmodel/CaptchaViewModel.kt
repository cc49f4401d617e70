package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dalsanex.ixrovik.lib.picverifycode.data.CallCaptchaData

/** Activity-scoped holder of the last captcha result. */
class CaptchaViewModel : ViewModel() {
    val captchaData = MutableLiveData<CallCaptchaData>()
}
