/*
 * Holds a fixed table of named int constants with no methods or state. The names are in ASCII
 * order, character by character, and the values rise strictly alongside them, so no two fields
 * share a number. Each field is a compile-time constant, so it can serve as a switch case label,
 * and javac copies its value into every class that reads it. A class compiled against an older
 * value keeps that old number until it is rebuilt.
 */
package com.philips.indoorpositioning.ipcommonui;

/**
 * Final and made only of static members, so it cannot be extended and an instance would hold
 * nothing. The doubled space before int has no effect on the declarations.
 */
public final class Ids {
    /**
     * First and lowest value. The 33 accessibility fields from here run up by one with no break,
     * from 2131230728 to 2131230760.
     */
    public static final  int accessibility_action_clickable_span=2131230728;
    public static final  int accessibility_custom_action_0=2131230729;
    public static final  int accessibility_custom_action_1=2131230730;
    public static final  int accessibility_custom_action_10=2131230731;
    public static final  int accessibility_custom_action_11=2131230732;
    public static final  int accessibility_custom_action_12=2131230733;
    public static final  int accessibility_custom_action_13=2131230734;
    public static final  int accessibility_custom_action_14=2131230735;
    public static final  int accessibility_custom_action_15=2131230736;
    public static final  int accessibility_custom_action_16=2131230737;
    public static final  int accessibility_custom_action_17=2131230738;
    public static final  int accessibility_custom_action_18=2131230739;
    public static final  int accessibility_custom_action_19=2131230740;
    /**
     * Suffix 2 comes after 19 because the names are compared as text: '1' is below '2', so _10
     * through _19 sort first. The number in the name therefore does not follow value order; _2 is
     * 2131230741, while _10 is 2131230731.
     */
    public static final  int accessibility_custom_action_2=2131230741;
    public static final  int accessibility_custom_action_20=2131230742;
    public static final  int accessibility_custom_action_21=2131230743;
    public static final  int accessibility_custom_action_22=2131230744;
    public static final  int accessibility_custom_action_23=2131230745;
    public static final  int accessibility_custom_action_24=2131230746;
    public static final  int accessibility_custom_action_25=2131230747;
    public static final  int accessibility_custom_action_26=2131230748;
    public static final  int accessibility_custom_action_27=2131230749;
    public static final  int accessibility_custom_action_28=2131230750;
    public static final  int accessibility_custom_action_29=2131230751;
    public static final  int accessibility_custom_action_3=2131230752;
    public static final  int accessibility_custom_action_30=2131230753;
    public static final  int accessibility_custom_action_31=2131230754;
    public static final  int accessibility_custom_action_4=2131230755;
    public static final  int accessibility_custom_action_5=2131230756;
    public static final  int accessibility_custom_action_6=2131230757;
    public static final  int accessibility_custom_action_7=2131230758;
    public static final  int accessibility_custom_action_8=2131230759;
    public static final  int accessibility_custom_action_9=2131230760;
    /**
     * Value 2131230761 is skipped here. From this point on, neighbouring fields often differ by
     * more than one, so the next value cannot be found by adding one.
     */
    public static final  int action_bar=2131230762;
    public static final  int action_bar_activity_content=2131230763;
    public static final  int action_bar_container=2131230764;
    public static final  int action_bar_root=2131230765;
    public static final  int action_bar_spinner=2131230766;
    public static final  int action_bar_subtitle=2131230767;
    public static final  int action_bar_title=2131230768;
    public static final  int action_container=2131230769;
    public static final  int action_context_bar=2131230770;
    public static final  int action_divider=2131230771;
    public static final  int action_image=2131230772;
    /**
     * action_image and action_menu_divider are 2131230772 and 2131230774; no field here holds
     * 2131230773.
     */
    public static final  int action_menu_divider=2131230774;
    public static final  int action_menu_presenter=2131230775;
    public static final  int action_mode_bar=2131230776;
    public static final  int action_mode_bar_stub=2131230777;
    public static final  int action_mode_close_button=2131230778;
    public static final  int action_remove=2131230779;
    public static final  int action_text=2131230780;
    public static final  int actions=2131230781;
    public static final  int activity_chooser_view_content=2131230782;
    /**
     * add at 2131230783 and alertTitle at 2131230788 leave four numbers unused between them, the
     * first gap here wider than one.
     */
    public static final  int add=2131230783;
    public static final  int alertTitle=2131230788;
    public static final  int async=2131230791;
    public static final  int blocking=2131230795;
    public static final  int buttonPanel=2131230797;
    public static final  int cancel=2131230798;
    public static final  int check=2131230803;
    public static final  int checkbox=2131230804;
    public static final  int checked=2131230805;
    public static final  int chronometer=2131230806;
    public static final  int content=2131230812;
    public static final  int contentPanel=2131230813;
    public static final  int custom=2131230815;
    public static final  int customPanel=2131230816;
    public static final  int decor_content_parent=2131230817;
    public static final  int default_activity_button=2131230818;
    public static final  int dialog_button=2131230824;
    public static final  int edit_query=2131230830;
    public static final  int emptyView=2131230831;
    public static final  int expand_activities_button=2131230836;
    public static final  int expanded_menu=2131230837;
    public static final  int forever=2131230846;
    public static final  int group_divider=2131230851;
    public static final  int home=2131230854;
    public static final  int icon=2131230856;
    public static final  int icon_group=2131230857;
    public static final  int image=2131230859;
    public static final  int info=2131230860;
    public static final  int italic=2131230863;
    public static final  int line1=2131230870;
    public static final  int line3=2131230871;
    public static final  int list=2131230872;
    /**
     * listMode comes before list_item because 'M' (0x4D) is below '_' (0x5F) in ASCII, even though
     * a dictionary would place it later.
     */
    public static final  int listMode=2131230873;
    public static final  int list_item=2131230874;
    public static final  int message=2131230881;
    public static final  int multiply=2131230886;
    public static final  int none=2131230892;
    public static final  int normal=2131230893;
    public static final  int notification_background=2131230895;
    public static final  int notification_main_column=2131230896;
    public static final  int notification_main_column_container=2131230897;
    public static final  int off=2131230898;
    public static final  int ok=2131230899;
    public static final  int on=2131230900;
    public static final  int parentPanel=2131230905;
    public static final  int progress_circular=2131230910;
    public static final  int progress_horizontal=2131230911;
    public static final  int radio=2131230912;
    public static final  int right_icon=2131230914;
    public static final  int right_side=2131230915;
    public static final  int screen=2131230919;
    public static final  int scrollIndicatorDown=2131230921;
    public static final  int scrollIndicatorUp=2131230922;
    public static final  int scrollView=2131230923;
    public static final  int search_badge=2131230925;
    public static final  int search_bar=2131230926;
    public static final  int search_button=2131230927;
    public static final  int search_close_btn=2131230928;
    public static final  int search_edit_frame=2131230929;
    public static final  int search_go_btn=2131230930;
    public static final  int search_mag_icon=2131230931;
    public static final  int search_plate=2131230932;
    public static final  int search_src_text=2131230933;
    public static final  int search_voice_btn=2131230934;
    public static final  int select_dialog_listview=2131230935;
    /**
     * shortcut at 2131230942 follows a one-step run of fields from search_badge at 2131230925 to
     * select_dialog_listview at 2131230935.
     */
    public static final  int shortcut=2131230942;
    public static final  int spacer=2131230952;
    public static final  int split_action_bar=2131230953;
    public static final  int src_atop=2131230956;
    public static final  int src_in=2131230957;
    public static final  int src_over=2131230958;
    public static final  int submenuarrow=2131230965;
    public static final  int submit_area=2131230966;
    public static final  int tabMode=2131230967;
    public static final  int tag_accessibility_actions=2131230968;
    public static final  int tag_accessibility_clickable_spans=2131230969;
    public static final  int tag_accessibility_heading=2131230970;
    public static final  int tag_accessibility_pane_title=2131230971;
    public static final  int tag_screen_reader_focusable=2131230972;
    public static final  int tag_transition_group=2131230973;
    public static final  int tag_unhandled_key_event_manager=2131230974;
    public static final  int tag_unhandled_key_listeners=2131230975;
    /**
     * text, text2 and textSpacerNoButtons show two ordering rules: a name sorts before any longer
     * name that starts with it, and the digit '2' (0x32) sorts before 'S' (0x53).
     */
    public static final  int text=2131230977;
    public static final  int text2=2131230978;
    public static final  int textSpacerNoButtons=2131230979;
    public static final  int textSpacerNoTitle=2131230980;
    public static final  int time=2131230986;
    public static final  int title=2131230987;
    /**
     * titleDividerNoCustom falls between title and title_template because 'D' sorts below '_'.
     */
    public static final  int titleDividerNoCustom=2131230988;
    public static final  int title_template=2131230989;
    public static final  int topPanel=2131230992;
    public static final  int unchecked=2131230999;
    public static final  int uniform=2131231000;
    public static final  int up=2131231002;
    /**
     * Highest value in the table, 2131231010. A field added after it keeps the rising order only
     * if its number is larger.
     */
    public static final  int wrap_content=2131231010;
}
