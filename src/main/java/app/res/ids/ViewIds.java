/*
 * Defines a fixed table of named integer identifiers as public static final int fields, with no
 * methods and no mutable state. Most values are written inline as literals, so they are
 * compile-time constants that the compiler copies into any class reading them. A second group is
 * declared blank and filled by the static initializer, so reads of those go through the field at
 * run time and first trigger this class's initialization. Across both groups the values form one
 * gap-free ascending run from 0x7f080000 to 0x7f080122, ordered by the ASCII order of the field
 * names. No two fields share a value, but nothing in the class checks this: it holds only while
 * every literal keeps it.
 */
package app.res.ids;

/**
 * Declared final, so it cannot be subclassed. Every member is a static int, so callers read the
 * fields directly and never need an instance.
 */
public final class ViewIds {
    /**
     * Starts the inline lowercase block at 0x7f080008. The eight lower values go to names that
     * sort earlier: 0x00 to 0x05 go to the six uppercase modifier names below, and 0x06 and 0x07
     * go to aboutButton and accelerometerCheck in the static block. "accel" sorts before "acces"
     * because 'l' comes before 's'.
     */
    public static final int accessibility_action_clickable_span = /*noformat*/0x7f080008;
    /**
     * The numbered custom actions take consecutive values in string order, not numeric order. _0
     * is 0x09, _1 is 0x0a, and then _10 through _19 take 0x0b to 0x14 before _2 appears.
     */
    public static final int accessibility_custom_action_0 = /*noformat*/0x7f080009;
    public static final int accessibility_custom_action_1 = /*noformat*/0x7f08000a;
    public static final int accessibility_custom_action_10 = /*noformat*/0x7f08000b;
    public static final int accessibility_custom_action_11 = /*noformat*/0x7f08000c;
    public static final int accessibility_custom_action_12 = /*noformat*/0x7f08000d;
    public static final int accessibility_custom_action_13 = /*noformat*/0x7f08000e;
    public static final int accessibility_custom_action_14 = /*noformat*/0x7f08000f;
    public static final int accessibility_custom_action_15 = /*noformat*/0x7f080010;
    public static final int accessibility_custom_action_16 = /*noformat*/0x7f080011;
    public static final int accessibility_custom_action_17 = /*noformat*/0x7f080012;
    public static final int accessibility_custom_action_18 = /*noformat*/0x7f080013;
    public static final int accessibility_custom_action_19 = /*noformat*/0x7f080014;
    /**
     * _2 gets 0x7f080015, right after _19 at 0x14. After the shared "_" prefix, comparing '2' with
     * '1' puts every "_1x" name first. The same rule puts _3 at 0x20, after _29.
     */
    public static final int accessibility_custom_action_2 = /*noformat*/0x7f080015;
    public static final int accessibility_custom_action_20 = /*noformat*/0x7f080016;
    public static final int accessibility_custom_action_21 = /*noformat*/0x7f080017;
    public static final int accessibility_custom_action_22 = /*noformat*/0x7f080018;
    public static final int accessibility_custom_action_23 = /*noformat*/0x7f080019;
    public static final int accessibility_custom_action_24 = /*noformat*/0x7f08001a;
    public static final int accessibility_custom_action_25 = /*noformat*/0x7f08001b;
    public static final int accessibility_custom_action_26 = /*noformat*/0x7f08001c;
    public static final int accessibility_custom_action_27 = /*noformat*/0x7f08001d;
    public static final int accessibility_custom_action_28 = /*noformat*/0x7f08001e;
    public static final int accessibility_custom_action_29 = /*noformat*/0x7f08001f;
    public static final int accessibility_custom_action_3 = /*noformat*/0x7f080020;
    public static final int accessibility_custom_action_30 = /*noformat*/0x7f080021;
    public static final int accessibility_custom_action_31 = /*noformat*/0x7f080022;
    public static final int accessibility_custom_action_4 = /*noformat*/0x7f080023;
    public static final int accessibility_custom_action_5 = /*noformat*/0x7f080024;
    public static final int accessibility_custom_action_6 = /*noformat*/0x7f080025;
    public static final int accessibility_custom_action_7 = /*noformat*/0x7f080026;
    public static final int accessibility_custom_action_8 = /*noformat*/0x7f080027;
    public static final int accessibility_custom_action_9 = /*noformat*/0x7f080028;
    /**
     * Follows accessibility_custom_action_9 (0x28) with 0x29, because "acti" sorts after "acce".
     * The whole action_ family then runs upward without a break until actions at 0x3d.
     */
    public static final int action_about = /*noformat*/0x7f080029;
    public static final int action_bar = /*noformat*/0x7f08002a;
    public static final int action_bar_activity_content = /*noformat*/0x7f08002b;
    public static final int action_bar_container = /*noformat*/0x7f08002c;
    public static final int action_bar_root = /*noformat*/0x7f08002d;
    public static final int action_bar_spinner = /*noformat*/0x7f08002e;
    public static final int action_bar_subtitle = /*noformat*/0x7f08002f;
    public static final int action_bar_title = /*noformat*/0x7f080030;
    public static final int action_container = /*noformat*/0x7f080031;
    public static final int action_context_bar = /*noformat*/0x7f080032;
    public static final int action_divider = /*noformat*/0x7f080033;
    public static final int action_image = /*noformat*/0x7f080034;
    public static final int action_map_manager = /*noformat*/0x7f080035;
    public static final int action_menu_divider = /*noformat*/0x7f080036;
    public static final int action_menu_presenter = /*noformat*/0x7f080037;
    public static final int action_mode_bar = /*noformat*/0x7f080038;
    public static final int action_mode_bar_stub = /*noformat*/0x7f080039;
    public static final int action_mode_close_button = /*noformat*/0x7f08003a;
    public static final int action_remove = /*noformat*/0x7f08003b;
    public static final int action_text = /*noformat*/0x7f08003c;
    public static final int actions = /*noformat*/0x7f08003d;
    public static final int activity_chooser_view_content = /*noformat*/0x7f08003e;
    /**
     * add is 0x3f and the next inline value, alertTitle, is 0x44. The four values between them
     * belong to ads and the three aeControl fields assigned in the static block, because "ads" and
     * "ae…" sort between "add" and "alertTitle".
     */
    public static final int add = /*noformat*/0x7f08003f;
    public static final int alertTitle = /*noformat*/0x7f080044;
    public static final int all = /*noformat*/0x7f080045;
    public static final int always = /*noformat*/0x7f080046;
    public static final int async = /*noformat*/0x7f080047;
    public static final int auto = /*noformat*/0x7f080048;
    public static final int barrier = /*noformat*/0x7f080049;
    public static final int beginning = /*noformat*/0x7f08004a;
    public static final int blocking = /*noformat*/0x7f08004b;
    public static final int bottom = /*noformat*/0x7f08004c;
    public static final int buttonPanel = /*noformat*/0x7f08004d;
    public static final int cancel = /*noformat*/0x7f08004e;
    public static final int center = /*noformat*/0x7f08004f;
    public static final int center_horizontal = /*noformat*/0x7f080050;
    public static final int center_vertical = /*noformat*/0x7f080051;
    public static final int chains = /*noformat*/0x7f080052;
    public static final int check = /*noformat*/0x7f080053;
    public static final int checkbox = /*noformat*/0x7f080054;
    public static final int checked = /*noformat*/0x7f080055;
    public static final int chronometer = /*noformat*/0x7f080056;
    public static final int clip_horizontal = /*noformat*/0x7f080057;
    public static final int clip_vertical = /*noformat*/0x7f080058;
    public static final int collapseActionView = /*noformat*/0x7f080059;
    /**
     * content is 0x5c, three above collapseActionView (0x59). compassButton (0x5a) and container
     * (0x5b) take the skipped values in the static block. "conta" sorts before "conte", so
     * container comes before content.
     */
    public static final int content = /*noformat*/0x7f08005c;
    public static final int contentPanel = /*noformat*/0x7f08005d;
    public static final int coordinator = /*noformat*/0x7f08005e;
    public static final int custom = /*noformat*/0x7f08005f;
    public static final int customPanel = /*noformat*/0x7f080060;
    public static final int decor_content_parent = /*noformat*/0x7f080061;
    public static final int default_activity_button = /*noformat*/0x7f080062;
    public static final int design_bottom_sheet = /*noformat*/0x7f080063;
    public static final int design_menu_item_action_area = /*noformat*/0x7f080064;
    public static final int design_menu_item_action_area_stub = /*noformat*/0x7f080065;
    public static final int design_menu_item_text = /*noformat*/0x7f080066;
    public static final int design_navigation_view = /*noformat*/0x7f080067;
    public static final int dialog_button = /*noformat*/0x7f080068;
    public static final int dimensions = /*noformat*/0x7f080069;
    public static final int direct = /*noformat*/0x7f08006a;
    public static final int disableHome = /*noformat*/0x7f08006b;
    /**
     * edit_query jumps from disableHome's 0x6b to 0x6e. draftLabel (0x6c) and drawerLayout (0x6d)
     * sort between them and are assigned in the static block.
     */
    public static final int edit_query = /*noformat*/0x7f08006e;
    public static final int emptyView = /*noformat*/0x7f08006f;
    public static final int end = /*noformat*/0x7f080070;
    public static final int enterAlways = /*noformat*/0x7f080071;
    public static final int enterAlwaysCollapsed = /*noformat*/0x7f080072;
    public static final int exitUntilCollapsed = /*noformat*/0x7f080073;
    public static final int expand_activities_button = /*noformat*/0x7f080074;
    public static final int expanded_menu = /*noformat*/0x7f080075;
    /**
     * fill is 0x79 after expanded_menu at 0x75. The three exposureTime fields in the static block
     * hold 0x76 to 0x78.
     */
    public static final int fill = /*noformat*/0x7f080079;
    public static final int fill_horizontal = /*noformat*/0x7f08007a;
    public static final int fill_vertical = /*noformat*/0x7f08007b;
    public static final int filled = /*noformat*/0x7f08007c;
    public static final int fixed = /*noformat*/0x7f08007d;
    public static final int forever = /*noformat*/0x7f08007e;
    public static final int fragment_container_view_tag = /*noformat*/0x7f08007f;
    public static final int ghost_view = /*noformat*/0x7f080080;
    public static final int ghost_view_holder = /*noformat*/0x7f080081;
    public static final int gone = /*noformat*/0x7f080082;
    public static final int group_divider = /*noformat*/0x7f080083;
    public static final int groups = /*noformat*/0x7f080084;
    /**
     * home is 0x86, leaving 0x85 for gyroCheck, which sorts between groups and home.
     */
    public static final int home = /*noformat*/0x7f080086;
    public static final int homeAsUp = /*noformat*/0x7f080087;
    public static final int icon = /*noformat*/0x7f080088;
    public static final int icon_group = /*noformat*/0x7f080089;
    public static final int ifRoom = /*noformat*/0x7f08008a;
    public static final int image = /*noformat*/0x7f08008b;
    public static final int info = /*noformat*/0x7f08008c;
    public static final int infoLogo = /*noformat*/0x7f08008d;
    public static final int invisible = /*noformat*/0x7f08008e;
    public static final int italic = /*noformat*/0x7f08008f;
    public static final int item_touch_helper_previous_elevation = /*noformat*/0x7f080090;
    public static final int labeled = /*noformat*/0x7f080091;
    public static final int largeLabel = /*noformat*/0x7f080092;
    public static final int left = /*noformat*/0x7f080093;
    /**
     * line1 is 0x96 after left (0x93). licenseRecycler (0x94) sorts before licensesButton (0x95)
     * because uppercase 'R' has a lower code than 's'. There is no line2 field, and line3 follows
     * at 0x97, so no value sits unused for it.
     */
    public static final int line1 = /*noformat*/0x7f080096;
    public static final int line3 = /*noformat*/0x7f080097;
    public static final int list = /*noformat*/0x7f080098;
    public static final int listMode = /*noformat*/0x7f080099;
    public static final int list_item = /*noformat*/0x7f08009a;
    /**
     * mapManager (0x9d) falls between mapList (0x9c) and mapSelectedIndicator (0x9e), both
     * assigned in the static block. It is a different field from action_map_manager (0x35), and
     * the two values do not coincide.
     */
    public static final int mapManager = /*noformat*/0x7f08009d;
    public static final int masked = /*noformat*/0x7f0800a0;
    public static final int message = /*noformat*/0x7f0800a1;
    public static final int middle = /*noformat*/0x7f0800a2;
    public static final int mini = /*noformat*/0x7f0800a3;
    public static final int mtrl_child_content_container = /*noformat*/0x7f0800a4;
    public static final int mtrl_internal_children_alpha_tag = /*noformat*/0x7f0800a5;
    public static final int multiply = /*noformat*/0x7f0800a6;
    public static final int nav_controller_view_tag = /*noformat*/0x7f0800a7;
    public static final int nav_host_fragment_container = /*noformat*/0x7f0800a8;
    public static final int navigation_header_container = /*noformat*/0x7f0800aa;
    public static final int never = /*noformat*/0x7f0800ab;
    public static final int none = /*noformat*/0x7f0800ac;
    public static final int normal = /*noformat*/0x7f0800ad;
    public static final int notification_background = /*noformat*/0x7f0800af;
    public static final int notification_main_column = /*noformat*/0x7f0800b0;
    public static final int notification_main_column_container = /*noformat*/0x7f0800b1;
    public static final int off = /*noformat*/0x7f0800b2;
    public static final int ok = /*noformat*/0x7f0800b3;
    public static final int on = /*noformat*/0x7f0800b4;
    public static final int outline = /*noformat*/0x7f0800b5;
    public static final int packed = /*noformat*/0x7f0800b6;
    public static final int parallax = /*noformat*/0x7f0800b7;
    public static final int parent = /*noformat*/0x7f0800b8;
    public static final int parentPanel = /*noformat*/0x7f0800b9;
    public static final int parent_matrix = /*noformat*/0x7f0800ba;
    public static final int percent = /*noformat*/0x7f0800bb;
    public static final int pin = /*noformat*/0x7f0800bc;
    public static final int progress_circular = /*noformat*/0x7f0800be;
    public static final int progress_horizontal = /*noformat*/0x7f0800bf;
    public static final int radio = /*noformat*/0x7f0800c0;
    public static final int right = /*noformat*/0x7f0800c1;
    public static final int right_icon = /*noformat*/0x7f0800c2;
    public static final int right_side = /*noformat*/0x7f0800c3;
    public static final int save_non_transition_alpha = /*noformat*/0x7f0800c4;
    public static final int save_overlay_view = /*noformat*/0x7f0800c5;
    public static final int screen = /*noformat*/0x7f0800c7;
    public static final int scroll = /*noformat*/0x7f0800c8;
    /**
     * scrollIndicatorDown, scrollIndicatorUp, scrollView and scrollable run 0xc9 to 0xcc in
     * character-code order: 'I' < 'V' < 'a'. A case-insensitive sort would have placed scrollable
     * before scrollView.
     */
    public static final int scrollIndicatorDown = /*noformat*/0x7f0800c9;
    public static final int scrollIndicatorUp = /*noformat*/0x7f0800ca;
    public static final int scrollView = /*noformat*/0x7f0800cb;
    public static final int scrollable = /*noformat*/0x7f0800cc;
    public static final int search_badge = /*noformat*/0x7f0800cd;
    public static final int search_bar = /*noformat*/0x7f0800ce;
    public static final int search_button = /*noformat*/0x7f0800cf;
    public static final int search_close_btn = /*noformat*/0x7f0800d0;
    public static final int search_edit_frame = /*noformat*/0x7f0800d1;
    public static final int search_go_btn = /*noformat*/0x7f0800d2;
    public static final int search_mag_icon = /*noformat*/0x7f0800d3;
    public static final int search_plate = /*noformat*/0x7f0800d4;
    public static final int search_src_text = /*noformat*/0x7f0800d5;
    public static final int search_voice_btn = /*noformat*/0x7f0800d6;
    public static final int select_dialog_listview = /*noformat*/0x7f0800d7;
    public static final int selected = /*noformat*/0x7f0800d8;
    /**
     * shortcut is 0xde, six above selected (0xd8). The three sensitivity fields (0xd9 to 0xdb)
     * come from the static block. settingsSwitch and settingsTitle (0xdc, 0xdd) are inline
     * literals declared further down.
     */
    public static final int shortcut = /*noformat*/0x7f0800de;
    public static final int showCustom = /*noformat*/0x7f0800df;
    public static final int showHome = /*noformat*/0x7f0800e1;
    public static final int showTitle = /*noformat*/0x7f0800e2;
    public static final int smallLabel = /*noformat*/0x7f0800e3;
    public static final int snackbar_action = /*noformat*/0x7f0800e4;
    public static final int snackbar_text = /*noformat*/0x7f0800e5;
    public static final int snap = /*noformat*/0x7f0800e6;
    public static final int snapMargins = /*noformat*/0x7f0800e7;
    public static final int spacer = /*noformat*/0x7f0800e8;
    public static final int split_action_bar = /*noformat*/0x7f0800e9;
    public static final int spread = /*noformat*/0x7f0800ea;
    public static final int spread_inside = /*noformat*/0x7f0800eb;
    public static final int src_atop = /*noformat*/0x7f0800ec;
    public static final int src_in = /*noformat*/0x7f0800ed;
    public static final int src_over = /*noformat*/0x7f0800ee;
    public static final int standard = /*noformat*/0x7f0800ef;
    public static final int start = /*noformat*/0x7f0800f0;
    /**
     * startStopButtonWrapper is 0xf2, directly after startStopButton (0xf1, static block). A name
     * that is a prefix of another sorts first.
     */
    public static final int startStopButtonWrapper = /*noformat*/0x7f0800f2;
    public static final int staticMapToggle = /*noformat*/0x7f0800f3;
    public static final int stretch = /*noformat*/0x7f0800f4;
    public static final int submenuarrow = /*noformat*/0x7f0800f5;
    public static final int submit_area = /*noformat*/0x7f0800f6;
    public static final int tabMode = /*noformat*/0x7f0800f7;
    public static final int tag_accessibility_actions = /*noformat*/0x7f0800f8;
    public static final int tag_accessibility_clickable_spans = /*noformat*/0x7f0800f9;
    public static final int tag_accessibility_heading = /*noformat*/0x7f0800fa;
    public static final int tag_accessibility_pane_title = /*noformat*/0x7f0800fb;
    public static final int tag_screen_reader_focusable = /*noformat*/0x7f0800fc;
    public static final int tag_transition_group = /*noformat*/0x7f0800fd;
    public static final int tag_unhandled_key_event_manager = /*noformat*/0x7f0800fe;
    public static final int tag_unhandled_key_listeners = /*noformat*/0x7f0800ff;
    /**
     * text is 0x101. termsConditionsLink, assigned 0x100 in the static block, fills the value just
     * below it.
     */
    public static final int text = /*noformat*/0x7f080101;
    public static final int text2 = /*noformat*/0x7f080102;
    public static final int textSpacerNoButtons = /*noformat*/0x7f080103;
    public static final int textSpacerNoTitle = /*noformat*/0x7f080104;
    public static final int textStart = /*noformat*/0x7f080105;
    /**
     * textStart (0x105) comes before text_input_password_toggle (0x106), and that before
     * textinput_counter. By character code, 'S' (0x53) < '_' (0x5F) < 'i' (0x69), so underscores
     * and capitals are not folded together.
     */
    public static final int text_input_password_toggle = /*noformat*/0x7f080106;
    public static final int textinput_counter = /*noformat*/0x7f080107;
    public static final int textinput_error = /*noformat*/0x7f080108;
    public static final int textinput_helper_text = /*noformat*/0x7f080109;
    public static final int time = /*noformat*/0x7f08010a;
    /**
     * titleDividerNoCustom is 0x10c because title, a prefix of it, takes 0x10b in the static
     * block. toolbar (0x10e) likewise fills the value between title_template (0x10d) and top
     * (0x10f).
     */
    public static final int titleDividerNoCustom = /*noformat*/0x7f08010c;
    public static final int title_template = /*noformat*/0x7f08010d;
    public static final int top = /*noformat*/0x7f08010f;
    public static final int topPanel = /*noformat*/0x7f080110;
    public static final int touch_outside = /*noformat*/0x7f080111;
    public static final int transition_current_scene = /*noformat*/0x7f080112;
    public static final int transition_layout_save = /*noformat*/0x7f080113;
    public static final int transition_position = /*noformat*/0x7f080114;
    public static final int transition_scene_layoutid_cache = /*noformat*/0x7f080115;
    public static final int transition_transform = /*noformat*/0x7f080116;
    public static final int unchecked = /*noformat*/0x7f080117;
    public static final int uniform = /*noformat*/0x7f080118;
    public static final int unlabeled = /*noformat*/0x7f080119;
    public static final int up = /*noformat*/0x7f08011a;
    public static final int useLogo = /*noformat*/0x7f08011b;
    public static final int view_offset_helper = /*noformat*/0x7f08011d;
    public static final int visible = /*noformat*/0x7f08011e;
    public static final int visible_removing_fragment_view_tag = /*noformat*/0x7f08011f;
    public static final int withText = /*noformat*/0x7f080120;
    public static final int wrap = /*noformat*/0x7f080121;
    /**
     * wrap_content holds 0x7f080122, the highest value of all the fields. Any value above it is
     * unused by this class.
     */
    public static final int wrap_content = /*noformat*/0x7f080122;

