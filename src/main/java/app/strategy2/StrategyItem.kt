/*
 * Defines a Room entity stored in table t_strategy. Equality and hashing use all seven columns,
 * including the mutable strategyMagor, so changing that field alters the item's hash while it sits
 * in a hash-based set or map.
 */
package app.strategy2

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "t_strategy")
class StrategyItem (
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    @ColumnInfo(defaultValue = "NULL")
    val strategyMark: String?,
    @ColumnInfo(defaultValue = "NULL")
    val name: String?,
    @ColumnInfo(defaultValue = "NULL")
    val incDecValue: String?,
    @ColumnInfo(defaultValue = "0")
    val quantity: Double,
    @ColumnInfo(defaultValue = "0")
    val type: Int,
    @ColumnInfo(defaultValue = "0")
    var strategyMagor: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StrategyItem) return false

        if (id != other.id) return false
        if (strategyMark != other.strategyMark) return false
        if (name != other.name) return false
        if (incDecValue != other.incDecValue) return false
        if (quantity != other.quantity) return false
        if (type != other.type) return false
        if (strategyMagor != other.strategyMagor) return false

        return true
    }

    /**
     * Uses the same fields as equals, combined with multiplier 31 and with a null string counting
     * as 0, so equal items produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (strategyMark?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (incDecValue?.hashCode() ?: 0)
        result = 31 * result + quantity.hashCode()
        result = 31 * result + type
        result = 31 * result + strategyMagor
        return result
    }

    override fun toString(): String {
        return "StrategyItem(id=$id, strategyMark=$strategyMark, name=$name, incDecValue=$incDecValue, quantity=$quantity, type=$type, strategyMagor=$strategyMagor)"
    }
}
