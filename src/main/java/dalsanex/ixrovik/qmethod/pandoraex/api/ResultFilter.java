/*
 * Single-method predicate deciding from a permission, a scene and FilterParam values whether to
 * filter.
 */
package dalsanex.ixrovik.qmethod.pandoraex.api;

public interface ResultFilter {

    boolean filter(String permission, String scene, FilterParam params);

}
