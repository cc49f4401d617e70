/*
 * Shows a text description in one TextView, reshaped into indented paragraphs, and can reload it
 * from a locally cached detail record. newInstance packs the entity type, entity id and initial
 * text into the arguments. onCreateView binds the TextView, and onViewCreated then reads the
 * arguments and shows the text. refresh depends on the ids that onViewCreated stored. Before that,
 * it looks up type 0 and id 0.
 */
package dalsanex.ixrovik.elder.ui.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import app.track.fragment.TrackedFragment
import app.util.StringUtils
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.utils.Refreshable
import dalsanex.ixrovik.elder.utils.parseBookDetail

class DescriptionFragment : TrackedFragment(), Refreshable {
	override fun getTrackId(): String {
		return ""
	}

	private lateinit var descTV: TextView
	private var entityType: Int = 0
	private var entityId: Long = 0L

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Inflate the layout for this fragment
		val rootView = inflater.inflate(R.layout.fragment_resource_detail_desc, container, false)
		descTV = rootView.findViewById(R.id.descTV)
		return rootView
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val desc = arguments?.getString("desc")
		entityType = arguments?.getInt("entityType")!!
		entityId = arguments?.getLong("entityId")!!
		setDescText(desc)

	}

	// Splits the text into paragraphs and indents each non-blank one with two ideographic spaces
	private fun formatDesc(desc: String?): String? {
		// Null and "" are returned unchanged, so the TextView gets exactly what was passed in.
		if (desc.isNullOrEmpty()) {
			return desc
		}

		var afterReplaceDesc = desc
		// The regex is the literal lowercase "<br>", so variants such as "<BR>" or "<br/>" stay in
		// the text.
		if(afterReplaceDesc.contains("<br>")) {
			afterReplaceDesc = desc.replace("<br>".toRegex(), "\n")
		}
		if(afterReplaceDesc.contains("\n")) {
			val split = afterReplaceDesc.split("\n")
			val builder = StringBuilder()
			split.forEach {
				var afterReplaceStr = it
				if(StringUtils.isNotBlank(afterReplaceStr)) {
					// The prefix check keeps text that is already indented from getting four
					// spaces.
					if(!afterReplaceStr.startsWith("\u3000\u3000")) {
						afterReplaceStr = "\u3000\u3000" + it
					}

					builder.append(afterReplaceStr)
					builder.append("\n")
					builder.append("\n")
				}
			}
			afterReplaceDesc = builder.toString()
		} else {
			if(!afterReplaceDesc.startsWith("\u3000\u3000")) {
				afterReplaceDesc = "\u3000\u3000$afterReplaceDesc"
			}
		}

		return afterReplaceDesc
	}

	/**
	 * If formatting throws, the unformatted text is shown instead.
	 */
	private fun setDescText(desc: String?) {
		var afterReplaceDesc = desc
		try {
			afterReplaceDesc = formatDesc(desc)
		} catch (e: Exception) {
		}
		descTV.text = afterReplaceDesc
	}

	/**
	 * If no cache row is found, or parsing yields null, the current text is left as it is.
	 */
	override fun refresh() {
		val cache = AppDataBaseManager.getDatabase()
			.resourceDetailDao()
			.findByEntity(entityType, entityId)
		val detail = if (cache != null) {
			cache.parseBookDetail()
		} else {
			null
		}
		if (detail != null) {
			setDescText(detail.desc)
		}
	}

	companion object Factory {
		fun newInstance(entityType: Int, entityId: Long, desc: String?): DescriptionFragment {
			return DescriptionFragment().apply {
				arguments = bundleOf(
					"entityType" to entityType,
					"entityId" to entityId,
					"desc" to desc,
				)
			}
		}
	}
}
