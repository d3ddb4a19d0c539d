/*
 * Holds the app's constants as static finals. These are a store name, setting key strings, default
 * values, small integer codes for statuses, modes, types and actions, and a few arrays that are
 * read side by side by index. Many KEY_ names have a DEFAULT_ constant with the same suffix, such
 * as KEY_NIGHTMODE and DEFAULT_NIGHTMODE. Nothing here changes at run time: every field is final,
 * and most are compile-time constants.
 */
package com.velrizo.epubreadera.classes;

public class Consts {
	public static final String PREFS_NAME = "VelrizoEpubReaderPreferrensFile";
	
	public static final String KEY_LASTREADINGBOOKID = "";
	/**
	 * Every key string from here to the layout keys starts with the epubReader prefix. Each key's
	 * text differs from every other key text in the class, so no two fields share an entry.
	 */
	public static final String KEY_LASTAUTHOR = "epubReaderLastAuthor";
	public static final String KEY_LASTSUBJECT = "epubReaderLastSubject";
	public static final String KEY_LASTIMPORTDIR = "epubReaderLastImportDir";
	public static final String KEY_LIBRARY_TYPE = "epubReaderLibraryStyle";
	public static final String KEY_SCREENBRIGHTNESS = "epubReaderScreenBrightness";
	public static final String KEY_USEALLDICTIONARY = "epubReaderUseAllDictionary";
	public static final String KEY_CURDICTIONARYNAME = "epubReaderCurDictionaryName";
	public static final String KEY_NIGHTMODE = "epubReaderNightMode";
	public static final String KEY_VERTICALMODE = "epubReaderVerticalMode";
	public static final String KEY_FULLSCREENMODE = "epubReaderFullScreenMode";
	public static final String KEY_AUTO_BRIGHT = "epubReaderCommonAutoBright";
	public static final String KEY_COMMONPINCHTOADJUSTTEXTSIZE = "epubReaderCommonPinchToAdjustTextSize";
	public static final String KEY_COMMONSHOWSTATUSBAR = "epubReaderCommonShowStatusBar";
	public static final String KEY_COMMONDISABLEAUTOROTATION = "epubReaderCommonDisableAutoRotation";
	public static final String KEY_COMMONDISABLESLEEP = "epubReaderCommonDisableSleep";
	public static final String KEY_COMMONAUTOOPENLASTREADING = "epubReaderCommonAutoOpenLastReading";
	public static final String KEY_COMMONVERTICALSWIPETOADJUSTBRIGHTNESS = "epubReaderCommonVerticalSwipeToAdjustBrightness";
	public static final String KEY_COMMONSELECTTTSENGINEWHENSTARTTTS = "epubReaderCommonSelectTtsEngineWhenStartTts";
	public static final String KEY_COMMONAUTOSYNC = "epubReaderCommonAutoSync";
	public static final String KEY_COMMONPAGINGANIMATE = "epubReaderCommonPagingAnimate";
	public static final String KEY_COMMONLOCALE = "epubReaderCommonLocale";
	public static final String KEY_LATESTSYNCTIME = "epubReaderLatestSyncTime";
	/**
	 * Of these three orientation keys, only KEY_LOCK_ORIENTATION has a DEFAULT_ constant in this
	 * class.
	 */
	public static final String KEY_LOCKED_ORIENTATIONMASKSTATUS = "epubReaderLockedOrientationsMaskStatus";
	public static final String KEY_LOCKED_ORIENTATIONSTATUS = "epubReaderLockedOrientationsStatus";
	public static final String KEY_LOCK_ORIENTATION = "epubReaderLockOrientation";
	public static final String KEY_COMMONPRIVATEPASSWORD = "epubReaderCommonPrivatePassword";
	/**
	 * KEY_TOUCH_ACTION_ZONE is the exact prefix of the nine numbered keys below, which only add a
	 * digit 0 to 8. A zone key can therefore be built as the prefix plus the zone index, and it
	 * matches the nine DEFAULT_TOUCH_ACTION_ZONE constants one for one.
	 */
	public static final String KEY_TOUCH_ACTION_ZONE = "epubReaderCommonTouchActionZone";
	public static final String KEY_TOUCH_ACTION_ZONE0 = "epubReaderCommonTouchActionZone0";
	public static final String KEY_TOUCH_ACTION_ZONE1 = "epubReaderCommonTouchActionZone1";
	public static final String KEY_TOUCH_ACTION_ZONE2 = "epubReaderCommonTouchActionZone2";
	public static final String KEY_TOUCH_ACTION_ZONE3 = "epubReaderCommonTouchActionZone3";
	public static final String KEY_TOUCH_ACTION_ZONE4 = "epubReaderCommonTouchActionZone4";
	public static final String KEY_TOUCH_ACTION_ZONE5 = "epubReaderCommonTouchActionZone5";
	public static final String KEY_TOUCH_ACTION_ZONE6 = "epubReaderCommonTouchActionZone6";
	public static final String KEY_TOUCH_ACTION_ZONE7 = "epubReaderCommonTouchActionZone7";
	public static final String KEY_TOUCH_ACTION_ZONE8 = "epubReaderCommonTouchActionZone8";
	public static final String KEY_COMMONTOUCHSETTINGS = "epubReaderCommonTouchSettings";
	public static final String KEY_COMMONTOUCHACTIONMENU = "epubReaderCommonTouchActionMenu";
	public static final String KEY_COMMONTOUCHACTIONNOACTION = "epubReaderCommonTouchActionNoAction";
	public static final String KEY_COMMONTOUCHACTIONPREVPAGE = "epubReaderCommonTouchActionPrevPage";
	public static final String KEY_COMMONTOUCHACTIONNEXTPAGE = "epubReaderCommonTouchActionNextPage";
	public static final String KEY_CONTROLL_FLIPWITHVOLUMEKEY = "epubReaderControllFlipWithVolumeKey";
	public static final String KEY_COMMONBOOKSTOREURL = "epubReaderCommonBookStoreUrl";
	public static final String KEY_CATALOG_USERNAME = "epubReaderCatalogUsername";
	public static final String KEY_CATALOG_PASSWORD = "epubReaderCatalogPassword";
	
