/*
 * Serializable contract for any type that can hand back its ids as a List of T.
 */
package dalsanex.ixrovik.elder.model;

import java.io.Serializable;
import java.util.List;

public interface IdsData<T> extends Serializable {
    List<T> getIdsList();
}
