/*
 * Stand-in for PropertyNode of the a_vcard library (a_vcard.android.syncml.pim), which no registry
 * serves: one decoded property line of a vCard, e.g. "TEL;TYPE=CELL:123".
 */
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PropertyNode {
    /** Upper-case property name, e.g. "TEL". */
    public String propName;
    /** Group prefix ("item1" of "item1.TEL"), or null. */
    public String propGroup;
    /** The whole value: decoded and unescaped (BASE64 data is kept as its text). */
    public String propValue;
    /** The value split at its unescaped ';' (N, ADR, ORG ...), each part unescaped. */
    public List<String> propValue_vector = new ArrayList<>();
    /** Upper-case TYPE values, from TYPE=... or, in vCard 2.1, bare parameters such as CELL. */
    public Set<String> paramMap_TYPE = new LinkedHashSet<>();
    /** Other parameters by upper-case name, e.g. CHARSET, ENCODING. */
    public Map<String, String> paramMap = new HashMap<>();

    @Override
    public String toString() {
        return propName + paramMap_TYPE + paramMap + ":" + propValue;
    }
}