	public static final String KEY_APPEARANCETEXTSIZE = "epubReaderAppearanceTextSize";
	public static final String KEY_APPEARANCEFONTFAMILY = "epubReaderAppearanceFontfamily";
	/**
	 * This is the only appearance key without a DEFAULT_ constant in this class.
	 */
	public static final String KEY_APPEARANCEFONTFAMILYURL = "epubReaderAppearanceFontfamilyUrl";
	public static final String KEY_APPEARANCEFONTWEIGHTBOLD = "epubReaderAppearanceFontWeightBold";
	public static final String KEY_APPEARANCEUSEMULTIFONTFAMILY = "epubReaderAppearanceUseMultiFontfamily";
	public static final String KEY_APPEARANCETEXTCOLOR = "epubReaderAppearanceTextColor";
	public static final String KEY_APPEARANCEBACKGROUND = "epubReaderAppearanceBackground";
	public static final String KEY_APPEARANCEBACKGROUNDMODE = "epubReaderAppearanceBackgroundMode";
	public static final String KEY_APPEARANCETEXTCOLORNIGHTMODE = "epubReaderAppearanceTextColorNightMode";
	public static final String KEY_APPEARANCEBACKGROUNDNIGHTMODE = "epubReaderAppearanceBackgroundNightMode";
	public static final String KEY_APPEARANCEUSEDEFAULTTEXTCOLOR = "epubReaderAppearanceUseDefaultTextColor";
	public static final String KEY_APPEARANCEUSEDEFAULTBACKGROUND = "epubReaderAppearanceUseDefaultBackground";
	public static final String KEY_APPEARANCESHOWHEADER = "epubReaderAppearanceShowHeader";
	public static final String KEY_APPEARANCESHOWFOOTER = "epubReaderAppearanceShowFooter";
	public static final String KEY_APPEARANCECURTHEME = "epubReaderAppearanceCurTheme";
	public static final String KEY_APPEARANCEPAGEEFFECT = "epubReaderAppearancePageEffect";
	
