/*
 * Stand-in for VDataBuilder of the a_vcard library (a_vcard.android.syncml.pim), which no registry
 * serves: collects the records VCardParser reads into vNodeList, in the order they end.
 */
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class VDataBuilder {
    public List<VNode> vNodeList = new ArrayList<>();
    private VNode current;

    public void startRecord(String type) {
        current = new VNode(type);
    }

    public void addProperty(PropertyNode property) {
        current.propList.add(property);
    }

    public void endRecord() {
        vNodeList.add(current);
        current = null;
    }
}
