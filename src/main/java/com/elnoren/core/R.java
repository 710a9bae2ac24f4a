package com.elnoren.core;

public final class R {
    public static final class anim {
        public static final int alpha_in = 2130968578;
        public static final int alpha_out = 2130968579;
        public static final int hold = 2130968593;
        public static final int scale_in_left = 2130968607;
        public static final int scale_out_left = 2130968608;
        public static final int slide_in_bottom = 2130968623;
        public static final int slide_in_left = 2130968625;
        public static final int slide_in_right = 2130968626;
        public static final int slide_in_top = 2130968627;
        public static final int slide_out_bottom = 2130968628;
        public static final int slide_out_left = 2130968630;
        public static final int slide_out_right = 2130968631;
        public static final int slide_out_top = 2130968632;

        public anim() {
        }
    }

    public static final class attr {
        public static final int animAngle = 2130771978;
        public static final int animZ = 2130771977;
        public static final int animationDuration = 2130771975;
        public static final int cellHSpan = 2130771993;
        public static final int cellVSpan = 2130771994;
        public static final int cellX = 2130771991;
        public static final int cellY = 2130771992;
        public static final int columnWidth = 2130771968;
        public static final int dynamic = 2130771972;
        public static final int fadeColor = 2130771988;
        public static final int frame = 2130771985;
        public static final int heightPercentToParent = 2130771987;
        public static final int horizontalSpacing = 2130771969;
        public static final int icon = 2130771981;
        public static final int itemId = 2130771980;
        public static final int label = 2130771982;
        public static final int landscapeCellHSpan = 2130772001;
        public static final int landscapeCellVSpan = 2130772002;
        public static final int landscapeCellX = 2130771999;
        public static final int landscapeCellY = 2130772000;
        public static final int longAxisCells = 2130771990;
        public static final int numColumns = 2130771971;
        public static final int originZ = 2130771974;
        public static final int portraitCellHSpan = 2130771997;
        public static final int portraitCellVSpan = 2130771998;
        public static final int portraitCellX = 2130771995;
        public static final int portraitCellY = 2130771996;
        public static final int selected = 2130771983;
        public static final int shortAxisCells = 2130771989;
        public static final int tabLayout = 2130771984;
        public static final int translateAnimationInterpolator = 2130771970;
        public static final int verticalSpacing = 2130771979;
        public static final int widthPercentToParent = 2130771986;
        public static final int zOrderOnTop = 2130771973;
        public static final int zdeep = 2130771976;

        public attr() {
        }
    }

    public static final class drawable {
        public static final int loading_bg = 2130838146;

        public drawable() {
        }
    }

    public static final class id {
        public static final int glView = 2131363264;
        public static final int llWait = 2131362612;
        public static final int pbLoading = 2131361942;
        public static final int pbWait = 2131361976;
        public static final int tab_button_icon = 2131363262;
        public static final int tab_button_label = 2131363263;
        public static final int tvLoading = 2131362160;

        public id() {
        }
    }

    public static final class layout {
        public static final int loading_failed_match_parent = 2130903351;
        public static final int tab_button = 2130903542;
        public static final int tab_host_activity = 2130903544;
        public static final int wait_circle_bar = 2130903582;
        public static final int wait_circle_bar_with_text = 2130903583;
        public static final int wait_circle_bar_with_text_match_parent = 2130903584;
        public static final int wait_circle_bar_with_text_match_parent_white = 2130903585;

        public layout() {
        }
    }

    public static final class string {
        public static final int loading_data_please_wait = 2131165184;

        public string() {
        }
    }

    public static final class style {
        public static final int text_black = 2131230725;
        public static final int text_black_11 = 2131230726;
        public static final int text_black_12 = 2131230727;
        public static final int text_black_13 = 2131230728;
        public static final int text_black_14 = 2131230729;
        public static final int text_black_15 = 2131230730;
        public static final int text_white = 2131230720;
        public static final int text_white_10 = 2131230721;
        public static final int text_white_14 = 2131230722;
        public static final int text_white_16 = 2131230723;
        public static final int text_white_18 = 2131230724;
        public static final int text_wood = 2131230734;
        public static final int text_wood_16 = 2131230731;
        public static final int text_wood_dark = 2131230735;
        public static final int text_wood_dark_13 = 2131230732;
        public static final int text_wood_dark_15 = 2131230733;
        public static final int text_wood_dark_16 = 2131230736;

        public style() {
        }
    }