	public static final String KEY_LAYOUTLINESPACING = "epubReaderLayoutLineSpacing";
	public static final String KEY_LAYOUTPARAGRAPHSPACING = "epubReaderLayoutParagraphSpacing";
	public static final String KEY_LAYOUTPARAGRAPHINDENTION = "epubReaderLayoutParagraphIndention";
	public static final String KEY_LAYOUTMARGINS = "epubReaderLayoutMargings";
	public static final String KEY_LAYOUTTEXTALIGN = "epubReaderLayoutTextAlign";
	
	public static final boolean DEFAULT_LOCK_ORIENTATION = false;
	public static final String DEFAULT_COMMONPRIVATEPASSWORD = "8888";
	/**
	 * Same text as BOOKSTORE_URL_ORG, which is the single entry of BOOKSTORE_URL_LIST at the end
	 * of the class.
	 */
	public static final String DEFAULT_BOOKSTORE_URL = "https://www.gamma-books.example/opds";
	public static final boolean DEFAULT_COMMONSHOWSTATUSBAR = false;
	public static final boolean DEFAULT_COMMONSELECTTTSENGINEWHENSTARTTTS = true;
	public static final boolean DEFAULT_COMMONAUTOOPENLASTREADING = false;
	public static final boolean DEFAULT_COMMONDISABLESLEEP = true;
	public static final boolean DEFAULT_COMMONDISABLEAUTOROTATION = true;
	public static final boolean DEFAULT_AUTO_BRIGHT = true;
	public static final boolean DEFAULT_COMMONPINCHTOADJUSTTEXTSIZE = true;
	public static final boolean DEFAULT_COMMONVERTICALSWIPETOADJUSTBRIGHTNESS = true;
	public static final boolean DEFAULT_COMMONAUTOSYNC = true;
	public static final boolean DEFAULT_COMMONPAGINGANIMATE = true;
	public static final int DEFAULT_SCREENBRIGHTNESS = 0;
	/**
	 * Defaults that name another constant write it as Consts.X. Using a simple name before that
	 * field's declaration would be an illegal forward reference in a static initializer. The
	 * qualified form compiles, and because the target is a constant variable it already holds its
	 * value, here LIBRARY_TYPE_SHELF, 2.
	 */
	public static final int DEFAULT_LIBRARY_TYPE = Consts.LIBRARY_TYPE_SHELF;
	public static final boolean DEFAULT_USEALLDICTIONARY = false;
	public static final boolean DEFAULT_NIGHTMODE = false;
	public static final boolean DEFAULT_VERTICALMODE = false;
	public static final boolean DEFAULT_FULLSCREENMODE = false;
	public static final boolean DEFAULT_CONTROLL_FLIPWITHVOLUMEKEY = false;
	public static final String DEFAULT_LATESTSYNCTIME = "";
	public static final int DEFAULT_COMMONLOCALE = -1;
	
	/**
	 * The zone defaults are listed out of index order. By index, zones 0, 3 and 6 get
	 * TOUCH_ACTION_PREV_PAGE (2), zones 1, 4 and 7 get TOUCH_ACTION_MENU (3), and zones 2, 5 and 8
	 * get TOUCH_ACTION_NEXT_PAGE (1). So zone i shares its default with every zone of the same i %
	 * 3, and no zone defaults to TOUCH_ACTION_NO_ACTION.
	 */
	public static final int DEFAULT_TOUCH_ACTION_ZONE3 = Consts.TOUCH_ACTION_PREV_PAGE;
	public static final int DEFAULT_TOUCH_ACTION_ZONE6 = Consts.TOUCH_ACTION_PREV_PAGE;
	public static final int DEFAULT_TOUCH_ACTION_ZONE7 = Consts.TOUCH_ACTION_MENU;
	public static final int DEFAULT_TOUCH_ACTION_ZONE0 = Consts.TOUCH_ACTION_PREV_PAGE;
	public static final int DEFAULT_TOUCH_ACTION_ZONE1 = Consts.TOUCH_ACTION_MENU;
	public static final int DEFAULT_TOUCH_ACTION_ZONE2 = Consts.TOUCH_ACTION_NEXT_PAGE;
	public static final int DEFAULT_TOUCH_ACTION_ZONE4 = Consts.TOUCH_ACTION_MENU;
	public static final int DEFAULT_TOUCH_ACTION_ZONE5 = Consts.TOUCH_ACTION_NEXT_PAGE;
	public static final int DEFAULT_TOUCH_ACTION_ZONE8 = Consts.TOUCH_ACTION_NEXT_PAGE;
	
