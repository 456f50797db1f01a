/*
 * Reads the device's contacts through ContactsContract queries and turns them into ContactInfoBean
 * objects. It also converts a vCard file into beans, writes every contact into one vCard file, and
 * records raw-contact versions. The listing methods build beans with only id, name and pinyin;
 * loadContactDetails later fills in phones and emails for one bean by its id. Import and export
 * set shared AppConstants flags while they run and clear them on exit, and cacheRawContactVersions
 * writes into a shared AppConstants map. One lazily created instance is shared through
 * getInstance.
 */
package com.quarinor.phicloud.util;

import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardException;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.bean.ContactInfoBean;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人辅助类
 */
public class ContactUtils {
    /**
     * Lazily created shared instance. The class holds no other state, so every caller works
     * through the same helper.
     */
    private static ContactUtils instance;

    /**
     * Double-checked creation. The outer test skips the lock once the instance exists. The inner
     * test, run under the class lock, stops two threads that both saw null from each constructing
     * one.
     */
    public static ContactUtils getInstance() {
        if (instance == null) {
            synchronized (ContactUtils.class) {
                if (instance == null) {
                    instance = new ContactUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 获取联系人个数
     */
    public int getContactCount(Context context) {
        // Counts only rows whose display name is non-empty. Nameless contacts are logged and
        // skipped, so the result can be lower than the provider's row count, and an empty provider
        // gives 0.
        int count = 0;
        String[] phoneProjection = new String[]{ContactsContract.Contacts.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, phoneProjection,
                null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (!TextUtils.isEmpty(displayName)) {
                    count++;
                } else {
                    Log.e("xu", "displayName:" + displayName);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return count;
    }

    /**
     * 查询联系人详细信息
     */
    public ContactInfoBean loadContactDetails(Context context, ContactInfoBean contactInfoBean) {
        // The bean must already carry the contact id. Its phone and email lists are filled in
        // place, and the same object is returned.
        String Id = contactInfoBean.getId();
        String[] phoneProjection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts
                .HAS_PHONE_NUMBER};
        // The selection matches a single contact id, so the outer loop normally runs at most once.
        // Phones and emails are then looked up in their data tables by CONTACT_ID.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, phoneProjection,
                ContactsContract.Contacts._ID + "=" + Id, null, null);
        if (cursor.moveToFirst()) {
            do {
                int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts
                        .HAS_PHONE_NUMBER));
                // 有和联系人关联的电话
                if (hasPhoneNumber > 0) {
                    // Phone rows are fetched only when HAS_PHONE_NUMBER is positive. setPhoneList
                    // is called only if at least one row comes back; otherwise the bean's existing
                    // phone list is left as it was.
                    Cursor cursor1 = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone
                            .CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + Id, null,
                            null);
                    if (cursor1.moveToFirst()) {
                        List<ContactInfoBean.PhoneInfo> phoneList = new ArrayList<>();
                        do {
                            String number = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds
                                    .Phone.NUMBER));
                            int type = cursor1.getInt(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone
                                    .TYPE));
                            ContactInfoBean.PhoneInfo phoneInfo = new ContactInfoBean.PhoneInfo();
                            phoneInfo.type = type;
                            phoneInfo.number = number;
                            phoneList.add(phoneInfo);
                        } while (cursor1.moveToNext());
                        contactInfoBean.setPhoneList(phoneList);
                    }
                    cursor1.close();
                }
                // 查询Email
                Cursor emails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email
                                .CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + Id,
                        null, null);
                // Emails are queried whatever the phone flag says. As with phones, setEmail is
                // called only when at least one row exists.
                if (emails.moveToFirst()) {
                    List<ContactInfoBean.EmailInfo> emailList = new ArrayList<>();
                    do {
                        String address = emails.getString(emails
                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        int emailType = emails.getInt(emails
                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        ContactInfoBean.EmailInfo emailInfo = new ContactInfoBean.EmailInfo();
                        emailInfo.type = emailType;
                        emailInfo.email = address;
                        emailList.add(emailInfo);
                    } while (emails.moveToNext());
                    contactInfoBean.setEmail(emailList);
                }
                emails.close();

            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactInfoBean;
    }

    /**
     * 获取联系人电话类型
     */
    public String getPhoneTypeLabel(int type) {
        String typeString;
        // Maps a phone TYPE to a short Chinese label. Home, mobile and work each get their own
        // label, 10 gets the mailbox label, and every other value, including custom types, falls
        // to 其他.
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME: //住宅电话
                typeString = "住宅";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE://手机
                typeString = "手机";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK: //单位电话
                typeString = "单位";
                break;
            case 10: //邮箱
                typeString = "邮箱";
                break;
            default:
                typeString = "其他";
                break;
        }
        return typeString;
    }

