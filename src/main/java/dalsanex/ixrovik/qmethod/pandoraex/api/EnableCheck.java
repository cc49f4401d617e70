/*
 * Single-method interface whose implementors answer a yes/no enabled query.
 */
package dalsanex.ixrovik.qmethod.pandoraex.api;

public interface EnableCheck {

    boolean isEnabled();
}