	/**
	 * The default theme is stored as text, whereas day and night elsewhere in this class are the
	 * ints DAY_MODE 0 and NIGHT_MODE 1.
	 */
	public static final String DEFAULT_APPEARANCECURTHEME = "day";
	/**
	 * Resolves to kTextSize, 32, which lies inside TEXT_SIZE_MIN 10 to TEXT_SIZE_MAX 120. Steps of
	 * TEXT_SIZE_INC_STEP 10 from it go up 42, 52 to 112 and down 22, 12 while staying in that
	 * range.
	 */
	public static final int DEFAULT_APPEARANCETEXTSIZE = Consts.kTextSize;
	public static final boolean DEFAULT_APPEARANCEFONTWEIGHTBOLD = false;
	public static final boolean DEFAULT_APPEARANCEUSEMULTIFONTFAMILY = false;
	public static final boolean DEFAULT_APPEARANCEUSEDEFAULTTEXTCOLOR = true;
	public static final boolean DEFAULT_APPEARANCEUSEDEFAULTBACKGROUND = true;
	public static final String DEFAULT_APPEARANCEFONTFAMILY = "default";
	public static final String DEFAULT_APPEARANCETEXTCOLOR = "default";
	/**
	 * Colours are "#rrggbb" hex strings. In the night pair below, each channel of the text colour
	 * is 0x93 against 0x2a for the background, so night text is lighter than its background.
	 */
	public static final String DEFAULT_APPEARANCEBACKGROUND = "#ffffff";
	public static final int DEFAULT_APPEARANCEBACKGROUNDMODE = Consts.BKG_MODE_STRETCH;
	public static final String DEFAULT_APPEARANCETEXTCOLORNIGHTMODE = "#939393";
	public static final String DEFAULT_APPEARANCEBACKGROUNDNIGHTMODE = "#2a2a2a";
	public static final boolean DEFAULT_APPEARANCESHOWHEADER = true;
	public static final boolean DEFAULT_APPEARANCESHOWFOOTER = true;
	public static final int DEFAULT_APPEARANCEPAGEEFFECT = Consts.PAGE_EFFECT_SIMULATION;
	
	/**
	 * Line spacing 130 is under LINESPACING_MAX 200, paragraph spacing 10 is under
	 * PARAGRAPHSPACING_MAX 50, and margins 15 are under MARGIN_MAX 50. Paragraph indention has no
	 * MAX constant in this class.
	 */
	public static final int DEFAULT_LAYOUTLINESPACING = 130;
	public static final int DEFAULT_LAYOUTPARAGRAPHSPACING = 10;
	public static final int DEFAULT_LAYOUTPARAGRAPHINDENTION = 2;
	public static final int DEFAULT_LAYOUTMARGINS = 15;
	public static final String DEFAULT_LAYOUTTEXTALIGN = Consts.TEXT_ALIGN_JUSTIFY;
	
	public static final int TBL_TYPE_COMMON = 0;
	public static final int TBL_TYPE_SETTING = 1;
	
	/**
	 * Four distinct catalog load codes, 0 to 3. These are ints, unlike the string codes CATALOG_OK
	 * and CATALOG_NEED_AUTH just below.
	 */
	public static final int CATALOG_STATUS_LOADING = 0;
	public static final int CATALOG_STATUS_SUCCESS = 1;
	public static final int CATALOG_STATUS_NETWORK_FAILED = 2;
	public static final int CATALOG_STATUS_PARSE_FAILED = 3;
	
	public static final String CATALOG_OK = "OK";
	public static final String CATALOG_NEED_AUTH = "AUTH";
	
	public static final int CATALOG_TYPE_CATALOG = 0;
	public static final int CATALOG_TYPE_BOOK = 1;
	public static final int CATALOG_TYPE_WEB = 2;
	