    /**
     * 查询联系人列表
     */
    public List<ContactInfoBean> searchContacts(Context context, String searchString) {
        // Walks every named contact, builds its pinyin with ContactSearchUtil.toPinyin, and keeps
        // the contact when the search string occurs in either the pinyin or the raw name.
        List<ContactInfoBean> contactInfoBeanList = new ArrayList<>();
        String[] phoneProjection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts
                .DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, phoneProjection,
                null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (!TextUtils.isEmpty(displayName)) {
                    String Id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    ContactInfoBean contactInfoBean = new ContactInfoBean(displayName).setPinyin(ContactSearchUtil
                            .toPinyin(displayName));
                    String pinyin = contactInfoBean.getPinyin();
                    // String.contains is case-sensitive, and an empty search string matches every
                    // named contact. Only kept beans get their id set.
                    if (pinyin.contains(searchString) || contactInfoBean.getName().contains(searchString)) {
                        contactInfoBean.setId(Id);
                        contactInfoBeanList.add(contactInfoBean);
                    }
                } else {
                    Log.e("xu", "displayName:" + displayName);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactInfoBeanList;
    }

    /**
     * 导入vcf文件联系人
     */
    public List<ContactInfoBean> importVCardFile(String vcfPath) {
        // The shared importing flag stays true for the whole read and parse. It is cleared in each
        // catch block and again by the final assignment, so it ends false on every return.
        AppConstants.isImportingContacts = true;
        List<ContactInfoBean> contactInfoBeanList = new ArrayList<>();
        VCardParser scr = new VCardParser();
        VDataBuilder data = new VDataBuilder();
        try {
            String vCard = "";
            // The file is read as UTF-8 into one string, with lines joined by \n, because
            // VCardParser.parse takes the complete text. A false result from parse is turned into
            // a VCardException so it takes the same error path as read failures.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(vcfPath), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                vCard += line + "\n";
            }
            reader.close();
            if (!scr.parse(vCard, "UTF-8", data)) {
                throw new VCardException("Could not parse vCard file: " + vcfPath);
            }
            for (VNode vnode : data.vNodeList) {
                // Each VNode that VDataBuilder collected is one vCard entry, and it is converted
                // into a ContactStruct before being mapped to a bean.
                ContactStruct contact = ContactStruct.constructContactFromVNode(vnode, 1);
                // name
                if (TextUtils.isEmpty(contact.name)) {
                    // Once empty names get this placeholder, the name test below always passes.
                    // Every entry therefore yields a bean, even one with no phone numbers.
                    contact.name = "(无姓名)";
                }
                // Phone.
                List<ContactStruct.PhoneData> phoneList = contact.phoneList;
                List<ContactInfoBean.PhoneInfo> phoneInfoList = new ArrayList<>();
                ContactInfoBean.PhoneInfo phoneInfo;
                if (phoneList != null) {
                    for (int i = 0; i < phoneList.size(); i++) {
                        ContactStruct.PhoneData p = phoneList.get(i);
                        phoneInfo = new ContactInfoBean.PhoneInfo();
                        phoneInfo.number = p.data;
                        phoneInfo.type = p.type;
                        phoneInfoList.add(phoneInfo);
                    }
                }
                if (!TextUtils.isEmpty(contact.name) || (phoneList != null && phoneList.size() != 0)) {
                    // Email
                    List<ContactStruct.ContactMethod> contactmethodList = contact.contactmethodList;
                    List<ContactInfoBean.EmailInfo> emailInfoList = new ArrayList<>();
                    if (contactmethodList != null) {
                        for (ContactStruct.ContactMethod c : contactmethodList) {
                            // kind 1 为邮箱
                            if (1 == c
                                    .kind) {
                                ContactInfoBean.EmailInfo emailInfo = new ContactInfoBean.EmailInfo();
                                emailInfo.email = c.data;
                                emailInfo.type = c.type;
                                emailInfoList.add(emailInfo);
                            }
                        }
                    }
                    // Imported beans get no id, unlike beans from getAllContacts, because they are
                    // built from file data rather than provider rows.
                    ContactInfoBean contactInfoBean = new ContactInfoBean(contact.name).setPhoneList
                            (phoneInfoList).setEmail(emailInfoList).setPinyin(ContactSearchUtil.toPinyin(contact.name));
                    contactInfoBeanList.add(contactInfoBean);
                }
            }
        } catch (IOException e) {
            // A read or parse failure happens before any entry is converted, so the method returns
            // an empty list and the error is only printed.
            e.printStackTrace();
            AppConstants.isImportingContacts = false;
        } catch (VCardException e) {
            e.printStackTrace();
            AppConstants.isImportingContacts = false;
        }
        AppConstants.isImportingContacts = false;
        return contactInfoBeanList;
    }

