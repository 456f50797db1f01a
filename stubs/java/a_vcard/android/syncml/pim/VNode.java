/*
 * Stand-in for VNode of the a_vcard library (a_vcard.android.syncml.pim), which no registry
 * serves: one BEGIN/END record (e.g. VCARD) and its properties in file order.
 */
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class VNode {
    /** Upper-case record type, e.g. "VCARD". */
    public String VName;
    public List<PropertyNode> propList = new ArrayList<>();

    public VNode(String name) {
        this.VName = name;
    }
}
