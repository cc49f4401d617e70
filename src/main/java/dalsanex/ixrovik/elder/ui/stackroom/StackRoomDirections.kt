/*
 * Supplies a navigation action to the classify screen that carries the label type id as a Bundle
 * argument.
 */
package dalsanex.ixrovik.elder.ui.stackroom

import android.os.Bundle
import androidx.navigation.NavDirections
import dalsanex.ixrovik.elder.R

class StackRoomDirections {
    companion object {
        fun toClassify(labelTypeId: Int = 0): NavDirections = ToClassifyAction(labelTypeId)
    }

    private class ToClassifyAction(
        private val labelTypeId: Int = 0
    ) : NavDirections {
        override fun getActionId(): Int =  R.id.action_sr_to_classify

        /**
         * StackRoomFragment copies this Bundle, keyed "labelTypeId", into its PublishJumper jump
         * instead of navigating with the action id.
         */
        override fun getArguments(): Bundle = Bundle().apply {
                putInt("labelTypeId", labelTypeId)
            }

        /**
         * Equality and hash depend only on labelTypeId, so two actions with the same id compare
         * equal.
         */
        override fun hashCode(): Int {
            return labelTypeId
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ToClassifyAction) return false
            return labelTypeId == other.labelTypeId
        }

        override fun toString(): String = "ActionSrToClassify(labelTypeId=$labelTypeId)"
    }
}
