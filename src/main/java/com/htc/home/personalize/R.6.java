package com.htc.home.personalize;

public final class R {
    public static final class anim {
        public static final int anim_bottom_to_top=2131034112;
        public static final int anim_static=2131034113;
        public static final int anim_top_to_bottom=2131034114;
        public static final int common_gallery_filmstrip_entry=2131034115;
        public static final int fade_in=2131034116;
        public static final int fade_out=2131034117;
        public static final int grow_fade_in=2131034118;
        public static final int leftmost=2131034119;
        public static final int mf_fade_in=2131034120;
        public static final int mf_fade_out=2131034121;
        public static final int mf_window_enter=2131034122;
        public static final int mf_window_exit=2131034123;
        public static final int mf_window_no=2131034124;
        public static final int popup_fade_in=2131034125;
        public static final int popup_fade_out=2131034126;
        public static final int progress_indeterminate_material=2131034127;
        public static final int progress_indeterminate_rotation_material=2131034128;
        public static final int rightmost=2131034129;
        public static final int scale_grow_fade_in=2131034130;
        public static final int scale_grow_fade_in_center=2131034131;
        public static final int scale_grow_fade_in_east=2131034132;
        public static final int scale_grow_fade_in_from_bottom=2131034133;
        public static final int scale_grow_fade_in_from_bottom_east=2131034134;
        public static final int scale_grow_fade_in_from_bottom_west=2131034135;
        public static final int scale_grow_fade_in_left=2131034136;
        public static final int scale_grow_fade_in_right=2131034137;
        public static final int scale_grow_fade_in_west=2131034138;
        public static final int scale_shrink_fade_out=2131034139;
        public static final int scale_shrink_fade_out_center=2131034140;
        public static final int scale_shrink_fade_out_east=2131034141;
        public static final int scale_shrink_fade_out_from_bottom=2131034142;
        public static final int scale_shrink_fade_out_from_bottom_east=2131034143;
        public static final int scale_shrink_fade_out_from_bottom_west=2131034144;
        public static final int scale_shrink_fade_out_left=2131034145;
        public static final int scale_shrink_fade_out_right=2131034146;
        public static final int scale_shrink_fade_out_west=2131034147;
        public static final int shrink_fade_out=2131034148;
        public static final int slide_in_left=2131034149;
        public static final int slide_in_right=2131034150;
        public static final int slide_in_right2=2131034151;
        public static final int slide_in_up=2131034152;
        public static final int slide_out_down=2131034153;
        public static final int slide_out_down_from_expand=2131034154;
        public static final int tabreorder_enter=2131034155;
        public static final int tabreorder_exit=2131034156;
    }
    public static final class array {
        public static final int add_scene_dialog_items=2131296256;
        public static final int autocompletetextview_backgrounds=2131296271;
        public static final int categoryFour_color_table=2131296273;
        public static final int categoryFourProgressBarArray=2131296272;
        public static final int categoryOne_color_table=2131296275;
        public static final int categoryOneProgressBarArray=2131296274;
        public static final int categoryThree_color_table=2131296277;
        public static final int categoryThreeProgressBarArray=2131296276;
        public static final int categoryTwo_color_table=2131296279;
        public static final int categoryTwoProgressBarArray=2131296278;
        public static final int click_vibration=2131296280;
        public static final int color_table=2131296281;
        public static final int default_workspace_names=2131296257;
        public static final int extra_wallpapers=2131296282;
        public static final int htc_fontsize_setting_entries=2131296258;
        public static final int htc_fontsize_setting_entries_with_huge=2131296259;
        public static final int htc_fontsize_setting_values=2131296260;
        public static final int htc_fontsize_setting_values_with_huge=2131296261;
        public static final int htcbutton_drawables=2131296283;
        public static final int multipleColorThemes=2131296284;
        public static final int original_workspace_names=2131296262;
        public static final int rename_scene_dialog_items=2131296263;
        public static final int select_apply_wallpaper_dialog_items=2131296264;
        public static final int select_wallpaper_from_dialog_items=2131296265;
        public static final int skinProgressBarArray=2131296285;
        public static final int st_font_size_levels=2131296266;
        public static final int tabbar_colors=2131296286;
        public static final int tabbar_drawables=2131296287;
        public static final int theme_color_width=2131296267;
        public static final int wallpaper_themes=2131296288;
        public static final int wallpapers=2131296268;
        public static final int weeklayout_secondary_text=2131296269;
        public static final int HtcDeviceDefault=2131296270;
    }
    public static final class attr {
        public static final int HtcPreferenceSeekBarAttr=2130772044;
        public static final int actionBarBackupStyle=2130772052;
        public static final int actionBarDropDownStyle=2130772055;
        public static final int actionBarRefreshStyle=2130772054;
        public static final int actionBarSearchStyle=2130772053;
        public static final int actionBarStyle=2130772051;
        /** theme active color
         */
        public static final int active_color=2130771995;
        public static final int alertDialogStyle=2130772023;
        public static final int all_hyperlink_color=2130771977;
        public static final int anchorPoint=2130772068;
        /** theme AP background color
         */
        public static final int ap_background_color=2130771991;
        public static final int attr_progress_dialog_drawable=2130772030;
        public static final int backgroundMode=2130772003;
        public static final int buttonStyle=2130772024;
        /** proposed category color
         */
        public static final int category_color=2130771974;
        /** theme AP background color for dark theme
         */
        public static final int dark_ap_background_color=2130771992;
        /** proposed category color for dark theme
         */
        public static final int dark_category_color=2130771975;
        /** theme primary font color for dark theme
         */
        public static final int dark_primaryfont_color=2130771982;
        /** theme primary font disable color for dark theme
         */
        public static final int dark_primaryfont_disable_color=2130771983;
        /** theme secondary font color for dark theme
         */
        public static final int dark_secondaryfont_color=2130771984;
        public static final int date=2130772022;
        public static final int dateTimePickerStyle=2130772025;
        public static final int def_child_weight=2130772008;
        public static final int footer_display_mode=2130772009;
        public static final int displayMode=2130771997;
        public static final int dragView=2130772066;
        public static final int dropDownExpandableListViewStyle=2130772028;
        public static final int dropDownListViewStyle=2130772029;
        public static final int extAnimationMode=2130772004;
        public static final int fadeColor=2130772064;
        public static final int fakescreenDisable=2130772007;
        public static final int flingVelocity=2130772065;
        /** theme focused color
         */
        public static final int focused_color=2130771993;
        public static final int footerButtonStyle=2130772043;
        public static final int footerStyle=2130772042;
        public static final int hasOnState=2130772006;
        public static final int highlight_color=2130771990;
        public static final int htcActionBarProgressBarStyle=2130771998;
        public static final int htcAutoCompleteTextViewStyle=2130772040;
        public static final int htcDrawerStyle=2130771999;
        public static final int htcEditTextStyle=2130772041;
        public static final int htcListItemSeparatorStyle=2130772038;
        public static final int htcListItemSerialNumberStyle=2130772056;
        public static final int htcListItemStyle=2130772032;
        public static final int htcListViewStyle=2130772039;
        public static final int htcPopupContainerStyle=2130772050;
        public static final int htcProgressBarStyle=2130772045;
        public static final int htcProgressBarStyleHorizontalFull=2130772048;
        public static final int htcProgressBarStyleIndeterminate=2130772046;
        public static final int htcProgressBarStyleIndeterminateSmall=2130772047;
        public static final int htcReorderListViewStyle=2130772036;
        public static final int htcSeekBarStyle=2130772049;
        public static final int htcSwitchStyle=2130772000;
        public static final int id=2130772020;
        public static final int indicator=2130772012;
        public static final int indicatorMode=2130772010;
        public static final int initialState=2130772069;
        public static final int isContentMultiply=2130772005;
        public static final int isMarquee=2130772018;
        public static final int itemMode=2130772011;
        public static final int label=2130772021;
        public static final int layout_alignType=2130772001;
        public static final int layout_alignView=2130772002;
        public static final int layout_type=2130772019;
        public static final int leftIcon=2130772016;
        public static final int leftText=2130772013;
        /** proposed category color for lighter theme
         */
        public static final int light_category_color=2130771973;
        /** theme primary font color for lighter theme
         */
        public static final int light_primaryfont_color=2130771979;
        /** theme primary font disable color for lighter theme
         */
        public static final int light_primaryfont_disable_color=2130771980;
        /** theme secondary font color for lighter theme
         */
        public static final int light_secondaryfont_color=2130771981;
        /** theme light separator color
         */
        public static final int light_separatorfont_color=2130771986;
        public static final int listPopupBubbleWindowStyle=2130772027;
        public static final int list_item_bg_bottom_color=2130771989;
        public static final int list_item_bg_center_color=2130771987;
        public static final int list_item_bg_top_color=2130771988;
        public static final int middleText=2130772014;
        public static final int multiply_color=2130771976;
        public static final int overlay=2130772067;
        public static final int overlay_color=2130771978;
        public static final int panelHeight=2130772061;
        public static final int paralaxOffset=2130772063;
        public static final int popupBubbleAnimationStyle=2130772060;
        public static final int popupBubbleBackground=2130772057;
        public static final int popupBubbleLeftTriangle=2130772059;
        public static final int popupBubbleTriangle=2130772058;
        public static final int popupBubbleWindowStyle=2130772026;
        public static final int progress_track_center_color=2130771971;
        public static final int progress_track_end_color=2130771972;
        public static final int progress_track_start_color=2130771970;
        public static final int quickContactBadgeStyle=2130772037;
        public static final int rightText=2130772015;
        public static final int shadowHeight=2130772062;
        public static final int skin_b_button_primary=2130772031;
        public static final int skin_color=2130772035;
        public static final int spinnerStyle=2130772033;
        public static final int standard_color=2130771994;
        public static final int tabbarStyle=2130772034;
        /** tab bar font color
         */
        public static final int tabfont_color=2130771985;
        public static final int text_selection_color=2130771969;
        public static final int text_selection_opacity_color=2130771968;
        public static final int textMode=2130772017;
        public static final int themeTexture=2130771996;
    }
}
