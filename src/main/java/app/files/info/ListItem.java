/*
 * Marker base type with no members; LabelItem and RecycledFile extend it.
 */
package app.files.info;

public abstract class ListItem {
}
