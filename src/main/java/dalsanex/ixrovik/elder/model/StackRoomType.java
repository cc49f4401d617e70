/*
 * Three constants whose ordinals follow declaration order: Title 0, Radio 1, Classify 2.
 */
package dalsanex.ixrovik.elder.model;

public enum StackRoomType {
    Title,
    Radio,
    Classify
}