    /**
     * The six uppercase names take the lowest values, 0x7f080000 to 0x7f080005, even though they
     * are declared after the lowercase block. Uppercase letters sort before lowercase in ASCII,
     * and value order follows name order, not declaration position. They are inline literals, so
     * they are compile-time constants like the block above.
     */
    public static final int ALT = /*noformat*/0x7f080000;
    public static final int CTRL = /*noformat*/0x7f080001;
    public static final int FUNCTION = /*noformat*/0x7f080002;
    public static final int META = /*noformat*/0x7f080003;
    public static final int SHIFT = /*noformat*/0x7f080004;
    public static final int SYM = /*noformat*/0x7f080005;

    /**
     * These fields are blank finals. The language requires each to be definitely assigned exactly
     * once before the static initializer ends, or the class does not compile. Because they are not
     * constant variables, none of them can be used as a switch case label or an annotation element
     * value. Code that needs that must use an inline field instead.
     */
    public static final int aboutButton;
    public static final int accelerometerCheck;
    public static final int ads;
    public static final int aeControlBackCheck;
    public static final int aeControlBackLayout;
    public static final int aeControlFrontCheck;
    public static final int compassButton;
    public static final int container;
    public static final int draftLabel;
    public static final int drawerLayout;
    public static final int exposureTimeBackCheck;
    public static final int exposureTimeBackLayout;
    public static final int exposureTimeFrontCheck;
    public static final int gyroCheck;
    public static final int licenseRecycler;
    public static final int licensesButton;
    public static final int mapLabel;
    public static final int mapList;
    public static final int mapSelectedIndicator;
    public static final int mapView;
    public static final int navigationView;
    public static final int notice;
    public static final int privacyPolicyLink;
    public static final int scenarioImage;
    public static final int sensitivityBackCheck;
    public static final int sensitivityBackLayout;
    public static final int sensitivityFrontCheck;
    /**
     * settingsSwitch and settingsTitle are the only fields in this list given inline literals, so
     * unlike their neighbours they are compile-time constants. Other classes compiled against them
     * hold a copy of 0x7f0800dc or 0x7f0800dd rather than reading this field. Changing either
     * value therefore has no effect in such a class until that class is recompiled.
     */
    public static final int settingsSwitch = /*noformat*/0x7f0800dc;
    public static final int settingsTitle = /*noformat*/0x7f0800dd;
    /**
     * Left blank like the rest of this list. It receives 0x7f0800e0, between showCustom (0xdf) and
     * showHome (0xe1).
     */
    public static final int showGeofencesToggle;
    public static final int startStopButton;
    public static final int termsConditionsLink;
    public static final int title;
    public static final int toolbar;
    public static final int versionAndCopyrightText;

