/*
 * Runs the contact jobs end to end against a test server and a fake phone contacts provider. setUp
 * installs the provider, grants permissions, creates an account and resets app statics.
 * openMyContacts signs in and walks the menus to the contacts screen, keeping the backup screen so
 * reopenMyContacts can tap its entry again. ContactBackups seeds and reads versions on the server,
 * with at() and card() building their times and vCards. Helpers wait on visible text and drawn
 * rows, because loading and layout finish only after the test gives them time.
 */
package com.quarinor.phicloud.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.AppTest;
import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.ContactBookActivity;
import com.quarinor.phicloud.activity.ContactHistoryVersionActivity;
import com.quarinor.phicloud.activity.MobileBackupActivity;
import com.quarinor.phicloud.activity.MyContactsActivity;
import com.quarinor.phicloud.activity.SearchContactActivity;
import com.quarinor.phicloud.bean.ContactInfoBean;
import com.quarinor.phicloud.server.Accounts;
import com.quarinor.phicloud.server.ContactBackups;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contacts jobs: back up, history versions, view / search / call. */
public class ContactsJobsTest extends AppTest {
    private String mobile;
    private PhoneContacts phone;
    /**
     * Kept from openMyContacts so reopenMyContacts can go back through the same backup screen.
     */
    private MobileBackupActivity settings;

    @Before
    public void setUp() {
        // Each test gets a new provider with an empty database, so contacts added in one test
        // never show up in another.
        phone = PhoneContacts.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mobile = Accounts.create(server, DEMO_PASSWORD);
        // what a fresh app process starts with (Robolectric keeps statics between tests)
        AppConstants.contactsChanged = false;
        AppConstants.rawContactVersions.clear();
        AppConstants.remoteVersionKey = "";
        AppConstants.contactList.clear();
    }

    /** Launcher path after login: main screen, phone backup (手机备份), its contacts entry. */
    private MyContactsActivity openMyContacts() {
        signIn(mobile, DEMO_PASSWORD);
        MainActivity main = start(MainActivity.class);
        backupService();
        ListView menu = main.findViewById(R.id.main_list);
        // Item 3 of the main menu is the phone backup entry; the click passes that row's view,
        // position 3 and id 0.
        menu.performItemClick(menu.getChildAt(3), 3, 0);
        Intent backup = waitForStarted(MobileBackupActivity.class);
        settings = start(MobileBackupActivity.class, backup);
        return reopenMyContacts();
    }

    /** The contacts entry of the phone backup screen, tapped again. */
    private MyContactsActivity reopenMyContacts() {
        click(settings, R.id.rl_contact_backup);
        return start(MyContactsActivity.class, waitForStarted(MyContactsActivity.class));
    }

    private static void backUp(MyContactsActivity screen, String localCount) {
        // The local count must be on screen before the backup is tapped, so the backup runs on the
        // loaded contacts.
        waitUntil("local count", () -> text(screen, R.id.tv_local).equals(localCount));
        click(screen, R.id.tv_backup);
        // Waits only until the status begins with 备份, then checks for the full success text, so a
        // failed backup fails the assertion instead of timing out.
        waitUntil("backup result", () -> text(screen, R.id.tv_logo_date).startsWith("备份"));
        assertEquals("备份成功", text(screen, R.id.tv_logo_date));
    }


    /** Rows the list shows once a frame has been drawn. */
    private static int rows(ListView list) {
        // getChildCount counts rows laid out on screen, not adapter items, so layout must run
        // before counting.
        advance(20);
        return list.getChildCount();
    }


    @Test
    public void backUpContacts() throws Exception {
        phone.add("张三", "13900000001", "zs@example.com");
        phone.add("Bob", "13900000002", null);
        MyContactsActivity screen = openMyContacts();
        backUp(screen, "2");
        assertEquals("2", text(screen, R.id.tv_remote));
        List<String> versions = ContactBackups.versions(server, mobile);
        assertEquals(1, versions.size());
        // A stored version is the contact count, a pipe, then the vCards: two contacts give
        // 2|BEGIN:VCARD... with both numbers inside.
        assertTrue(versions.get(0), versions.get(0).startsWith("2|BEGIN:VCARD"));
        assertTrue(versions.get(0), versions.get(0).contains("TEL;CELL:13900000001")
                && versions.get(0).contains("TEL;CELL:13900000002"));
    }