    /**
     * Unlike searchContacts, nameless contacts are kept under the (无姓名) placeholder, so the list
     * has one bean per provider row. Each bean carries the id that loadContactDetails needs.
     */
    public List<ContactInfoBean> getAllContacts(Context context) {
        List<ContactInfoBean> contactInfoBeanList = new ArrayList<>();
        String[] phoneProjection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts
                .DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, phoneProjection,
                null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (TextUtils.isEmpty(displayName)) {
                    Log.e("xu", "displayName:" + displayName);
                    displayName = "(无姓名)";
                }
                String Id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                ContactInfoBean contactInfoBean = new ContactInfoBean(displayName).setPinyin(ContactSearchUtil.toPinyin
                        (displayName));
                contactInfoBean.setId(Id);
                contactInfoBeanList.add(contactInfoBean);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactInfoBeanList;
    }


    /***
     * 导出联系人
     */
    public boolean exportContacts() {
        // Writes every contact's vCard, fetched through its lookup key, back to back into the
        // single file at AppSettings.smsVcfPath. Returns true only when the whole loop and the
        // final close finish without an exception.
        AppConstants.isExportingContacts = true;
        Cursor oCursor = null;
        FileOutputStream mFileOutputStream = null;
        FileInputStream mFileInputStream = null;
        //文件夹如果不存在则创建
        File dir = new File(AppSettings.downloadDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = AppSettings.smsVcfPath;
        //文件存在则重命名
        File file = new File(fileName);
        // An existing file at the target path is passed to FileUtil.deleteByRename before the new
        // file is opened for writing.
        if (file.exists()) {
            FileUtil.deleteByRename(fileName);
        }
        try {
            oCursor = BaseApplication.getInstance().getContentResolver().query(ContactsContract
                    .Contacts.CONTENT_URI, null, null, null, null);
            // CONTENT_VCARD_URI takes the contact's LOOKUP_KEY, not its _ID, as the appended path
            // segment.
            int lookupKeyIndex = oCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
            mFileOutputStream = new FileOutputStream(fileName);
            // Each contact's stream is copied in 1024-byte chunks until read returns -1. The next
            // contact's vCard is then appended directly after it.
            byte[] buffer = new byte[1024];
            int bytesRead;
            while (oCursor.moveToNext()) {
                String currentLookupKey = oCursor.getString(lookupKeyIndex);
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, currentLookupKey);
                // Each contact opens its own descriptor stream, which is closed once it has been
                // copied.
                AssetFileDescriptor fd = BaseApplication.getInstance().getContentResolver().openAssetFileDescriptor(uri, "r");
                mFileInputStream = fd.createInputStream();
                bytesRead = 0;
                while ((bytesRead = mFileInputStream.read(buffer)) != -1) {
                    mFileOutputStream.write(buffer, 0, bytesRead);
                }
                mFileInputStream.close();
            }
            mFileOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on both outcomes. It closes the cursor and any streams and
            // clears the exporting flag.
            if (oCursor != null) {
                oCursor.close();
            }
            closeQuietly(mFileInputStream);
            closeQuietly(mFileOutputStream);
            AppConstants.isExportingContacts = false;
            Log.i("ContactUtils", "export contact finish");
        }
        return false;
    }

    /**
     * Closes a stream and accepts null. An IOException on close is printed rather than thrown, so
     * cleanup in finally cannot replace the method's result.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records every raw contact's VERSION, keyed by its _ID, into the shared
     * AppConstants.rawContactVersions. A put for an existing id overwrites the earlier version,
     * and ids that have left the provider are never removed here.
     */
    public void cacheRawContactVersions() {
        ContentResolver cr = BaseApplication.getInstance().getContentResolver();
        Cursor oCursor = null;
        try {
            oCursor = cr.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
            while (oCursor.moveToNext()) {
                Long id = oCursor.getLong(oCursor.getColumnIndex(ContactsContract.RawContacts._ID));
                long version = oCursor.getLong(oCursor.getColumnIndex(ContactsContract.RawContacts.VERSION));
                AppConstants.rawContactVersions.put(id, version);

            }
        } catch (Exception e) {
            // A failure is only printed, and entries put before it remain in the map.
            e.printStackTrace();
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }

        }
    }
}
