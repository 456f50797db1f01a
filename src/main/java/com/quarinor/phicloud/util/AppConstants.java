/*
 * Holds app-wide values shared through static fields: storage paths, preference keys, codes for
 * sorting, renaming and WeChat page types, and mutable flags and counters that other classes write
 * and read to pass state such as scanning, contact import and export, and page visibility. Fields
 * that call Environment or DeviceUtils are computed once, when the class is first loaded, so a
 * later change of storage or device model does not change them. Most fields are not final, so any
 * class may reassign them and every reader sees the last write.
 */
package com.quarinor.phicloud.util;

import android.os.Environment;

import com.quarinor.phicloud.bean.ContactInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppConstants {

    /**
     * 微信消息存储的目录名
     */
    public static final String WECHAT_MSG_DIR = Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/";
    /**
     * 照片内部自定义文件夹的路径前缀
     */
    public static final String PHOTO_PATH_PREFIX = "root/file/相册/图片/" + DeviceUtils.getDeviceModel();
    /**
     * 视频内部自定义文件夹的路径前缀
     */
    public static final String VIDEO_PATH_PREFIX = "root/file/相册/视频/" + DeviceUtils.getDeviceModel();
    /**
     * 备份图片文件夹路径的 key
     */
    public static String BACKUP_IMAGE_FOLDER_PATH_KEY = "backup_image_folder_path";
    /**
     * 备份视频文件夹路径的 key
     */
    public static String BACKUP_VIDEO_FOLDER_PATH_KEY = "backup_video_folder_path";
    /**
     * 备份图片数量的 key
     */
    public static String BACKUP_IMAGE_COUNT_KEY = "backup_image_count";
    /**
     * 备份视频数量的 key
     */
    public static String BACKUP_VIDEO_COUNT_KEY = "backup_video_count";
    /**
     * One list instance serves the whole process; replacing or changing it is seen by every
     * reader.
     */
    public static List<ContactInfoBean> contactList = new ArrayList<ContactInfoBean>();

    public static String STATE_NONE = "0";

    public static boolean refreshNeeded = false;
    public static boolean loading = false;

    /**
     * Raw-typed map, so keys and values are unchecked Objects and every read needs a cast.
     */
    public static HashMap cache = new HashMap();
    public static boolean enabled = true;
    public static String configName = "config";

    public static int mode = 0;

    public static int level = 0;

    public static boolean changed = false;

    public static String VALUE_1 = "1";
    public static String VALUE_2 = "2";
    public static String VALUE_3 = "3";
    public static String VALUE_4 = "4";

    public static String STATE_0 = "0";
    public static String STATE_1 = "1";
    public static String STATE_2 = "2";
    public static String STATE_3 = "3";
    public static String STATE_4 = "4";


    /**
     * NEXT_INDEX and THIRD_INDEX are fixed at class initialisation as 1 and 2; reassigning
     * BASE_INDEX later does not change them.
     */
    public static int BASE_INDEX = 0;
    public static int NEXT_INDEX = BASE_INDEX + 1;
    public static int THIRD_INDEX = NEXT_INDEX + 1;

    /**
     * The limits are kept as strings, "200" and "10000", not as numbers.
     */
    public static String DEFAULT_LIMIT = "200";

    public static String MAX_LIMIT = "10000";

    /**
     * 10 * 1024 * 1024 = 10485760 bytes, computed in int arithmetic and widened to long.
     */
    public static long MAX_FILE_SIZE = 10*1024*1024;//10M

    public static int FLAG_OFF=0;
    public static int FLAG_ON=1;

    public static boolean running = false;
    public static boolean checked = false;
    /**
     * 为 true 时，备份条件检查不弹出“仅在 WiFi 下开启”的提示
     */
    public static boolean SHOW_WIFI_TOAST = true;


    public static String APP_ID = "YOUR_APP_ID";
    public static String APP_KEY = "YOUR_APP_KEY";

    public static String LS_TYPE_KEY = "lsType";

    public static boolean firstShow = true;

    /**
     * 排序方式：按时间、按名称的升序和降序。sortType 传给服务端的 sort 参数，本地列表也用它比较。
     */
    public static final String SORT_TIME_ASC = "mtime_asc";
    public static final String SORT_TIME_DESC = "mtime_desc";
    public static final String SORT_LETTER_ASC = "name_asc";
    public static final String SORT_LETTER_DESC = "name_desc";
    /**
     * Sent next to the sort type in the folder list request; empty leaves the order to the sort
     * type.
     */
    public static final String SORT_ORDER = "";

    /**
     * 重命名的对象：文件夹或文件
     */
    public static final int RENAME_FILE = 0;
    public static final int RENAME_FOLDER = 1;

    /**
     * 本地微信图片页的类型：微信下载、微信缓存、微信图片
     */
    public static final int TYPE_WX_DOWNLOAD = 0;
    public static final int TYPE_WX_CACHE = 1;
    public static final int TYPE_WX_IMAGE = 2;
    /**
     * Equals TYPE_WX_IMAGE, so the default page type is 2.
     */
    public static final int DEFAULT_WX_TYPE = TYPE_WX_IMAGE;

    /**
     * Name of the request parameter (and download header) that carries the digest of the user id.
     */
    public static final String KEY_USER_ID = "uid";

    /**
     * 通过 phibox:// 链接启动
     */
    public static boolean FROM_PHIBOX = false;

    /**
     * 主页是否可见
     */
    public static boolean mainVisible = false;

    /**
     * 是否正在扫描微信缓存
     */
    public static boolean isScanning = false;

    /**
     * 扫描到的照片、视频数量，在发送 scan_finish_action 之前写入
     */
    public static int SCAN_PHOTO_COUNT = 0;
    public static int SCAN_VIDEO_COUNT = 0;

    /**
     * 联系人：导入、导出中的标记，通讯录是否有改动，各原始联系人的版本
     */
    public static boolean isImportingContacts = false;
    public static boolean isExportingContacts = false;
    public static boolean contactsChanged = false;
    /**
     * Held as a string that starts at "0", not as a number.
     */
    public static String contactChangeCount = "0";
    /**
     * Keys are boxed Longs, so a lookup must pass a Long; an Integer key never matches.
     */
    public static HashMap<Long, Long> rawContactVersions = new HashMap<Long, Long>();
    /**
     * 云端通讯录最新版本的 key
     */
    public static String remoteVersionKey = "";
}
