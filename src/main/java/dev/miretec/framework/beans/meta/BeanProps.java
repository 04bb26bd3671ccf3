/*
 * String constants shared by bean metadata: the LAYOUT_ values name layout variants, and the rest
 * are keys for metadata entries.
 */
package dev.miretec.framework.beans.meta;

public interface BeanProps {
    String COLUMNS = "columns";

    String LAYOUT_NORMAL = "normal";
    String LAYOUT_FULL = "full";
    String LAYOUT_HALF = "half";
    String LAYOUT_TABLE = "table";
    String LAYOUT_SINGLE = "single";
    String LAYOUT_HALF_2 = "half2";
    String LAYOUT_FULL_2 = "full2";

    String COMPONENT = "component";
    String HELP = "help";
    String GENERATED = "generated";
    /**
     * The LINKED constant's value is the plural "links".
     */
    String LINKED = "links";

    String MAPPING = "mapping";
    String CONDITION = "condition";


}
