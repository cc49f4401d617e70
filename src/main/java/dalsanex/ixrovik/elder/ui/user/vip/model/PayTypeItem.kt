/*
 * Describes one payment option: label, type code, icon resource and optional name.
 */
package dalsanex.ixrovik.elder.ui.user.vip.model

class PayTypeItem(
    var typeName: String,
    var type: Int,
    var icon: Int,
    var name: String?
)
