/*
 * Stand-in for VCardException of the a_vcard library (a_vcard.android.syncml.pim.vcard), which no
 * registry serves: text that is not well-formed vCard.
 */
package a_vcard.android.syncml.pim.vcard;

public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
