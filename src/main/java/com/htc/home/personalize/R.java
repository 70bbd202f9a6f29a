package com.htc.home.personalize;

public final class R {
    public static final class styleable {
        public static final int AbsCrabWalkView_android_cacheColorHint = 2;
        public static final int AbsCrabWalkView_android_drawSelectorOnTop = 0;
        public static final int AbsCrabWalkView_android_scrollingCache = 1;
        public static final int AbsTableView_android_cacheColorHint = 6;
        public static final int AbsTableView_android_drawSelectorOnTop = 1;
        public static final int AbsTableView_android_listSelector = 0;
        public static final int AbsTableView_android_scrollingCache = 3;
        public static final int AbsTableView_android_stackFromBottom = 2;
        public static final int AbsTableView_android_textFilterEnabled = 4;
        public static final int AbsTableView_android_transcriptMode = 5;
        public static final int ActionBarSize_android_actionBarSize = 0;
        public static final int ActionBarTextView_android_maxLines = 1;
        public static final int ActionBarTextView_android_textAppearance = 0;
        public static final int AlertDialog_android_actionMenuTextColor = 10;
        public static final int AlertDialog_android_bottomBright = 7;
        public static final int AlertDialog_android_bottomDark = 3;
        public static final int AlertDialog_android_bottomMedium = 8;
        public static final int AlertDialog_android_centerBright = 6;
        public static final int AlertDialog_android_centerDark = 2;
        public static final int AlertDialog_android_centerMedium = 9;
        public static final int AlertDialog_android_fullBright = 4;
        public static final int AlertDialog_android_fullDark = 0;
        public static final int AlertDialog_android_topBright = 5;
        public static final int AlertDialog_android_topDark = 1;
        public static final int AscentAlignLayout_Layout_layout_alignType = 0;
        public static final int AscentAlignLayout_Layout_layout_alignView = 1;
        public static final int CommonTexture_android_headerBackground = 2;
        public static final int CommonTexture_android_panelBackground = 1;
        public static final int CommonTexture_android_windowBackground = 0;
        public static final int CompoundButton_android_button = 1;
        public static final int CompoundButton_android_checked = 0;
        public static final int DatePicker_android_calendarViewShown = 5;
        public static final int DatePicker_android_endYear = 1;
        public static final int DatePicker_android_internalLayout = 6;
        public static final int DatePicker_android_maxDate = 3;
        public static final int DatePicker_android_minDate = 2;
        public static final int DatePicker_android_spinnersShown = 4;
        public static final int DatePicker_android_startYear = 0;
        public static final int DividerDrawable_android_drawable = 7;
        public static final int DividerDrawable_android_height = 5;
        public static final int DividerDrawable_android_orientation = 0;
        public static final int DividerDrawable_android_paddingBottom = 4;
        public static final int DividerDrawable_android_paddingLeft = 1;
        public static final int DividerDrawable_android_paddingRight = 3;
        public static final int DividerDrawable_android_paddingTop = 2;
        public static final int DividerDrawable_android_width = 6;
        public static final int FrameLayout_Layout_android_layout_gravity = 0;
        public static final int FrameLayout_android_foreground = 0;
        public static final int FrameLayout_android_foregroundGravity = 2;
        public static final int FrameLayout_android_measureAllChildren = 1;
        public static final int HtcActionBarBackup_android_drawable = 1;
        public static final int HtcActionBarBackup_android_src = 0;
        public static final int HtcActionBarDropDown_android_drawable = 1;
        public static final int HtcActionBarDropDown_android_src = 0;
        public static final int HtcActionBarRefresh_android_src = 0;
        public static final int HtcActionBarSearch_android_src = 0;
        public static final int HtcActionBar_android_background = 1;
        public static final int HtcActionBar_android_drawable = 2;
        public static final int HtcActionBar_android_panelFullBackground = 0;
        public static final int HtcAnimationButtonMode_backgroundMode = 0;
        public static final int HtcAnimationButtonMode_extAnimationMode = 1;
        public static final int HtcAutoCompleteTextView_android_dropDownHorizontalOffset = 8;
        public static final int HtcAutoCompleteTextView_android_dropDownVerticalOffset = 9;
        public static final int HtcAutoCompleteTextView_android_dropDownWidth = 7;
        public static final int HtcAutoCompleteTextView_android_entries = 0;
        public static final int HtcAutoCompleteTextView_android_padding = 1;
        public static final int HtcAutoCompleteTextView_android_paddingBottom = 5;
        public static final int HtcAutoCompleteTextView_android_paddingLeft = 2;
        public static final int HtcAutoCompleteTextView_android_paddingRight = 4;
        public static final int HtcAutoCompleteTextView_android_paddingTop = 3;
        public static final int HtcAutoCompleteTextView_android_popupBackground = 6;
        public static final int HtcAutoCompleteTextView_backgroundMode = 10;
        public static final int HtcButtonStyle_android_drawable = 0;
        public static final int HtcCompoundButtonMode_hasOnState = 1;
        public static final int HtcCompoundButtonMode_isContentMultiply = 0;
        public static final int HtcDateTimePickerStyle_android_drawable = 0;
        public static final int HtcDivider_android_dividerHorizontal = 1;
        public static final int HtcDivider_android_dividerVertical = 0;
        public static final int HtcDrawer_android_background = 1;
        public static final int HtcDrawer_android_childIndicator = 2;
        public static final int HtcDrawer_android_divider = 3;
        public static final int HtcDrawer_android_dividerHeight = 4;
        public static final int HtcDrawer_android_scrollbarSize = 0;
        public static final int HtcDrawer_android_verticalGap = 5;
        public static final int HtcEditText_android_background = 1;
        public static final int HtcEditText_android_entries = 0;
        public static final int HtcEditText_android_padding = 2;
        public static final int HtcEditText_android_paddingBottom = 6;
        public static final int HtcEditText_android_paddingLeft = 3;
        public static final int HtcEditText_android_paddingRight = 5;
        public static final int HtcEditText_android_paddingTop = 4;
        public static final int HtcEditText_backgroundMode = 7;
        public static final int HtcEmptyView_android_text = 0;
        public static final int HtcFakescreen_android_initialLayout = 0;
        public static final int HtcFakescreen_fakescreenDisable = 1;
        public static final int HtcFooterButton_android_singleLine = 1;
        public static final int HtcFooterButton_android_src = 0;
        public static final int HtcFooterButton_backgroundMode = 2;
        public static final int HtcFooter_android_background = 0;
        public static final int HtcFooter_android_divider = 2;
        public static final int HtcFooter_android_src = 1;
        public static final int HtcFooter_backgroundMode = 3;
        public static final int HtcFooter_def_child_weight = 4;
        public static final int HtcFooter_footer_display_mode = 5;
        public static final int HtcIndicatorButton_indicatorMode = 0;
        public static final int HtcListItem2LineText_indicator = 0;
        public static final int HtcListItemBubbleCount_android_repeatCount = 0;
        public static final int HtcListItemSeparator_android_drawable = 1;
        public static final int HtcListItemSeparator_android_icon = 0;
        public static final int HtcListItemSeparator_leftIcon = 5;
        public static final int HtcListItemSeparator_leftText = 2;
        public static final int HtcListItemSeparator_middleText = 3;
        public static final int HtcListItemSeparator_rightText = 4;
        public static final int HtcListItemSerialNumber_android_background = 0;
        public static final int HtcListItemTextComponentMode_isMarquee = 1;
        public static final int HtcListItemTextComponentMode_textMode = 0;
        public static final int HtcListItem_Layout_layout_type = 0;
        public static final int HtcListItem_android_background = 0;
        public static final int HtcListItem_android_childDivider = 2;
        public static final int HtcListItem_android_childIndicator = 1;
        public static final int HtcListItem_android_divider = 4;
        public static final int HtcListItem_android_drawable = 5;
        public static final int HtcListItem_android_src = 3;
        public static final int HtcListItem_itemMode = 6;
        public static final int HtcListView_android_divider = 1;
        public static final int HtcListView_android_drawable = 2;
        public static final int HtcListView_android_listSelector = 0;
        public static final int HtcPreferenceList_android_divider = 1;
        public static final int HtcPreferenceList_android_listSelector = 0;
        public static final int HtcPreferenceSeekBar_android_drawable = 0;
        public static final int HtcProgressBar_android_entries = 0;
        public static final int HtcProgressBar_displayMode = 1;
        public static final int HtcRailingLayout_displayMode = 0;
        public static final int HtcReorderListView_android_drawable = 0;
        public static final int HtcRosieWidget_date = 2;
        public static final int HtcRosieWidget_id = 0;
        public static final int HtcRosieWidget_label = 1;
        public static final int HtcSeekBar_android_entries = 0;
        public static final int HtcSeekBar_android_paddingLeft = 1;
        public static final int HtcSeekBar_android_paddingRight = 2;
        public static final int HtcSeekBar_android_thumb = 3;
        public static final int HtcSeekBar_android_thumbOffset = 4;
        public static final int HtcSeekBar_displayMode = 5;
        public static final int HtcSpinner_android_drawable = 1;
        public static final int HtcSpinner_android_prompt = 0;
        public static final int HtcSpinner_overlay_color = 2;
        public static final int HtcSwitch_android_checked = 0;
        public static final int HtcSwitch_android_textOff = 2;
        public static final int HtcSwitch_android_textOn = 1;
        public static final int HtcSwitch_android_thumb = 3;
        public static final int HtcSwitch_backgroundMode = 4;

