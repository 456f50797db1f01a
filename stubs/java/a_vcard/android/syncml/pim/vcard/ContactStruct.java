/*
 * Stand-in for ContactStruct of the a_vcard library (a_vcard.android.syncml.pim.vcard), which no
 * registry serves: the name, phones and e-mail / postal addresses of one vCard record, with vCard
 * types mapped to the Android contacts types.
 */
package a_vcard.android.syncml.pim.vcard;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ContactStruct {
    private static final int KIND_EMAIL = 1;
    private static final int KIND_POSTAL = 2;
    /** Family name first (as in Chinese or Japanese), for names built from N. */
    private static final int NAME_ORDER_FAMILY_FIRST = 1;

    public String name;
    public List<PhoneData> phoneList;
    public List<ContactMethod> contactmethodList;

    public static class PhoneData {
        /** A ContactsContract Phone.TYPE_* value. */
        public int type;
        public String data;
    }

    public static class ContactMethod {
        /** 1 = e-mail, 2 = postal address. */
        public int kind;
        /** A ContactsContract Email.TYPE_* or StructuredPostal.TYPE_* value. */
        public int type;
        public String data;
    }

    /**
     * Builds the contact of one VCARD record. The name is FN, or else is built from N
     * (family;given;middle;prefix;suffix); nameOrderType 1 puts the family name first, any other
     * value the given name.
     */
    public static ContactStruct constructContactFromVNode(VNode node, int nameOrderType) {
        ContactStruct contact = new ContactStruct();
        String formattedName = null;
        List<String> structuredName = null;
        for (PropertyNode property : node.propList) {
            String value = property.propValue != null ? property.propValue.trim() : "";
            switch (property.propName) {
                case "FN":
                    formattedName = value;
                    break;
                case "N":
                    structuredName = property.propValue_vector;
                    break;
                case "TEL":
                    if (value.regionMatches(true, 0, "tel:", 0, 4)) {
                        value = value.substring(4);
                    }
                    if (!value.isEmpty()) {
                        PhoneData phone = new PhoneData();
                        phone.data = value;
                        phone.type = phoneType(property.paramMap_TYPE);
                        if (contact.phoneList == null) {
                            contact.phoneList = new ArrayList<>();
                        }
                        contact.phoneList.add(phone);
                    }
                    break;
                case "EMAIL":
                    if (!value.isEmpty()) {
                        contact.addMethod(KIND_EMAIL, emailType(property.paramMap_TYPE), value);
                    }
                    break;
                case "ADR":
                    StringBuilder address = new StringBuilder();
                    for (String part : property.propValue_vector) {
                        if (!part.trim().isEmpty()) {
                            if (address.length() > 0) {
                                address.append(' ');
                            }
                            address.append(part.trim());
                        }
                    }
                    if (address.length() > 0) {
                        contact.addMethod(KIND_POSTAL, postalType(property.paramMap_TYPE), address.toString());
                    }
                    break;
                // Properties other than FN, N, TEL, EMAIL and ADR are skipped in this stub, while
                // the library's ContactStruct also keeps data such as notes and organization.
                default:
                    break;
            }
        }
        if (formattedName != null && !formattedName.isEmpty()) {
            contact.name = formattedName;
        } else if (structuredName != null) {
            contact.name = joinName(structuredName, nameOrderType);
        }
        return contact;
    }

    private void addMethod(int kind, int type, String data) {
        ContactMethod method = new ContactMethod();
        method.kind = kind;
        method.type = type;
        method.data = data;
        if (contactmethodList == null) {
            contactmethodList = new ArrayList<>();
        }
        contactmethodList.add(method);
    }

    private static String part(List<String> parts, int index) {
        return index < parts.size() ? parts.get(index).trim() : "";
    }

    private static String joinName(List<String> n, int nameOrderType) {
        String family = part(n, 0);
        String given = part(n, 1);
        String middle = part(n, 2);
        String prefix = part(n, 3);
        String suffix = part(n, 4);
        String[] ordered = nameOrderType == NAME_ORDER_FAMILY_FIRST
                ? new String[]{prefix, family, middle, given, suffix}
                : new String[]{prefix, given, middle, family, suffix};
        StringBuilder name = new StringBuilder();
        boolean latin = false;
        for (String p : ordered) {
            for (int i = 0; i < p.length() && !latin; i++) {
                latin = p.charAt(i) < 0x2E80 && Character.isLetterOrDigit(p.charAt(i));
            }
        }
        for (String p : ordered) {
            if (!p.isEmpty()) {
                // Latin names are spaced; CJK names are written without spaces.
                if (name.length() > 0 && latin) {
                    name.append(' ');
                }
                name.append(p);
            }
        }
        return name.length() > 0 ? name.toString() : null;
    }

    private static int phoneType(Set<String> types) {
        boolean work = types.contains("WORK");
        if (types.contains("FAX")) {
            return work ? Phone.TYPE_FAX_WORK : types.contains("OTHER") ? Phone.TYPE_OTHER_FAX : Phone.TYPE_FAX_HOME;
        }
        if (types.contains("CELL")) {
            return work ? Phone.TYPE_WORK_MOBILE : Phone.TYPE_MOBILE;
        }
        if (types.contains("PAGER")) {
            return work ? Phone.TYPE_WORK_PAGER : Phone.TYPE_PAGER;
        }
        if (work) {
            return Phone.TYPE_WORK;
        }
        if (types.contains("HOME")) {
            return Phone.TYPE_HOME;
        }
        if (types.contains("CAR")) {
            return Phone.TYPE_CAR;
        }
        if (types.contains("ISDN")) {
            return Phone.TYPE_ISDN;
        }
        if (types.contains("MAIN")) {
            return Phone.TYPE_MAIN;
        }
        for (String type : types) {
            if (!type.equals("PREF")) {
                // VOICE, OTHER, MSG and custom X- labels
                return Phone.TYPE_OTHER;
            }
        }
        return Phone.TYPE_HOME;
    }

    private static int emailType(Set<String> types) {
        if (types.contains("HOME")) {
            return Email.TYPE_HOME;
        }
        if (types.contains("WORK")) {
            return Email.TYPE_WORK;
        }
        if (types.contains("CELL")) {
            return Email.TYPE_MOBILE;
        }
        return Email.TYPE_OTHER;
    }

    private static int postalType(Set<String> types) {
        if (types.contains("HOME")) {
            return StructuredPostal.TYPE_HOME;
        }
        if (types.contains("WORK")) {
            return StructuredPostal.TYPE_WORK;
        }
        return StructuredPostal.TYPE_OTHER;
    }
}
