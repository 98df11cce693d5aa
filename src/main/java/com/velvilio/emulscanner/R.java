package com.velvilio.emulscanner;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int anim_rotate_with_center = 0x7f01000c;
    }

    public static final class color {
        private color() {}

        public static int BlueGrey_100 = 0x7f050000;

        public static int BlueGrey_300 = 0x7f050001;

        public static int BlueGrey_500 = 0x7f050002;

        public static int BlueGrey_700 = 0x7f050003;

        public static int BlueGrey_900 = 0x7f050004;

        public static int Blue_100 = 0x7f050005;

        public static int Blue_300 = 0x7f050006;

        public static int Blue_500 = 0x7f050007;

        public static int Blue_700 = 0x7f050008;

        public static int Blue_900 = 0x7f050009;

        public static int purple_100 = 0x7f0502e1;

        public static int purple_300 = 0x7f0502e2;

        public static int purple_500 = 0x7f0502e3;

        public static int purple_700 = 0x7f0502e4;

        public static int purple_900 = 0x7f0502e5;
    }

    public static final class drawable {
        private drawable() {}

        public static int back = 0x7f070079;

        public static int barcodenotes = 0x7f07007a;

        public static int btn_device = 0x7f07007f;

        public static int btn_error = 0x7f070080;

        public static int btn_menu = 0x7f070081;

        public static int btn_scan = 0x7f070086;

        public static int cloors = 0x7f070087;

        public static int emulstickapplogo = 0x7f07008d;

        public static int flashlight_off = 0x7f07008e;

        public static int flashlight_on = 0x7f07008f;

        public static int ic_launcher_background = 0x7f070094;

        public static int ico_archivebox_white = 0x7f07009d;

        public static int ico_arrowtopc_black = 0x7f07009e;

        public static int ico_arrowtopc_white = 0x7f07009f;

        public static int ico_back_white = 0x7f0700a0;

        public static int ico_barcode_black = 0x7f0700a1;

        public static int ico_barcode_white = 0x7f0700a2;

        public static int ico_check = 0x7f0700a3;

        public static int ico_checkall_white = 0x7f0700a4;

        public static int ico_checkmark = 0x7f0700a5;

        public static int ico_checkmark_white = 0x7f0700a6;

        public static int ico_checknone_white = 0x7f0700a7;

        public static int ico_circle_white = 0x7f0700a8;

        public static int ico_clipboard_white = 0x7f0700a9;

        public static int ico_continous_black = 0x7f0700aa;

        public static int ico_continous_white = 0x7f0700ab;

        public static int ico_edit = 0x7f0700ac;

        public static int ico_empty = 0x7f0700ad;

        public static int ico_exclamationmark = 0x7f0700ae;

        public static int ico_export_white = 0x7f0700af;

        public static int ico_qrcode_white = 0x7f0700b0;

        public static int ico_radiowaves = 0x7f0700b1;

        public static int ico_scanner_white = 0x7f0700b2;

        public static int ico_square = 0x7f0700b3;

        public static int ico_star_black = 0x7f0700b4;

        public static int ico_star_white = 0x7f0700b5;

        public static int ico_trash_white = 0x7f0700b6;

        public static int ico_tray_arrow_black = 0x7f0700b7;

        public static int ico_tray_arrow_white = 0x7f0700b8;

        public static int ico_usbdev = 0x7f0700b9;

        public static int image_splash = 0x7f0700ba;

        public static int img_logo = 0x7f0700bb;

        public static int img_splash = 0x7f0700bc;

        public static int network = 0x7f0700f9;

        public static int sms = 0x7f07011a;

        public static int svg_ic_eula_24 = 0x7f07011b;

        public static int svg_ic_permission_24 = 0x7f07011c;

        public static int wifi = 0x7f070120;
    }

    public static final class id {
        private id() {}

        public static int action1 = 0x7f080030;

        public static int action2 = 0x7f080031;

        public static int action3 = 0x7f080032;

        public static int action4 = 0x7f080033;

        public static int action5 = 0x7f080034;

        public static int activityMainLayout = 0x7f080047;

        public static int btEulaOK = 0x7f080062;

        public static int btPolicyNo = 0x7f080063;

        public static int btPolicyYes = 0x7f080064;

        public static int container = 0x7f080079;

        public static int divider = 0x7f08009c;

        public static int etInput = 0x7f0800af;

        public static int floatingActionButton = 0x7f0800c3;

        public static int fragmentMain = 0x7f0800c5;

        public static int groupActionBar = 0x7f0800d0;

        public static int groupDongleInfo = 0x7f0800d1;

        public static int groupOptionConfig = 0x7f0800d2;

        public static int groupPolicy = 0x7f0800d3;

        public static int guideline = 0x7f0800d6;

        public static int guidelineAction = 0x7f0800d7;

        public static int imageView = 0x7f0800e3;

        public static int itemBarcodeType = 0x7f0800ea;

        public static int itemBuyLink = 0x7f0800eb;

        public static int itemDongleInfo1 = 0x7f0800ec;

        public static int itemDongleInfo2 = 0x7f0800ed;

        public static int itemDongleInfo3 = 0x7f0800ee;

        public static int itemDongleInfo4 = 0x7f0800ef;

        public static int itemLedSwitch = 0x7f0800f0;

        public static int itemPctype = 0x7f0800f1;

        public static int itemSoundSwitch = 0x7f0800f2;

        public static int itemWebLink = 0x7f0800f3;

        public static int ivBack = 0x7f0800f5;

        public static int ivBtn = 0x7f0800f6;

        public static int ivCheck = 0x7f0800f7;

        public static int ivEdit = 0x7f0800f8;

        public static int ivEditName = 0x7f0800f9;

        public static int ivEditPicture = 0x7f0800fa;

        public static int ivEditText = 0x7f0800fb;

        public static int ivEmpty = 0x7f0800fc;

        public static int ivEula = 0x7f0800fd;

        public static int ivFlush = 0x7f0800ff;

        public static int ivPicture = 0x7f080100;

        public static int ivPolicy = 0x7f080101;

        public static int ivSelect = 0x7f080103;

        public static int ivSelectAll = 0x7f080104;

        public static int ivTitle = 0x7f080105;

        public static int ivTitleImage = 0x7f080106;

        public static int ivType = 0x7f080107;

        public static int layout0 = 0x7f08010c;

        public static int listLayout = 0x7f080114;

        public static int llToolBar = 0x7f080117;

        public static int menuBluetooth = 0x7f080132;

        public static int menuMain = 0x7f080133;

        public static int menuframe = 0x7f080134;

        public static int rim = 0x7f080191;

        public static int rvList = 0x7f080194;

        public static int rvScanBarcode = 0x7f080195;

        public static int rvSubList = 0x7f080196;

        public static int scan_area = 0x7f08019c;

        public static int spaceStatusBar = 0x7f0801cb;

        public static int swOnOff = 0x7f0801e2;

        public static int tabPager = 0x7f0801e4;

        public static int tag_view_location_x = 0x7f0801f1;

        public static int tag_view_location_y = 0x7f0801f2;

        public static int tag_view_touchdown_time = 0x7f0801f3;

        public static int textView = 0x7f0801fc;

        public static int textView1 = 0x7f0801fd;

        public static int textView2 = 0x7f0801fe;

        public static int toolbar = 0x7f08020f;

        public static int tvAppVer = 0x7f08021b;

        public static int tvAppVersion = 0x7f08021c;

        public static int tvBtn = 0x7f08021d;

        public static int tvCount = 0x7f08021e;

        public static int tvDate = 0x7f08021f;

        public static int tvEULA = 0x7f080220;

        public static int tvEula = 0x7f080221;

        public static int tvFileName = 0x7f080222;

        public static int tvICP = 0x7f080223;

        public static int tvInfo = 0x7f080224;

        public static int tvMessage = 0x7f080225;

        public static int tvMultiSelect = 0x7f080226;

        public static int tvName = 0x7f080227;

        public static int tvNamed = 0x7f080228;

        public static int tvPolciy = 0x7f080229;

        public static int tvPrivacy = 0x7f08022a;

        public static int tvScene = 0x7f08022b;

        public static int tvSub = 0x7f08022c;

        public static int tvText = 0x7f08022d;

        public static int tvTip = 0x7f08022e;

        public static int tvTitle = 0x7f08022f;

        public static int tvTitleText = 0x7f080230;

        public static int vgInformation = 0x7f080236;

        public static int viewpage = 0x7f08023d;

        public static int vpInfo = 0x7f080240;
    }

    public static final class layout {
        private layout() {}

        public static int activity_drawermenu = 0x7f0b001c;

        public static int activity_main = 0x7f0b001d;

        public static int activity_scanner = 0x7f0b001e;

        public static int dialog_confirm = 0x7f0b002f;

        public static int dialog_layout = 0x7f0b0030;

        public static int dialog_rename = 0x7f0b0031;

        public static int fragment_barcode_info = 0x7f0b0032;

        public static int fragment_eula = 0x7f0b0033;

        public static int fragment_info = 0x7f0b0034;

        public static int fragment_list = 0x7f0b0035;

        public static int fragment_main = 0x7f0b0036;

        public static int fragment_policy = 0x7f0b0037;

        public static int fragment_viewpage = 0x7f0b0038;

        public static int item_actionbar = 0x7f0b0039;

        public static int item_actionbutton = 0x7f0b003a;

        public static int item_archive_header = 0x7f0b003b;

        public static int item_barcode_cell = 0x7f0b003c;

        public static int item_barcode_listitem = 0x7f0b003d;

        public static int item_barcode_simple = 0x7f0b003e;

        public static int item_blestatusview = 0x7f0b003f;

        public static int item_check = 0x7f0b0040;

        public static int item_information = 0x7f0b0041;

        public static int item_listtext = 0x7f0b0042;

        public static int item_switch = 0x7f0b0043;

        public static int setting_dongle = 0x7f0b0087;

        public static int setting_option = 0x7f0b0088;

        public static int setting_policy = 0x7f0b0089;
    }

    public static final class menu {
        private menu() {}

        public static int topbar_mainmenu = 0x7f0d0000;
    }

    public static final class raw {
        private raw() {}

        public static int scan123 = 0x7f100000;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f11001c;

        public static int app_policy = 0x7f11001d;

        public static int appversion = 0x7f11001f;

        public static int barcodenotes_icp = 0x7f110020;

        public static int bleinvalid = 0x7f110021;

        public static int bluetoothinvalid = 0x7f110022;

        public static int button_archive = 0x7f110029;

        public static int button_clipboard = 0x7f11002a;

        public static int button_continuous = 0x7f11002b;

        public static int button_delete = 0x7f11002c;

        public static int button_export = 0x7f11002d;

        public static int button_favorite = 0x7f11002e;

        public static int button_goback = 0x7f11002f;

        public static int button_remove = 0x7f110030;

        public static int button_sendtext = 0x7f110031;

        public static int dialog_action_disable_always = 0x7f110036;

        public static int dialog_action_disable_once = 0x7f110037;

        public static int dialog_action_enable_always = 0x7f110038;

        public static int dialog_action_enable_once = 0x7f110039;

        public static int dialog_action_goto_album = 0x7f11003a;

        public static int dialog_action_imagedefault = 0x7f11003b;

        public static int dialog_action_startconnect = 0x7f11003c;

        public static int dialog_action_textsame = 0x7f11003d;

        public static int dialog_action_textsuf = 0x7f11003e;

        public static int dialog_info_addarchivename = 0x7f110041;

        public static int dialog_info_addfavorite = 0x7f110042;

        public static int dialog_info_atleastone = 0x7f110043;

        public static int dialog_info_barcode = 0x7f110044;

        public static int dialog_info_codedelete = 0x7f110045;

        public static int dialog_info_deletearchive = 0x7f110046;

        public static int dialog_info_deletefavorite = 0x7f110047;

        public static int dialog_info_export = 0x7f110048;

        public static int dialog_info_favoritname = 0x7f110049;

        public static int dialog_info_favorittext = 0x7f11004a;

        public static int dialog_info_ignored = 0x7f11004b;

        public static int dialog_info_readyforsend = 0x7f11004c;

        public static int dialog_info_syncsendtext = 0x7f11004d;

        public static int dialog_rename = 0x7f11004e;

        public static int dialog_title_addarchive = 0x7f11004f;

        public static int dialog_title_addfavorite = 0x7f110050;

        public static int dialog_title_clipboard = 0x7f110051;

        public static int dialog_title_codedelete = 0x7f110052;

        public static int dialog_title_codeexport = 0x7f110053;

        public static int dialog_title_connected = 0x7f110054;

        public static int dialog_title_deletearchive = 0x7f110055;

        public static int dialog_title_deletefavorite = 0x7f110056;

        public static int dialog_title_favorited = 0x7f110057;

        public static int dialog_title_favoritname = 0x7f110058;

        public static int dialog_title_favorittext = 0x7f110059;

        public static int dialog_title_readyforsend = 0x7f11005a;

        public static int dialog_title_samebarcode = 0x7f11005b;

        public static int dialog_title_specifyimage = 0x7f11005c;

        public static int dialog_title_successedfavorite = 0x7f11005d;

        public static int dialog_title_syncsendtext = 0x7f11005e;

        public static int dongle_ble_name = 0x7f11005f;

        public static int dongle_invalid = 0x7f110060;

        public static int emulstickalias = 0x7f110061;

        public static int emulstickmac = 0x7f110062;

        public static int emulsticksn = 0x7f110063;

        public static int exit = 0x7f110066;

        public static int label_archive_count = 0x7f11006d;

        public static int label_barcode_count = 0x7f11006e;

        public static int label_info_http = 0x7f11006f;

        public static int label_info_smsto = 0x7f110070;

        public static int label_info_wifi = 0x7f110071;

        public static int label_multiple_select = 0x7f110072;

        public static int menudisconnect = 0x7f110099;

        public static int menurescan = 0x7f11009a;

        public static int name_eula = 0x7f1100d9;

        public static int name_of_barcode = 0x7f1100da;

        public static int name_of_qrcode = 0x7f1100db;

        public static int name_policy = 0x7f1100dc;

        public static int policy_about3 = 0x7f1100e4;

        public static int policy_about4 = 0x7f1100e5;

        public static int policy_eula = 0x7f1100e6;

        public static int policy_isok = 0x7f1100e7;

        public static int policy_no = 0x7f1100e8;

        public static int policy_privacy = 0x7f1100e9;

        public static int policy_restrictions = 0x7f1100ea;

        public static int policy_yes = 0x7f1100eb;

        public static int scan_tip = 0x7f1100ec;

        public static int setting_adaptfor = 0x7f1100fd;

        public static int setting_barcode = 0x7f1100fe;

        public static int setting_dongle = 0x7f1100ff;

        public static int setting_option = 0x7f110100;

        public static int setting_pctype = 0x7f110101;

        public static int setting_scansound = 0x7f110102;

        public static int shoplinkname = 0x7f110103;

        public static int switchled = 0x7f110107;

        public static int textdemo = 0x7f110108;

        public static int title = 0x7f110109;

        public static int title_of_archive = 0x7f11010a;

        public static int title_of_barcodelist = 0x7f11010b;

        public static int title_of_favorite = 0x7f11010c;

        public static int wheretobuy = 0x7f11010d;
    }

    public static final class style {
        private style() {}

        public static int CustomAlertDialog = 0x7f120123;

        public static int SplashTheme = 0x7f120196;

        public static int TabLayoutTextStyle = 0x7f120197;

        public static int Theme_EmulScanner = 0x7f12022c;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f140000;

        public static int data_extraction_rules = 0x7f140001;
    }
}