        public static final int HtcTheme_HtcPreferenceSeekBarAttr = 21;
        public static final int HtcTheme_actionBarBackupStyle = 29;
        public static final int HtcTheme_actionBarDropDownStyle = 32;
        public static final int HtcTheme_actionBarRefreshStyle = 31;
        public static final int HtcTheme_actionBarSearchStyle = 30;
        public static final int HtcTheme_actionBarStyle = 28;
        public static final int HtcTheme_alertDialogStyle = 0;
        public static final int HtcTheme_attr_progress_dialog_drawable = 7;
        public static final int HtcTheme_buttonStyle = 1;
        public static final int HtcTheme_dateTimePickerStyle = 2;
        public static final int HtcTheme_dropDownExpandableListViewStyle = 5;
        public static final int HtcTheme_dropDownListViewStyle = 6;
        public static final int HtcTheme_footerButtonStyle = 20;
        public static final int HtcTheme_footerStyle = 19;
        public static final int HtcTheme_htcAutoCompleteTextViewStyle = 17;
        public static final int HtcTheme_htcEditTextStyle = 18;
        public static final int HtcTheme_htcListItemSeparatorStyle = 15;
        public static final int HtcTheme_htcListItemSerialNumberStyle = 33;
        public static final int HtcTheme_htcListItemStyle = 9;
        public static final int HtcTheme_htcListViewStyle = 16;
        public static final int HtcTheme_htcPopupContainerStyle = 27;
        public static final int HtcTheme_htcProgressBarStyle = 22;
        public static final int HtcTheme_htcProgressBarStyleHorizontalFull = 25;
        public static final int HtcTheme_htcProgressBarStyleIndeterminate = 23;
        public static final int HtcTheme_htcProgressBarStyleIndeterminateSmall = 24;
        public static final int HtcTheme_htcReorderListViewStyle = 13;
        public static final int HtcTheme_htcSeekBarStyle = 26;
        public static final int HtcTheme_listPopupBubbleWindowStyle = 4;
        public static final int HtcTheme_popupBubbleWindowStyle = 3;
        public static final int HtcTheme_quickContactBadgeStyle = 14;
        public static final int HtcTheme_skin_b_button_primary = 8;
        public static final int HtcTheme_skin_color = 12;
        public static final int HtcTheme_spinnerStyle = 10;
        public static final int HtcTheme_tabbarStyle = 11;
        public static final int ImageView_android_scaleType = 0;
        public static final int LinearLayout_Layout_android_layout_weight = 0;
        public static final int ListPopupWindow_android_popupBackground = 0;
        public static final int OverlayDrawable_android_color = 1;
        public static final int OverlayDrawable_android_drawable = 0;
        public static final int OverlayDrawable_android_key = 2;
        public static final int OverlayDrawable_category_color = 4;
        public static final int OverlayDrawable_dark_category_color = 5;
        public static final int OverlayDrawable_light_category_color = 3;
        public static final int OverlayDrawable_multiply_color = 6;
        public static final int OverlayDrawable_overlay_color = 7;
        public static final int PopupBubbleWindow_android_drawable = 1;
        public static final int PopupBubbleWindow_android_drawableLeft = 0;
        public static final int PopupBubbleWindow_popupBubbleAnimationStyle = 5;
        public static final int PopupBubbleWindow_popupBubbleBackground = 2;
        public static final int PopupBubbleWindow_popupBubbleLeftTriangle = 4;
        public static final int PopupBubbleWindow_popupBubbleTriangle = 3;
        public static final int QuickContactBadge_android_drawable = 0;
        public static final int SlidingUpPanelLayout_anchorPoint = 7;
        public static final int SlidingUpPanelLayout_dragView = 5;
        public static final int SlidingUpPanelLayout_fadeColor = 3;
        public static final int SlidingUpPanelLayout_flingVelocity = 4;
        public static final int SlidingUpPanelLayout_initialState = 8;
        public static final int SlidingUpPanelLayout_overlay = 6;
        public static final int SlidingUpPanelLayout_panelHeight = 0;
        public static final int SlidingUpPanelLayout_paralaxOffset = 2;
        public static final int SlidingUpPanelLayout_shadowHeight = 1;
        public static final int TabBar_android_color = 1;
        public static final int TabBar_android_drawable = 0;
        public static final int TableView_android_columnWidth = 4;
        public static final int TableView_android_gravity = 0;
        public static final int TableView_android_horizontalSpacing = 1;
        public static final int TableView_android_numColumns = 5;
        public static final int TableView_android_stretchMode = 3;
        public static final int TableView_android_verticalSpacing = 2;
        public static final int TextAppearance_android_fontFamily = 12;
        public static final int TextAppearance_android_shadowColor = 7;
        public static final int TextAppearance_android_shadowDx = 8;
        public static final int TextAppearance_android_shadowDy = 9;
        public static final int TextAppearance_android_shadowRadius = 10;
        public static final int TextAppearance_android_textAllCaps = 11;
        public static final int TextAppearance_android_textColor = 3;
        public static final int TextAppearance_android_textColorHighlight = 4;
        public static final int TextAppearance_android_textColorHint = 5;
        public static final int TextAppearance_android_textColorLink = 6;
        public static final int TextAppearance_android_textSize = 0;
        public static final int TextAppearance_android_textStyle = 2;
        public static final int TextAppearance_android_typeface = 1;
        public static final int TextView_android_gravity = 0;
        public static final int TextView_android_minHeight = 2;
        public static final int TextView_android_minWidth = 1;
        public static final int TextView_android_text = 3;
        public static final int TextView_android_textAllCaps = 4;
        public static final int ThemeColor_active_color = 27;
        public static final int ThemeColor_all_hyperlink_color = 9;
        public static final int ThemeColor_ap_background_color = 23;
        public static final int ThemeColor_category_color = 6;
        public static final int ThemeColor_dark_ap_background_color = 24;
        public static final int ThemeColor_dark_category_color = 7;
        public static final int ThemeColor_dark_primaryfont_color = 14;
        public static final int ThemeColor_dark_primaryfont_disable_color = 15;
        public static final int ThemeColor_dark_secondaryfont_color = 16;
        public static final int ThemeColor_focused_color = 25;
        public static final int ThemeColor_highlight_color = 22;
        public static final int ThemeColor_light_category_color = 5;
        public static final int ThemeColor_light_primaryfont_color = 11;
        public static final int ThemeColor_light_primaryfont_disable_color = 12;
        public static final int ThemeColor_light_secondaryfont_color = 13;
        public static final int ThemeColor_light_separatorfont_color = 18;
        public static final int ThemeColor_list_item_bg_bottom_color = 21;
        public static final int ThemeColor_list_item_bg_center_color = 19;
        public static final int ThemeColor_list_item_bg_top_color = 20;
        public static final int ThemeColor_multiply_color = 8;
        public static final int ThemeColor_overlay_color = 10;
        public static final int ThemeColor_progress_track_center_color = 3;
        public static final int ThemeColor_progress_track_end_color = 4;
        public static final int ThemeColor_progress_track_start_color = 2;
        public static final int ThemeColor_standard_color = 26;
        public static final int ThemeColor_tabfont_color = 17;
        public static final int ThemeColor_text_selection_color = 1;
        public static final int ThemeColor_text_selection_opacity_color = 0;
        public static final int ThemeSelectorSense_android_actionBarSize = 0;
        public static final int ThemeSelectorSense_ap_background_color = 3;
        public static final int ThemeSelectorSense_dark_ap_background_color = 4;
        public static final int ThemeSelectorSense_multiply_color = 1;
        public static final int ThemeSelectorSense_overlay_color = 2;
        public static final int View_android_background = 0;
        public static final int View_android_clickable = 7;
        public static final int View_android_focusable = 6;
        public static final int View_android_padding = 1;
        public static final int View_android_paddingBottom = 5;
        public static final int View_android_paddingLeft = 2;
        public static final int View_android_paddingRight = 4;
        public static final int View_android_paddingTop = 3;
        public static final int myStylable_ap_background_color = 1;
        public static final int myStylable_multiply_color = 0;
		public static final int[] CommonTexture = {
			0x1010054, 0x101005e, 0x101012f
		};
		public static final int[] AbsTableView = {
			0x10100fb, 0x10100fc, 0x10100fd, 0x10100fe, 0x10100ff, 0x1010100, 0x1010101
		};
		public static final int[] HtcListView = {
			0x10100fb, 0x1010129, 0x1010199
		};
		public static final int[] HtcEditText = {
			0x10100b2, 0x10100d4, 0x10100d5, 0x10100d6, 0x10100d7, 0x10100d8, 0x10100d9,
			0x7f010023
		};
		public static final int[] HtcListItemSeparator = {
			0x1010002, 0x1010199, 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030
		};
		public static final int[] HtcSpinner = {
			0x101017b, 0x1010199, 0x7f01000a
		};
		public static final int[] HtcPreferenceList = {
			0x10100fb, 0x1010129
		};
		public static final int[] HtcAutoCompleteTextView = {
			0x10100b2, 0x10100d5, 0x10100d6, 0x10100d7, 0x10100d8, 0x10100d9, 0x1010176, 0x1010262,
			0x10102ac, 0x10102ad, 0x7f010023
		};
		public static final int[] AbsCrabWalkView = {
			0x10100fc, 0x10100fe, 0x1010101
		};
		public static final int[] ActionBarSize = {
			0x10102eb
		};
		public static final int[] ActionBarTextView = {
			0x1010034, 0x1010153
		};
		public static final int[] AlertDialog = {
			0x10100c6, 0x10100c7, 0x10100c8, 0x10100c9, 0x10100ca, 0x10100cb, 0x10100cc, 0x10100cd,
			0x10100ce, 0x10100cf, 0x1010361
		};
		public static final int[] AscentAlignLayout_Layout = {
			0x7f010021, 0x7f010022
		};
		public static final int[] CompoundButton = {
			0x1010106, 0x1010107
		};
		public static final int[] DatePicker = {
			0x101017c, 0x101017d, 0x101033f, 0x1010340, 0x101034b, 0x101034c, 0x1010536
		};
		public static final int[] DividerDrawable = {
			0x10100c4, 0x10100d6, 0x10100d7, 0x10100d8, 0x10100d9, 0x1010155, 0x1010159, 0x1010199
		};
		public static final int[] FrameLayout = {
			0x1010109, 0x101010a, 0x1010200
		};
		public static final int[] FrameLayout_Layout = {
			0x10100b3
		};
		public static final int[] HtcActionBar = {
			0x101005f, 0x10100d4, 0x1010199
		};
		public static final int[] HtcActionBarBackup = {
			0x1010119, 0x1010199
		};
		public static final int[] HtcActionBarDropDown = {
			0x1010119, 0x1010199
		};
		public static final int[] HtcActionBarRefresh = {
			0x1010119
		};
		public static final int[] HtcActionBarSearch = {
			0x1010119
		};
		public static final int[] HtcAnimationButtonMode = {
			0x7f010023, 0x7f010024
		};
		public static final int[] HtcButtonStyle = {
			0x1010199
		};
		public static final int[] HtcCompoundButtonMode = {
			0x7f010025, 0x7f010026
		};
		public static final int[] HtcDateTimePickerStyle = {
			0x1010199
		};
		public static final int[] HtcDivider = {
			0x101030a, 0x101032c
		};
		public static final int[] HtcDrawer = {
			0x1010063, 0x10100d4, 0x101010c, 0x1010129, 0x101012a, 0x1010240
		};
		public static final int[] HtcEmptyView = {
			0x101014f
		};
		public static final int[] HtcFakescreen = {
			0x1010251, 0x7f010027
		};
		public static final int[] HtcFooter = {
			0x10100d4, 0x1010119, 0x1010129, 0x7f010023, 0x7f010028, 0x7f010029
		};
		public static final int[] HtcFooterButton = {
			0x1010119, 0x101015d, 0x7f010023
		};
		public static final int[] HtcIndicatorButton = {
			0x7f01002a
		};
		public static final int[] HtcListItem = {
			0x10100d4, 0x101010c, 0x1010111, 0x1010119, 0x1010129, 0x1010199, 0x7f01002b
		};
		public static final int[] HtcListItem2LineText = {
			0x7f01002c
		};
		public static final int[] HtcListItemBubbleCount = {
			0x10101bf
		};
		public static final int[] HtcListItemSerialNumber = {
			0x10100d4
		};
		public static final int[] HtcListItemTextComponentMode = {
			0x7f010031, 0x7f010032
		};
		public static final int[] HtcListItem_Layout = {
			0x7f010033
		};
		public static final int[] HtcPreferenceSeekBar = {
			0x1010199
		};
		public static final int[] HtcProgressBar = {
			0x10100b2, 0x7f01001d
		};
		public static final int[] HtcRailingLayout = {
			0x7f01001d
		};
		public static final int[] HtcReorderListView = {
			0x1010199
		};
		public static final int[] HtcRosieWidget = {
			0x7f010034, 0x7f010035, 0x7f010036
		};
		public static final int[] HtcSeekBar = {
			0x10100b2, 0x10100d6, 0x10100d8, 0x1010142, 0x1010143, 0x7f01001d
		};
		public static final int[] HtcSwitch = {
			0x1010106, 0x1010124, 0x1010125, 0x1010142, 0x7f010023
		};
        public static final int[] HtcTheme = { 2130772023, 2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050, 2130772051, 2130772052, 2130772053, 2130772054, 2130772055, 2130772056 };
        public static final int[] ImageView = { 16843037 };
        public static final int[] LinearLayout_Layout = { 16843137 };
        public static final int[] ListPopupWindow = { 16843126 };
        public static final int[] OverlayDrawable = { 16843161, 16843173, 16843240, 2130771973, 2130771974, 2130771975, 2130771976, 2130771978 };
        public static final int[] PopupBubbleWindow = { 16843119, 16843161, 2130772057, 2130772058, 2130772059, 2130772060 };
        public static final int[] QuickContactBadge = { 16843161 };
        public static final int[] SlidingUpPanelLayout = { 2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066, 2130772067, 2130772068, 2130772069 };
        public static final int[] TabBar = { 16843161, 16843173 };
        public static final int[] TableView = { 16842927, 16843028, 16843029, 16843030, 16843031, 16843032 };
        public static final int[] TextAppearance = { 16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843660, 16843692 };
        public static final int[] TextView = { 16842927, 16843071, 16843072, 16843087, 16843660 };
        public static final int[] ThemeColor = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995 };
        public static final int[] ThemeSelectorSense = { 16843499, 2130771976, 2130771978, 2130771991, 2130771992 };
        public static final int[] View = { 16842964, 16842965, 16842966, 16842967, 16842968, 16842969, 16842970, 16842981 };
        public static final int[] myStylable = { 2130771976, 2130771991 };
    }
    public static final class style {
        public final static int ActionBarBackup = 2130903102;
        public final static int ActionBarCounter_FollowPrimary = 2130903103;
        public final static int ActionBarCounter_FollowPrimary_Automotive = 2130903104;
        public final static int ActionBarCounter_FollowSecondary = 2130903105;
        public final static int ActionBarCounter_FollowSecondary_Automotive = 2130903106;
        public final static int ActionBarCounter_VerticalCenter = 2130903107;
        public final static int ActionBarDropDown = 2130903108;
        public final static int ActionBarPrimaryTextView = 2130903109;
        public final static int ActionBarPrimaryTextView_Automotive = 2130903110;
        public final static int ActionBarPrimaryTextView_Automotive_TwoLine = 2130903111;
        public final static int ActionBarPrimaryTextView_Multiline = 2130903112;
        public final static int ActionBarPrimaryTextView_PullDown = 2130903113;
        public final static int ActionBarPrimaryTextView_PullDown_TwoLine = 2130903114;
        public final static int ActionBarPrimaryTextView_TwoLine = 2130903115;
        public final static int ActionBarPrimaryTextView_Update = 2130903116;
        public final static int ActionBarRefresh = 2130903117;
        public final static int ActionBarSearch = 2130903118;
        public final static int ActionBarSecondaryTextView = 2130903119;
        public final static int ActionBarSecondaryTextView_Automotive = 2130903120;
        public final static int ActionBarSecondaryTextView_PullDown = 2130903121;
        public final static int ActionBarSecondaryTextView_Transparent = 2130903122;
        public final static int ActionBarSecondaryTextView_Update = 2130903123;
        public final static int ActionBarWidgetTheme = 2130903049;
        public final static int Alert = 2130903124;
        public final static int AlertDialog = 2130903125;
        public final static int AlertDialog_DevelopDontUse = 2130903126;
        public final static int AnimationTabReorder = 2130903127;
        public final static int BaseActivity = 2130903128;
        public final static int ButtonBarButtonStyle = 2130903129;
        public final static int ButtonBarStyle = 2130903130;
        public final static int ContextMenuTheme = 2130903050;
        public final static int DevelopDontUsePreferencePanel = 2130903051;
        public final static int DevelopDontUsePreferencePanel_Dialog = 2130903052;
        public final static int DialogTitle = 2130903053;
        public final static int DropDownCenter = 2130903131;
        public final static int DropDownDownTopCenter = 2130903132;
        public final static int DropDownDownTopEast = 2130903133;
        public final static int DropDownDownTopWest = 2130903134;
        public final static int DropDownLeft = 2130903135;
        public final static int DropDownList = 2130903136;
        public final static int DropDownRight = 2130903137;
        public final static int DropDownUpBottomCenter = 2130903138;
        public final static int DropDownUpBottomEast = 2130903139;
        public final static int DropDownUpBottomWest = 2130903140;
        public final static int EditWindow = 2130903141;
        public final static int FooterBarButtonStyle = 2130903142;
        public final static int FooterBarButtonStyle_Dark = 2130903143;
        public final static int FooterBarStyle = 2130903144;
        public final static int FooterBarStyle_Dark = 2130903145;
        public final static int FooterBarStyle_Full = 2130903146;
        public final static int HTCPopupContainerStyle = 2130903147;
        public final static int HTCProgressBarStyle = 2130903148;
        public final static int HTCProgressBarStyle_CategoryFour = 2130903149;
        public final static int HTCProgressBarStyle_CategoryOne = 2130903150;
        public final static int HTCProgressBarStyle_CategoryThree = 2130903151;
        public final static int HTCProgressBarStyle_CategoryTwo = 2130903152;
        public final static int HTCProgressBarStyle_Dark = 2130903153;
        public final static int HTCProgressBarStyle_Full = 2130903154;
        public final static int HTCProgressBarStyle_Full_CategoryFour = 2130903155;
        public final static int HTCProgressBarStyle_Full_CategoryOne = 2130903156;
        public final static int HTCProgressBarStyle_Full_CategoryThree = 2130903157;
        public final static int HTCProgressBarStyle_Full_CategoryTwo = 2130903158;
        public final static int HTCProgressBarStyle_Indeterminate = 2130903159;
        public final static int HTCProgressBarStyle_Indeterminate_ActionBar = 2130903054;
        public final static int HTCProgressBarStyle_Indeterminate_Dark = 2130903160;
        public final static int HTCProgressBarStyle_Indeterminate_Small = 2130903161;
        public final static int HTCProgressBarStyle_Indeterminate_Small_Dark = 2130903162;
        public final static int HTCSeekBarStyle = 2130903163;
        public final static int HTCSeekBarStyle_CategoryFour = 2130903164;
        public final static int HTCSeekBarStyle_CategoryOne = 2130903165;
        public final static int HTCSeekBarStyle_CategoryThree = 2130903166;
        public final static int HTCSeekBarStyle_CategoryTwo = 2130903167;
        public final static int HTCSeekBarStyle_Dark = 2130903168;
        public final static int HTCSeekBarStyle_DevelopDontUse = 2130903169;
        public final static int HtcActionBar = 2130903170;
        public final static int HtcAlert = 2130903171;
        public final static int HtcAnimation = 2130903172;
        public final static int HtcAnimation_PopupBubbleWindow = 2130903173;
        public final static int HtcButton = 2130903174;
        public final static int HtcButton_Dark = 2130903175;
        public final static int HtcDateTimePicker = 2130903176;
        public final static int HtcDeviceDefault = 2130903040;
        public final static int HtcDeviceDefault_CategoryFour = 2130903177;
        public final static int HtcDeviceDefault_CategoryOne = 2130903178;
        public final static int HtcDeviceDefault_CategoryThree = 2130903179;
        public final static int HtcDeviceDefault_CategoryTwo = 2130903180;
        public final static int HtcDeviceDefault_DevelopDontUse = 2130903055;
        public final static int HtcDeviceDefault_Dialog = 2130903056;
        public final static int HtcDeviceDefault_Dialog_Alert = 2130903057;
        public final static int HtcDrawer = 2130903181;
        public final static int HtcGridView = 2130903058;
        public final static int HtcGridView_Dark = 2130903059;
        public final static int HtcListItemSeparatorStyle = 2130903182;
        public final static int HtcListItemSeparatorStyle_Dark = 2130903183;
        public final static int HtcListItemSerialNumber = 2130903184;
        public final static int HtcListView = 2130903060;
        public final static int HtcListView_Dark = 2130903061;
        public final static int HtcPreferenceSeekBarStyle = 2130903185;
        public final static int HtcReorderListViewStyle = 2130903186;
        public final static int HtcSwitch = 2130903187;
        public final static int HtcSwitchPreference = 2130903062;
        public final static int HtcWidget = 2130903063;
        public final static int HtcWidget_AbsListView = 2130903064;
        public final static int HtcWidget_ActionBar = 2130903065;
        public final static int HtcWidget_ActionButton = 2130903066;
        public final static int HtcWidget_ActionButton_CloseMode = 2130903067;
        public final static int HtcWidget_ActionButton_Overflow = 2130903068;
        public final static int HtcWidget_ActionMode = 2130903069;
        public final static int HtcWidget_ButtonBar_DevelopDontUse = 2130903071;
        public final static int HtcWidget_Button_DevelopDontUse = 2130903070;
        public final static int HtcWidget_CompoundButton = 2130903072;
        public final static int HtcWidget_CompoundButton_Switch = 2130903073;
        public final static int HtcWidget_ExpandableListView_DropDown = 2130903074;
        public final static int HtcWidget_ListPopupBubbleWindow = 2130903075;
        public final static int HtcWidget_ListPopupWindow_ActionBar = 2130903076;
        public final static int HtcWidget_ListView = 2130903077;
        public final static int HtcWidget_ListView_DropDown = 2130903078;
        public final static int HtcWidget_ListView_DropDown_ActionBar = 2130903079;
        public final static int HtcWidget_PopupBubbleWindow = 2130903080;
        public final static int HtcWidget_PopupMenu_ActionBar = 2130903081;
        public final static int HtcWidget_PopupMenu_Overflow = 2130903082;
        public final static int HtcWidget_SpinnerStyle = 2130903083;
        public final static int HtcWidget_TextView_DevelopDontUse = 2130903084;
        public final static int ListSeparatorTextViewStyle = 2130903188;
        public final static int PersonalizeActionBar = 2130903189;
        public final static int PickerFakeScreen = 2130903190;
        public final static int PopupBubbleWindow = 2130903085;
        public final static int Preference = 2130903086;
        public final static int PreferenceDialogThemeDevelopDontUse = 2130903097;
        public final static int Preference_DevelopDontUse = 2130903087;
        public final static int Preference_DevelopDontUse_Category = 2130903088;
        public final static int Preference_DevelopDontUse_CheckBoxPreference = 2130903089;
        public final static int Preference_DevelopDontUse_DialogPreference = 2130903090;
        public final static int Preference_DevelopDontUse_DialogPreference_EditTextPreference = 2130903091;
        public final static int Preference_DevelopDontUse_DialogPreference_YesNoPreference = 2130903092;
        public final static int Preference_DevelopDontUse_Information = 2130903093;
        public final static int Preference_DevelopDontUse_PreferenceScreen = 2130903094;
        public final static int Preference_DevelopDontUse_RingtonePreference = 2130903095;
        public final static int Preference_DevelopDontUse_SwitchPreference = 2130903096;
        public final static int Preview = 2130903191;
        public final static int PreviewForActionBar = 2130903192;
        public final static int QuickContactBadgeStyle = 2130903193;
        public final static int ReorderListViewDragWindow = 2130903194;
        public final static int ShareTheme_Trans_NoTitle = 2130903098;
        public final static int SimpleModeEntry = 2130903195;
        public final static int TabBarStyle = 2130903196;
        public final static int TextAppearance_Large_Inverse = 2130903099;
        public final static int ThemeHtcShareActivity = 2130903048;
        public final static int ThemeHtcShareActivity_v16 = 2130903197;
        public final static int ThemeTexture = 2130903198;
        public final static int Theme_DeviceDefault = 2130903100;
        public final static int ab_counter_textview_style = 2130903041;
        public final static int ab_primary_textview_pulldown_style = 2130903042;
        public final static int ab_primary_textview_style = 2130903043;
        public final static int ab_secondary_textview_pulldown_style = 2130903044;
        public final static int ab_secondary_textview_style = 2130903045;
        public final static int ab_secondary_textview_transparent_style = 2130903046;
        public final static int ab_secondary_textview_update_style = 2130903047;
        public final static int automotive_b_separator_primary_m = 2130903199;
        public final static int automotive_b_separator_primary_s = 2130903200;
        public final static int automotive_darklist_primary_m = 2130903201;
        public final static int automotive_darklist_primary_s = 2130903202;
        public final static int automotive_darklist_primary_xs = 2130903203;
        public final static int automotive_darklist_secondary_l = 2130903204;
        public final static int automotive_darklist_secondary_m = 2130903205;
        public final static int automotive_darklist_secondary_s = 2130903206;
        public final static int automotive_darklist_secondary_xs = 2130903207;
        public final static int automotive_dialer_primary_l = 2130903208;
        public final static int automotive_dialer_primary_m = 2130903209;
        public final static int automotive_dialer_secondary_m = 2130903210;
        public final static int automotive_input_default_m = 2130903211;
        public final static int automotive_label_primary_m = 2130903212;
        public final static int automotive_label_primary_s = 2130903213;
        public final static int automotive_label_primary_xs = 2130903214;
        public final static int automotive_list_body_primary_m = 2130903215;
        public final static int automotive_random_access_m = 2130903216;
        public final static int automotive_random_access_s = 2130903217;
        public final static int automotive_title_primary_m = 2130903218;
        public final static int automotive_title_primary_s = 2130903219;
        public final static int automotive_title_secondary_m = 2130903220;
        public final static int automotive_unit_l = 2130903221;
        public final static int automotive_unit_m = 2130903222;
        public final static int automotive_unit_s = 2130903223;
        public final static int b_button_primary_l = 2130903224;
        public final static int b_button_primary_m = 2130903225;
        public final static int b_button_primary_s = 2130903226;
        public final static int b_button_primary_xl = 2130903227;
        public final static int b_button_primary_xs = 2130903228;
        public final static int b_separator_primary_l = 2130903229;
        public final static int b_separator_primary_m = 2130903230;
        public final static int b_separator_primary_s = 2130903231;
        public final static int b_separator_primary_xl = 2130903232;
        public final static int b_separator_primary_xs = 2130903233;
        public final static int b_separator_secondary_l = 2130903234;
        public final static int b_separator_secondary_m = 2130903235;
        public final static int b_separator_secondary_s = 2130903236;
        public final static int b_separator_secondary_xl = 2130903237;
        public final static int b_separator_secondary_xs = 2130903238;
        public final static int b_toggle_primary_m = 2130903239;
        public final static int bold_condensed = 2130903240;
        public final static int button_primary_l = 2130903241;
        public final static int button_primary_m = 2130903242;
        public final static int button_primary_s = 2130903243;
        public final static int button_primary_xl = 2130903244;
        public final static int button_primary_xs = 2130903245;
        public final static int condensed = 2130903246;
        public final static int dark_source_label_m = 2130903247;
        public final static int darklist_primary_l = 2130903248;
        public final static int darklist_primary_l_bold = 2130903249;
        public final static int darklist_primary_m = 2130903250;
        public final static int darklist_primary_m_bold = 2130903251;
        public final static int darklist_primary_s = 2130903252;
        public final static int darklist_primary_s_bold = 2130903253;
        public final static int darklist_primary_xl = 2130903254;
        public final static int darklist_primary_xl_bold = 2130903255;
        public final static int darklist_primary_xs = 2130903256;
        public final static int darklist_primary_xs_bold = 2130903257;
        public final static int darklist_primary_xxs = 2130903258;
        public final static int darklist_primary_xxs_bold = 2130903259;
        public final static int darklist_secondary = 2130903260;
        public final static int darklist_secondary_l = 2130903261;
        public final static int darklist_secondary_m = 2130903262;
        public final static int darklist_secondary_s = 2130903263;
        public final static int darklist_secondary_xl = 2130903264;
        public final static int darklist_secondary_xs = 2130903265;
        public final static int darklist_secondary_xxs = 2130903266;
        public final static int dialogAlertTheme = 2130903101;
        public final static int fixed_automotive_b_separator_primary_m = 2130903267;
        public final static int fixed_automotive_b_separator_primary_s = 2130903268;
        public final static int fixed_automotive_darklist_primary_m = 2130903269;
        public final static int fixed_automotive_darklist_primary_s = 2130903270;
        public final static int fixed_automotive_darklist_primary_xs = 2130903271;
        public final static int fixed_automotive_darklist_secondary_l = 2130903272;
        public final static int fixed_automotive_darklist_secondary_m = 2130903273;
        public final static int fixed_automotive_darklist_secondary_s = 2130903274;
        public final static int fixed_automotive_darklist_secondary_xs = 2130903275;
        public final static int fixed_automotive_dialer_primary_l = 2130903276;
        public final static int fixed_automotive_dialer_primary_m = 2130903277;
        public final static int fixed_automotive_dialer_secondary_m = 2130903278;
        public final static int fixed_automotive_input_default_m = 2130903279;
        public final static int fixed_automotive_label_primary_m = 2130903280;
        public final static int fixed_automotive_label_primary_s = 2130903281;
        public final static int fixed_automotive_label_primary_xs = 2130903282;
        public final static int fixed_automotive_list_body_primary_m = 2130903283;
        public final static int fixed_automotive_random_access_m = 2130903284;
        public final static int fixed_automotive_random_access_s = 2130903285;
        public final static int fixed_automotive_title_primary_m = 2130903286;
        public final static int fixed_automotive_title_primary_s = 2130903287;
        public final static int fixed_automotive_title_secondary_m = 2130903288;
        public final static int fixed_automotive_unit_l = 2130903289;
        public final static int fixed_automotive_unit_m = 2130903290;
        public final static int fixed_automotive_unit_s = 2130903291;
        public final static int fixed_b_button_primary_l = 2130903292;
        public final static int fixed_b_button_primary_m = 2130903293;
        public final static int fixed_b_button_primary_s = 2130903294;
        public final static int fixed_b_button_primary_xl = 2130903295;
        public final static int fixed_b_button_primary_xs = 2130903296;
        public final static int fixed_b_separator_primary_l = 2130903297;
        public final static int fixed_b_separator_primary_m = 2130903298;
        public final static int fixed_b_separator_primary_s = 2130903299;
        public final static int fixed_b_separator_primary_xl = 2130903300;
        public final static int fixed_b_separator_primary_xs = 2130903301;
        public final static int fixed_b_separator_secondary_l = 2130903302;
        public final static int fixed_b_separator_secondary_m = 2130903303;
        public final static int fixed_b_separator_secondary_s = 2130903304;
        public final static int fixed_b_separator_secondary_xl = 2130903305;
        public final static int fixed_b_separator_secondary_xs = 2130903306;
        public final static int fixed_b_toggle_primary_m = 2130903307;
        public final static int fixed_button_primary_l = 2130903308;
        public final static int fixed_button_primary_m = 2130903309;
        public final static int fixed_button_primary_s = 2130903310;
        public final static int fixed_button_primary_xl = 2130903311;
        public final static int fixed_button_primary_xs = 2130903312;
        public final static int fixed_dark_source_label_m = 2130903313;
        public final static int fixed_darklist_primary_l = 2130903314;
        public final static int fixed_darklist_primary_l_bold = 2130903315;
        public final static int fixed_darklist_primary_m = 2130903316;
        public final static int fixed_darklist_primary_m_bold = 2130903317;
        public final static int fixed_darklist_primary_s = 2130903318;
        public final static int fixed_darklist_primary_s_bold = 2130903319;
        public final static int fixed_darklist_primary_xl = 2130903320;
        public final static int fixed_darklist_primary_xl_bold = 2130903321;
        public final static int fixed_darklist_primary_xs = 2130903322;
        public final static int fixed_darklist_primary_xs_bold = 2130903323;
        public final static int fixed_darklist_primary_xxs = 2130903324;
        public final static int fixed_darklist_primary_xxs_bold = 2130903325;
        public final static int fixed_darklist_secondary = 2130903326;
        public final static int fixed_darklist_secondary_l = 2130903327;
        public final static int fixed_darklist_secondary_m = 2130903328;
        public final static int fixed_darklist_secondary_s = 2130903329;
        public final static int fixed_darklist_secondary_xl = 2130903330;
        public final static int fixed_darklist_secondary_xs = 2130903331;
        public final static int fixed_darklist_secondary_xxs = 2130903332;
        public final static int fixed_info_primary_l = 2130903333;
        public final static int fixed_info_primary_m = 2130903334;
        public final static int fixed_info_primary_s = 2130903335;
    }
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