	/**
	 * ENCODING_BIG5 and ENCODING_GB refer to the Big5 and GB families of Chinese character
	 * encodings, and ENCODING_ORIGIN takes 0.
	 */
	public static final int ENCODING_ORIGIN = 0;
	public static final int ENCODING_BIG5 = 1;
	public static final int ENCODING_GB = 2;
	
	/**
	 * Consecutive from 0, so each can serve as a position in a three-item list ordered TOC,
	 * bookmarks, notes.
	 */
	public static final int SEG_INDEX_TOC = 0;
	public static final int SEG_INDEX_BOOKMARKS = 1;
	public static final int SEG_INDEX_NOTES = 2;
	
	/**
	 * PAGE_UNKNOWN is -1, outside the 0 and 1 used for down and up, so it cannot be mistaken for
	 * either.
	 */
	public static final int PAGE_UNKNOWN = -1;
	public static final int PAGE_DOWN = 0;
	public static final int PAGE_UP = 1;
	
	/**
	 * The page effect codes run 0 to 3, with SIMULATION 0 as DEFAULT_APPEARANCEPAGEEFFECT and NONE
	 * last.
	 */
	public static final int PAGE_EFFECT_SIMULATION = 0;
	public static final int PAGE_EFFECT_SCROLL = 1;
	public static final int PAGE_EFFECT_SLIDE = 2;
	public static final int PAGE_EFFECT_NONE = 3;
	
	public static final int BKG_MODE_STRETCH = 0;
	public static final int BKG_MODE_TILED = 1;
	
	public static final int FILE_TYPE_BOOK = 0;
	public static final int FILE_TYPE_APK = 1;
	public static final int FILE_TYPE_FONT = 2;
	public static final int FILE_TYPE_DICT = 3;
	
	public static final int URL_TYPE_ANCHOR = 0;
	public static final int URL_TYPE_IMAGE = 1;
	public static final int URL_TYPE_AUDIO = 2;
	public static final int URL_TYPE_VIDEO = 3;
	public static final int URL_TYPE_BOOKMARK = 4;
	
	/**
	 * The direction codes are signed: next is +1, previous is -1 and 0 means no animation. Adding
	 * one to a page index moves one page that way, so page 5 plus DIR_PREV_PAGE gives 4.
	 */
	public static final int DIR_NO_ANIMATION = 0;
	public static final int DIR_NEXT_PAGE = 1;
	public static final int DIR_PREV_PAGE = -1;
	
	/**
	 * These start at 1, unlike the DIR_ codes above, so 0 is neither left nor right.
	 */
	public static final int PAGEDIR_LEFT = 1;
	public static final int PAGEDIR_RIGHT = 2;
	
	/**
	 * The last-reading position takes type 0, kept apart from user bookmarks 1 and notes 2. Status
	 * below is a separate field, so a deleted entry keeps its type.
	 */
	public static final int BOOKMARK_TYPE_LASTREADING = 0;
	public static final int BOOKMARK_TYPE_BOOKMARK = 1;
	public static final int BOOKMARK_TYPE_NOTE = 2;
	
	public static final int BOOKMARK_STATUS_NORM = 0;
	public static final int BOOKMARK_STATUS_DELETED = 1;
	
	public static final int INPUT_TYPE_SINGLE_LINE = 0;
	public static final int INPUT_TYPE_MULTI_LINE = 1;
	
	public static final int BOOKSTORE_ANIMATE_DURATION = 300;
	public static final int BOOKMARK_ANIMATE_DURATION = 150;
	public static final int PAGING_ANIMATE_DURATION = 250;
	public static final int READING_POPUPVIEW_ANIMATE_DURATION = 300;
	
	/**
	 * NOBOOK is -1, below the four statuses that follow. Those rise in the order listed:
	 * UNDOWNLOADED 0, DOWNLOADING 1, IMPORTING 2, DOWNLOADED 3.
	 */
	public static final int BOOK_STATUS_NOBOOK = -1;
	