    /** The vCard written for a backup is reused until ContactObserver flags an edit. */
    @Test
    public void editedContactsAreExportedAgain() throws Exception {
        phone.add("Ann", "13900000001", null);
        long bob = phone.add("Bob", "13900000002", null);
        // Both passes must report 2 local contacts, since the rename changes a name, not the
        // count.
        backUp(openMyContacts(), "2");
        phone.rename(bob, "Robert");
        backUp(reopenMyContacts(), "2");
        List<String> versions = ContactBackups.versions(server, mobile);
        assertEquals(2, versions.size());
        // versions() lists newest first. Index 1 is the first backup, with Bob, and index 0 is the
        // one made after the rename, with Robert only.
        assertTrue(versions.get(1), versions.get(1).contains("Bob") && !versions.get(1).contains("Robert"));
        assertTrue(versions.get(0), versions.get(0).contains("Robert") && !versions.get(0).contains("Bob"));
    }

    @Test
    public void historyVersionsDeleteAndRestore() throws Exception {
        // The count passed in is what the history row shows, not the number of cards. The single
        // Ben card is listed as 2 people.
        ContactBackups.addVersion(server, mobile, at("2024-03-01 10:00"), "3", card("Ann", "13900000011"));
        ContactBackups.addVersion(server, mobile, at("2024-03-05 09:30"), "2", card("Ben", "13900000012"));
        MyContactsActivity contacts = openMyContacts();
        click(contacts, R.id.title_right_img);
        ContactHistoryVersionActivity history = start(ContactHistoryVersionActivity.class,
                waitForStarted(ContactHistoryVersionActivity.class));
        ListView list = history.findViewById(R.id.lv_contact);
        waitUntil("versions", () -> rows(list) == 2);
        // The newest version, from 03-05, heads the list, with its time shown as yyyy/MM/dd HH:mm.
        assertEquals("2024/03/05 09:30", text(list.getChildAt(0), R.id.tv_time));
        assertEquals("联系人 2人", text(list.getChildAt(0), R.id.tv_num));
        assertEquals("联系人 3人", text(list.getChildAt(1), R.id.tv_num));

        // Deleting row 1, the older version, asks for confirmation. After the confirmation only
        // the Ben version stays on the server, and the list drops to one row.
        list.getChildAt(1).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        waitUntil("delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ContactBackups.versions(server, mobile).size());
        assertTrue(ContactBackups.versions(server, mobile).get(0).contains("Ben"));
        waitUntil("one row left", () -> rows(list) == 1);

        // Drains intents started earlier, so the wait below only sees what the restore opens.
        while (nextStarted() != null) {
            // only what the restore starts counts
        }
        list.getChildAt(0).findViewById(R.id.tv_restore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        // A one-element array lets the lambda store the intent it polls for.
        Intent[] opened = new Intent[1];
        waitUntil("contacts importer", () -> (opened[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("text/x-vcard", opened[0].getType());
        // The file name comes from the version's date: 2024-03-05 gives 20240305.vcf in
        // downloadDir.
        File vcf = new File(AppSettings.downloadDir + "20240305.vcf");
        assertTrue(opened[0].getData().toString(), opened[0].getData().toString().endsWith("20240305.vcf"));
        // The written file must equal the stored card byte for byte.
        assertEquals(card("Ben", "13900000012"), new String(Files.readAllBytes(vcf.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void viewSearchAndCallContacts() {
        for (int i = 1; i <= 10; i++) {
            // Ten fillers, Amy1 to Amy10, with numbers 13900000100 to 13900000109, make the list
            // long enough that the letter bar has to scroll.
            phone.add("Amy" + i, "1390000010" + (i - 1), null);
        }
        phone.add("张三", "13900000001", "zs@example.com");
        phone.add("Bob", "13900000002", null);
        phone.add("李四", "13900000003", null);
        MyContactsActivity contacts = openMyContacts();
        click(contacts, R.id.img_local);
        ContactBookActivity book = start(ContactBookActivity.class, waitForStarted(ContactBookActivity.class));
        ListView list = book.findViewById(R.id.lv_contact);
        // Thirteen contacts in all. The wait needs the adapter to hold every one and at least one
        // row to be drawn.
        waitUntil("contacts listed", () -> rows(list) > 0 && list.getAdapter().getCount() == 13);
        ContactInfoBean last = (ContactInfoBean) list.getAdapter().getItem(12);
        // Chinese names sort by their letters after the Latin ones: 李四 (L) at 11, and 张三 (Z) last
        // at 12.
        assertEquals("张三", last.getName());
        assertEquals("李四", ((ContactInfoBean) list.getAdapter().getItem(11)).getName());

        // the letter bar: touching Z brings 张三 into view
        View bar = book.findViewById(R.id.slidebar);
        // Touches at 25.5/27 of the bar's height. With the bar cut into 27 equal slots, that is
        // the middle of slot 25, which the assertion expects to be Z.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 25.5f / 27, 0));
        assertEquals("Z", text(book, R.id.letter_dialog));
        rows(list);
        // After the jump the list has left the top, and its last position, 12, is visible.
        assertTrue(list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() == 12);

        // details of 张三, then a call from its row
        View row = list.getChildAt(12 - list.getFirstVisiblePosition());
        list.performItemClick(row, 12, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("张三", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        ListView info = details.findViewById(R.id.lv_contact);
        // Detail rows are built straight from the dialog's adapter: the number first, then the
        // e-mail.
        assertEquals("13900000001", text(info.getAdapter().getView(0, null, info), R.id.tv_content));
        assertEquals("zs@example.com", text(info.getAdapter().getView(1, null, info), R.id.tv_content));
        details.dismiss();
        row.findViewById(R.id.img_call).performClick();
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.lv_call);
        // Picking the first number must open the dialer with it through ACTION_DIAL, not place a
        // call.
        numbers.performItemClick(numbers.getAdapter().getView(0, null, numbers), 0, 0);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());

        // search by the initials of the name
        click(book, R.id.title_right_img2);
        SearchContactActivity search = start(SearchContactActivity.class, waitForStarted(SearchContactActivity.class));
        // ls is the initials of 李四 and matches nothing else in the list.
        type(search, R.id.et_serch, "ls");
        ListView found = search.findViewById(R.id.lv_contact);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("李四", ((ContactInfoBean) found.getAdapter().getItem(0)).getName());
    }

    @Test
    public void cloudCopyShowsLatestVersion() throws Exception {
        ContactBackups.addVersion(server, mobile, at("2024-03-01 10:00"), "1", card("Old", "13900000020"));
        // Two cards in the newest version, the second with a quoted-printable UTF-8 name. It must
        // be listed decoded as the second row, and the older version's Old must not appear.
        ContactBackups.addVersion(server, mobile, at("2024-03-05 09:30"), "2", card("Amy", "13900000022")
                + "BEGIN:VCARD\r\nVERSION:2.1\r\nFN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E7=8E=8B=E4=BA=94\r\n"
                + "TEL;CELL:13900000021\r\nEND:VCARD\r\n");
        MyContactsActivity contacts = openMyContacts();
        click(contacts, R.id.img_remote);
        ContactBookActivity book = start(ContactBookActivity.class, waitForStarted(ContactBookActivity.class));
        ListView list = book.findViewById(R.id.lv_contact);
        waitUntil("cloud contacts", () -> list.getAdapter() != null && rows(list) == 2);
        assertEquals("Amy", text(list.getChildAt(0), R.id.contact_title));
        assertEquals("王五", text(list.getChildAt(1), R.id.contact_title));
        assertEquals("13900000021", text(list.getChildAt(1), R.id.contact_number));

        click(book, R.id.title_right_img2);
        SearchContactActivity search = start(SearchContactActivity.class, waitForStarted(SearchContactActivity.class));
        // ww matches the decoded name's initials, so the search also works on cloud contacts.
        type(search, R.id.et_serch, "ww");
        ListView found = search.findViewById(R.id.lv_contact);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("王五", ((ContactInfoBean) found.getAdapter().getItem(0)).getName());

        // a newer backup replaces what the cloud copy shows
        ContactBackups.addVersion(server, mobile, at("2024-03-06 08:00"), "1", card("Cat", "13900000023"));
        click(contacts, R.id.img_remote);
        ContactBookActivity again = start(ContactBookActivity.class, waitForStarted(ContactBookActivity.class));
        ListView newer = again.findViewById(R.id.lv_contact);
        waitUntil("newer cloud contacts", () -> newer.getAdapter() != null && rows(newer) == 1);
        assertEquals("Cat", text(newer.getChildAt(0), R.id.contact_title));
    }

    private static long at(String time) throws Exception {
        // Parsed in the JVM's default time zone, so the time the history list shows matches the
        // seeded one, as the 09:30 check expects.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
    }

    private static String card(String name, String mobile) {
        // The same layout PhoneContacts writes for an ASCII name, with CRLF line ends, so a
        // restored file can be compared with it exactly.
        return "BEGIN:VCARD\r\nVERSION:2.1\r\nN:;" + name + ";;;\r\nFN:" + name + "\r\nTEL;CELL:" + mobile
                + "\r\nEND:VCARD\r\n";
    }
}
