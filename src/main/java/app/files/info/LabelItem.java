/*
 * A list entry that carries only a section header text.
 */
package app.files.info;

public class LabelItem extends ListItem {
    public String label;

    public LabelItem(String label) {
        this.label = label;
    }
}
