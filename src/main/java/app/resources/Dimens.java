/*
 * Holds a fixed table of named int constants and nothing else: there are no methods and no state
 * that changes, so no order of calls has to be kept. Each field is a static final int set from a
 * literal, so it is a compile-time constant, and code that reads one gets the value copied in when
 * it is compiled rather than looked up in this class at run time. Values rise strictly with the
 * alphabetical order of the names, in runs of consecutive numbers separated by gaps, so no two
 * fields share a value.
 */
package app.resources;

/**
 * @brief This class provides a reference to the app's dimen resources
 */
public final class Dimens {
    /**
     * The first run goes from this field, 2131165844, to abc_text_size_title_material_toolbar,
     * 2131165921: 78 names on 78 consecutive values, so each field in it is the one before it plus
     * one.
     */
    public static final int abc_action_bar_content_inset_material = 2131165844;
    public static final int abc_action_bar_content_inset_with_nav = 2131165845;
    public static final int abc_action_bar_default_height_material = 2131165846;
    public static final int abc_action_bar_default_padding_end_material = 2131165847;
    public static final int abc_action_bar_default_padding_start_material = 2131165848;
    public static final int abc_action_bar_elevation_material = 2131165849;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165850;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165851;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165852;
    public static final int abc_action_bar_stacked_max_height = 2131165853;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165854;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165855;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165856;
    public static final int abc_action_button_min_height_material = 2131165857;
    public static final int abc_action_button_min_width_material = 2131165858;
    public static final int abc_action_button_min_width_overflow_material = 2131165859;
    /**
     * Because every value in this class is distinct, any of these fields can be case labels in one
     * switch without a duplicate-label compile error; for example, this field (2131165860) and
     * abc_alert_dialog_button_dimen (2131165861) differ by one.
     */
    public static final int abc_alert_dialog_button_bar_height = 2131165860;
    public static final int abc_alert_dialog_button_dimen = 2131165861;
    public static final int abc_button_inset_horizontal_material = 2131165862;
    public static final int abc_button_inset_vertical_material = 2131165863;
    public static final int abc_button_padding_horizontal_material = 2131165864;
    public static final int abc_button_padding_vertical_material = 2131165865;
    public static final int abc_cascading_menus_min_smallest_width = 2131165866;
    public static final int abc_config_prefDialogWidth = 2131165867;
    public static final int abc_control_corner_material = 2131165868;
    public static final int abc_control_inset_material = 2131165869;
    public static final int abc_control_padding_material = 2131165870;
    public static final int abc_dialog_corner_radius_material = 2131165871;
    public static final int abc_dialog_fixed_height_major = 2131165872;
    public static final int abc_dialog_fixed_height_minor = 2131165873;
    public static final int abc_dialog_fixed_width_major = 2131165874;
    public static final int abc_dialog_fixed_width_minor = 2131165875;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165876;
    public static final int abc_dialog_list_padding_top_no_title = 2131165877;
    public static final int abc_dialog_min_width_major = 2131165878;
    public static final int abc_dialog_min_width_minor = 2131165879;
    public static final int abc_dialog_padding_material = 2131165880;
    public static final int abc_dialog_padding_top_material = 2131165881;
    public static final int abc_dialog_title_divider_material = 2131165882;
    /**
     * Adjacent names such as this _dark field and the _light one after it hold adjacent values,
     * 2131165883 and 2131165884, so no free value lies between them; adding a name that sorts
     * between them while keeping the ascending order would mean renumbering every later field in
     * the run.
     */
    public static final int abc_disabled_alpha_material_dark = 2131165883;
    public static final int abc_disabled_alpha_material_light = 2131165884;
    public static final int abc_dropdownitem_icon_width = 2131165885;
    public static final int abc_dropdownitem_text_padding_left = 2131165886;
    public static final int abc_dropdownitem_text_padding_right = 2131165887;
    public static final int abc_edit_text_inset_bottom_material = 2131165888;
    public static final int abc_edit_text_inset_horizontal_material = 2131165889;
    public static final int abc_edit_text_inset_top_material = 2131165890;
    public static final int abc_floating_window_z = 2131165891;
    public static final int abc_list_item_height_large_material = 2131165892;
    public static final int abc_list_item_height_material = 2131165893;
    public static final int abc_list_item_height_small_material = 2131165894;
    public static final int abc_list_item_padding_horizontal_material = 2131165895;
    public static final int abc_panel_menu_list_width = 2131165896;
    public static final int abc_progress_bar_height_material = 2131165897;
    public static final int abc_search_view_preferred_height = 2131165898;
    public static final int abc_search_view_preferred_width = 2131165899;
    public static final int abc_seekbar_track_background_height_material = 2131165900;
    public static final int abc_seekbar_track_progress_height_material = 2131165901;
    public static final int abc_select_dialog_padding_start_material = 2131165902;
    public static final int abc_switch_padding = 2131165903;
    /**
     * Changing a value here, or renumbering the run from this field's 2131165904 onwards, does not
     * reach classes already compiled against it: javac inlines constant variables, so every class
     * that reads them must be recompiled to see the new numbers.
     */
    public static final int abc_text_size_body_1_material = 2131165904;
    public static final int abc_text_size_body_2_material = 2131165905;
    public static final int abc_text_size_button_material = 2131165906;
    public static final int abc_text_size_caption_material = 2131165907;
    public static final int abc_text_size_display_1_material = 2131165908;
    public static final int abc_text_size_display_2_material = 2131165909;
    public static final int abc_text_size_display_3_material = 2131165910;
    public static final int abc_text_size_display_4_material = 2131165911;
    public static final int abc_text_size_headline_material = 2131165912;
    public static final int abc_text_size_large_material = 2131165913;
    public static final int abc_text_size_medium_material = 2131165914;
    public static final int abc_text_size_menu_header_material = 2131165915;
    public static final int abc_text_size_menu_material = 2131165916;
    public static final int abc_text_size_small_material = 2131165917;
    public static final int abc_text_size_subhead_material = 2131165918;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165919;
    public static final int abc_text_size_title_material = 2131165920;
    public static final int abc_text_size_title_material_toolbar = 2131165921;
    /**
     * The compat_ run starts after a gap: no field in this class holds any of the 36 values from
     * 2131165922 to 2131165957, and the run then climbs by one up to 2131165964.
     */
    public static final int compat_button_inset_horizontal_material = 2131165958;
    public static final int compat_button_inset_vertical_material = 2131165959;
    public static final int compat_button_padding_horizontal_material = 2131165960;
    public static final int compat_button_padding_vertical_material = 2131165961;
    public static final int compat_control_corner_material = 2131165962;
    public static final int compat_notification_large_icon_max_height = 2131165963;
    public static final int compat_notification_large_icon_max_width = 2131165964;
    /**
     * Another gap, from 2131165964 to 2131166009, comes before these two; names without a prefix
     * follow the same alphabetical ordering as the prefixed ones, so disabled_ sorts after compat_
     * and takes the larger value.
     */
    public static final int disabled_alpha_material_dark = 2131166009;
    public static final int disabled_alpha_material_light = 2131166010;
    /**
     * The highlight_ values, 2131166016 to 2131166018, come after five unused numbers that follow
     * disabled_alpha_material_light, and hint_ then continues without a break up to 2131166022.
     */
    public static final int highlight_alpha_material_colored = 2131166016;
    public static final int highlight_alpha_material_dark = 2131166017;
    public static final int highlight_alpha_material_light = 2131166018;
    public static final int hint_alpha_material_dark = 2131166019;
    public static final int hint_alpha_material_light = 2131166020;
    public static final int hint_pressed_alpha_material_dark = 2131166021;
    public static final int hint_pressed_alpha_material_light = 2131166022;
    /**
     * The notification_ run climbs by one from 2131166094 to 2131166108, fifteen fields with no
     * gap, so putting a new name in the middle while keeping the order would force every later
     * field in the run to shift.
     */
    public static final int notification_action_icon_size = 2131166094;
    public static final int notification_action_text_size = 2131166095;
    public static final int notification_big_circle_margin = 2131166096;
    public static final int notification_content_margin_start = 2131166097;
    public static final int notification_large_icon_height = 2131166098;
    public static final int notification_large_icon_width = 2131166099;
    public static final int notification_main_column_padding_top = 2131166100;
    public static final int notification_media_narrow_margin = 2131166101;
    public static final int notification_right_icon_size = 2131166102;
    public static final int notification_right_side_padding_top = 2131166103;
    public static final int notification_small_icon_background_padding = 2131166104;
    public static final int notification_small_icon_size_as_large = 2131166105;
    public static final int notification_subtext_size = 2131166106;
    public static final int notification_top_pad = 2131166107;
    public static final int notification_top_pad_large_text = 2131166108;
    /**
     * Reading any field here, including this last tooltip_ run from 2131166179 to 2131166186, is a
     * reference to a constant variable, so it does not start initialization of this class. The
     * largest value, 2131166186, is below Integer.MAX_VALUE (2147483647), so every value fits in a
     * positive int.
     */
    public static final int tooltip_corner_radius = 2131166179;
    public static final int tooltip_horizontal_padding = 2131166180;
    public static final int tooltip_margin = 2131166181;
    public static final int tooltip_precise_anchor_extra_offset = 2131166182;
    public static final int tooltip_precise_anchor_threshold = 2131166183;
    public static final int tooltip_vertical_padding = 2131166184;
    public static final int tooltip_y_offset_non_touch = 2131166185;
    public static final int tooltip_y_offset_touch = 2131166186;
}