	public static final int BOOK_STATUS_UNDOWNLOADED = 0;
	public static final int BOOK_STATUS_DOWNLOADING = 1;
	public static final int BOOK_STATUS_IMPORTING = 2;
	public static final int BOOK_STATUS_DOWNLOADED = 3;
	
	public static final String SER_KEY_CATALOG_ITEM = "com.velrizo.epubreadera.onlinecatalog.CatalogItem";
	
	/**
	 * These caps pair with the DEFAULT_LAYOUT values above, and the text size bounds pair with
	 * DEFAULT_APPEARANCETEXTSIZE.
	 */
	public static final int MARGIN_MAX = 50;
	public static final int LINESPACING_MAX = 200;
	public static final int PARAGRAPHSPACING_MAX = 50;
	public static final int TEXT_SIZE_INC_STEP = 10;
	
	public static final int TEXT_SIZE_MIN = 10;
	public static final int TEXT_SIZE_MAX = 120;
	
	public static final int kTextSize = 32;
	public static final int kDetailTextSize = 15;
	public static final int kCustomRowDefaultHeight = 62;
	public static final int kCustomRowPadding = 4;
	public static final int kThumbMaxWidth = 48;
	
	public static final int THUMB_BASE_WIDTH = 63;
	public static final int THUMB_BASE_HEIGHT = 86;
	
	public static final int PAGE_SHADOW_WIDTH = 40;
	public static final int PAGE_SHADOW_BASE_WIDTH = 29;
	
	public static final String FONT_WEIGHT_NORM = "";
	/**
	 * This is a CSS declaration with its trailing semicolon, so it can be concatenated directly
	 * into an inline style string.
	 */
	public static final String FONT_WEIGHT_BOLD = "font-weight:bold;";
	
	/**
	 * These are CSS text-align keywords. Justify is DEFAULT_LAYOUTTEXTALIGN.
	 */
	public static final String TEXT_ALIGN_JUSTIFY = "justify";
	public static final String TEXT_ALIGN_LEFT = "left";
	public static final String TEXT_ALIGN_RIGHT = "right";
	
	public static final int DAY_MODE = 0;
	public static final int NIGHT_MODE = 1;
	
	public static final int TAB_INDEX_LIBRARY = 0;
	public static final int TAB_INDEX_BOOKSTORE = 1;
	public static final int TAB_INDEX_MESSAGES = 2;
	
	public static final int ACTION_TAG_COPY = 0;
	public static final int ACTION_TAG_TRANSLATE = 1;
	public static final int ACTION_TAG_NOTE = 2;
	
	/**
	 * SORT_INDEX_DEFAULT and SORT_INDEX_ADDTIME are both 0, so the default sort is the add-time
	 * order. A Java switch cannot list both as separate case labels, because duplicate labels do
	 * not compile.
	 */
	public static final int SORT_INDEX_DEFAULT = 0;
	public static final int SORT_INDEX_ADDTIME = 0;
	public static final int SORT_INDEX_RECENT = 1;
	public static final int SORT_INDEX_SUBJECT = 2;
	public static final int SORT_INDEX_AUTHOR = 3;
	public static final int SORT_INDEX_PRIVATE = 4;
	
	public static final int LIBRARY_STATUS_NORM = 0;
	public static final int LIBRARY_STATUS_EDIT = 1;
	public static final int LIBRARY_STATUS_SEARCH = 2;
	
	/**
	 * Library types start at 1, so 0 is neither list nor shelf. DEFAULT_LIBRARY_TYPE is SHELF, 2.
	 */
	public static final int LIBRARY_TYPE_LIST = 1;
	public static final int LIBRARY_TYPE_SHELF = 2;
	
	/**
	 * These are declared out of value order. By value: DOWNLOAD 0, BOOKUPDATE 1,
	 * MSG_SECITON_OTHOER 2.
	 */
	public static final int MSG_SECTION_BOOKUPDATE = 1;
	public static final int MSG_SECTION_DOWNLOAD = 0;
	public static final int MSG_SECITON_OTHOER = 2;
	