    public static final class styleable {
        public static final int[] AbsAdapterView = { android.R.attr.minWidth, android.R.attr.minHeight, R.attr.columnWidth, R.attr.horizontalSpacing, R.attr.translateAnimationInterpolator, R.attr.numColumns };
        public static final int AbsAdapterView_android_minHeight = 1;
        public static final int AbsAdapterView_android_minWidth = 0;
        public static final int AbsAdapterView_columnWidth = 2;
        public static final int AbsAdapterView_horizontalSpacing = 3;
        public static final int AbsAdapterView_numColumns = 5;
        public static final int AbsAdapterView_translateAnimationInterpolator = 4;
        public static final int[] CellLayout;
        public static final int[] CellLayout_Layout;
        public static final int CellLayout_Layout_cellHSpan = 2;
        public static final int CellLayout_Layout_cellVSpan = 3;
        public static final int CellLayout_Layout_cellX = 0;
        public static final int CellLayout_Layout_cellY = 1;
        public static final int CellLayout_Layout_landscapeCellHSpan = 10;
        public static final int CellLayout_Layout_landscapeCellVSpan = 11;
        public static final int CellLayout_Layout_landscapeCellX = 8;
        public static final int CellLayout_Layout_landscapeCellY = 9;
        public static final int CellLayout_Layout_portraitCellHSpan = 6;
        public static final int CellLayout_Layout_portraitCellVSpan = 7;
        public static final int CellLayout_Layout_portraitCellX = 4;
        public static final int CellLayout_Layout_portraitCellY = 5;
        public static final int CellLayout_longAxisCells = 1;
        public static final int CellLayout_shortAxisCells = 0;
        public static final int[] ExtAttribute = { R.attr.fadeColor };
        public static final int ExtAttribute_fadeColor = 0;
        public static final int[] GLViewSwitcher = { R.attr.dynamic, R.attr.zOrderOnTop, R.attr.originZ, R.attr.animationDuration, R.attr.zdeep };
        public static final int GLViewSwitcher_animationDuration = 3;
        public static final int GLViewSwitcher_dynamic = 0;
        public static final int GLViewSwitcher_originZ = 2;
        public static final int GLViewSwitcher_zOrderOnTop = 1;
        public static final int GLViewSwitcher_zdeep = 4;
        public static final int[] GridView = { R.attr.verticalSpacing };
        public static final int GridView_verticalSpacing = 0;
        public static final int[] MaskView = { R.attr.frame, R.attr.widthPercentToParent, R.attr.heightPercentToParent };
        public static final int MaskView_frame = 0;
        public static final int MaskView_heightPercentToParent = 2;
        public static final int MaskView_widthPercentToParent = 1;
        public static final int[] SliderViewSwitcher = { R.attr.animZ, R.attr.animAngle };
        public static final int SliderViewSwitcher_animAngle = 1;
        public static final int SliderViewSwitcher_animZ = 0;
        public static final int[] TabButton = { R.attr.itemId, R.attr.icon, R.attr.label, R.attr.selected, R.attr.tabLayout, 2130772035, 2130772036 };
        public static final int TabButton_icon = 1;
        public static final int TabButton_itemId = 0;
        public static final int TabButton_label = 2;
        public static final int TabButton_selected = 3;
        public static final int TabButton_tabLayout = 4;

        static {
            int[] cellLayoutAttrs = new int[12];
            cellLayoutAttrs[0] = R.attr.cellX;
            cellLayoutAttrs[1] = R.attr.cellY;
            cellLayoutAttrs[2] = R.attr.cellHSpan;
            cellLayoutAttrs[3] = R.attr.cellVSpan;
            cellLayoutAttrs[4] = R.attr.portraitCellX;
            cellLayoutAttrs[5] = R.attr.portraitCellY;
            cellLayoutAttrs[6] = R.attr.portraitCellHSpan;
            cellLayoutAttrs[7] = R.attr.portraitCellVSpan;
            cellLayoutAttrs[8] = R.attr.landscapeCellX;
            cellLayoutAttrs[9] = R.attr.landscapeCellY;
            cellLayoutAttrs[10] = R.attr.landscapeCellHSpan;
            cellLayoutAttrs[11] = R.attr.landscapeCellVSpan;
            CellLayout_Layout = cellLayoutAttrs;
            CellLayout = new int[] { R.attr.shortAxisCells, R.attr.longAxisCells };
        }

        public styleable() {
        }
    }
}