    // Assigned here rather than inline so the values are not compile-time constants.
    static {
        // Runs once, on the first read of a non-constant field or other first active use of the
        // class. Each assignment is a plain literal that reads no other field, so the order of
        // these lines does not affect any result. Reading one of the inline constants does not run
        // this block, because those reads are resolved at compile time.
        aboutButton = /*noformat*/0x7f080006;
        accelerometerCheck = /*noformat*/0x7f080007;
        ads = /*noformat*/0x7f080040;
        aeControlBackCheck = /*noformat*/0x7f080041;
        aeControlBackLayout = /*noformat*/0x7f080042;
        aeControlFrontCheck = /*noformat*/0x7f080043;
        compassButton = /*noformat*/0x7f08005a;
        container = /*noformat*/0x7f08005b;
        draftLabel = /*noformat*/0x7f08006c;
        drawerLayout = /*noformat*/0x7f08006d;
        exposureTimeBackCheck = /*noformat*/0x7f080076;
        exposureTimeBackLayout = /*noformat*/0x7f080077;
        exposureTimeFrontCheck = /*noformat*/0x7f080078;
        gyroCheck = /*noformat*/0x7f080085;
        // licenseRecycler and licensesButton take 0x94 and 0x95, the two values skipped between
        // left and line1 in the inline block.
        licenseRecycler = /*noformat*/0x7f080094;
        licensesButton = /*noformat*/0x7f080095;
        mapLabel = /*noformat*/0x7f08009b;
        mapList = /*noformat*/0x7f08009c;
        mapSelectedIndicator = /*noformat*/0x7f08009e;
        mapView = /*noformat*/0x7f08009f;
        // navigationView's 0xa9 lies between nav_host_fragment_container (0xa8) and
        // navigation_header_container (0xaa). "nav_" sorts before "navi" because '_' < 'i'.
        navigationView = /*noformat*/0x7f0800a9;
        notice = /*noformat*/0x7f0800ae;
        privacyPolicyLink = /*noformat*/0x7f0800bd;
        // scenarioImage (0xc6) fills the one value between save_overlay_view (0xc5) and screen
        // (0xc7).
        scenarioImage = /*noformat*/0x7f0800c6;
        sensitivityBackCheck = /*noformat*/0x7f0800d9;
        sensitivityBackLayout = /*noformat*/0x7f0800da;
        sensitivityFrontCheck = /*noformat*/0x7f0800db;
        showGeofencesToggle = /*noformat*/0x7f0800e0;
        startStopButton = /*noformat*/0x7f0800f1;
        termsConditionsLink = /*noformat*/0x7f080100;
        // title gets 0x10b, between time (0x10a) and titleDividerNoCustom (0x10c). Both of those
        // are inline.
        title = /*noformat*/0x7f08010b;
        toolbar = /*noformat*/0x7f08010e;
        // Final assignment. versionAndCopyrightText takes 0x11c, between useLogo (0x11b) and
        // view_offset_helper (0x11d). Once it is set, every value from 0x7f080000 to 0x7f080122
        // belongs to exactly one field.
        versionAndCopyrightText = /*noformat*/0x7f08011c;
    }
}
