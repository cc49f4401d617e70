/*
 * Holds the current play index as LiveData for observers of this view model; it has no value until
 * one is set.
 */
package dalsanex.ixrovik.elder.ui.play;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class PlayViewModel extends ViewModel {

    private MutableLiveData<Integer> currentIndex = new MutableLiveData();

    public final MutableLiveData<Integer> getCurrentIndex() {
        return currentIndex;
    }
}