	public static final int TOUCH_ACTION_NO_ACTION = 0;
	public static final int TOUCH_ACTION_NEXT_PAGE = 1;
	public static final int TOUCH_ACTION_PREV_PAGE = 2;
	public static final int TOUCH_ACTION_MENU = 3;
	/**
	 * Equals TOUCH_ACTION_MENU, the highest action code, so valid touch actions run 0 to 3
	 * inclusive, four values in all.
	 */
	public static final int TOUCH_ACTION_MAX = 3;
	
	/**
	 * Steps of ADJUST_BRIGHT_STEP 5 down from MAX_BRIGHTNESS 100 give 95, 90 and so on to 5, one
	 * step above MIN_BRIGHTNESS 1.
	 */
	public static final int MIN_BRIGHTNESS = 1;
	public static final int MAX_BRIGHTNESS = 100;
	public static final int ADJUST_BRIGHT_STEP = 5;
	
	public static final int ACCESSORY_TYPE_NONE = 0;
	public static final int ACCESSORY_TYPE_NORM = 1;
	public static final int ACCESSORY_TYPE_PROGRESS = 2;
	public static final int ACCESSORY_TYPE_CHECKBOX = 3;
	public static final int ACCESSORY_TYPE_SEEKBAR = 4;
	public static final int ACCESSORY_TYPE_TEXT = 5;
	public static final int ACCESSORY_TYPE_PROGRESSBAR = 6;
	
	public static final int HTTP_SERVER_PORT = 8888;
	
	/**
	 * Each entry joins two fields with '|'. String.split takes a regular expression, so splitting
	 * these needs an escaped pattern such as "\\|"; a bare "|" would split between every
	 * character.
	 */
	public static final String[] YOUDAO_SITES = new String[]{"alpha-books.example|owner@alpha-books.example",
															 "www.beta-books.example|admin@beta-books.example",
															 "gamma-books.example|supports",
															 "delta-books.example|help",
															 "epsilon-books.example|partner"};
	// Online dictionary credentials: YOUDAO_NAMES[i] is the keyfrom paired with YOUDAO_KEYS[i]
	public static final String[] YOUDAO_NAMES = new String[]{"YOUDAO_KEYFROM_1", "YOUDAO_KEYFROM_2", "YOUDAO_KEYFROM_3",
															 "YOUDAO_KEYFROM_4", "YOUDAO_KEYFROM_5", "YOUDAO_KEYFROM_6"};
	/**
	 * Both this array and YOUDAO_NAMES hold six entries, so any index 0 to 5 is valid in each.
	 */
	public static final String[] YOUDAO_KEYS = new String[]{"YOUDAO_API_KEY_1", "YOUDAO_API_KEY_2", "YOUDAO_API_KEY_3",
															"YOUDAO_API_KEY_4", "YOUDAO_API_KEY_5", "YOUDAO_API_KEY_6"};
	public static final String DICT_NAME_YOUDAO = "ONLINE_DICT_YOUDAO";
	public static final String[] ONLINE_DICT_NAMES = new String[]{DICT_NAME_YOUDAO};
	/**
	 * A String.format template with three %s slots, filled in order by YOUDAO_NAMES[i],
	 * YOUDAO_KEYS[i] and the query word. For pair 0 that means the first two entries of those
	 * arrays, then the word. The doctype parameter asks for JSON.
	 */
	public static final String YOUDAO_URL = "http://fanyi.youdao.com/openapi.do?keyfrom=%s&key=%s&type=data&doctype=json&version=1.1&q=%s";
	/**
	 * Read side by side with ONLINE_DICT_NAMES: entry i here is the template for the dictionary
	 * named at index i there. Each array has one entry.
	 */
	public static final String[] ONLINE_DICT_URLS = new String[]{YOUDAO_URL};
	
	public static final String BOOKSTORE_URL_ORG = "https://www.gamma-books.example/opds";
	public static final String BOOKSTORE_URL_NET = "https://www.gamma-books.example/opds";
	public static final String BOOKSTORE_URL_COM = "https://www.gamma-books.example/opds";
	/**
	 * The three URL constants have the same text, but only BOOKSTORE_URL_ORG is placed here, so
	 * the list has exactly one entry.
	 */
	public static final String[] BOOKSTORE_URL_LIST = new String[]{BOOKSTORE_URL_ORG};
}
