/*
 * Collects layout resource ids from R.layout in this package as int fields under the same names.
 * Two of them are blank finals filled by the static block at the end when the class initializes.
 * All the others copy their R.layout value in the declaration and need no further setup.
 */
package app.res;

/**
 * Layout resource ids.
 */
@SuppressWarnings("ALL")
public final class LayoutIds {

    /**
     * A blank final assigned in the static block. It is never a constant variable, so callers load
     * it from LayoutIds at run time and cannot use it as a switch case label.
     */
    public static final int gif_gallery_view;
    public static final int recycler_item;

    // Action bar layouts
    public static final int abc_action_bar_title_item = R.layout.abc_action_bar_title_item;
    /**
     * Initialized inline. It is a compile-time constant only when the matching R.layout field is
     * one, in which case its number is copied into each caller's class file.
     */
    public static final int abc_action_bar_up_container = R.layout.abc_action_bar_up_container;
    public static final int abc_action_menu_item_layout = R.layout.abc_action_menu_item_layout;
    public static final int abc_action_menu_layout = R.layout.abc_action_menu_layout;
    public static final int abc_action_mode_bar = R.layout.abc_action_mode_bar;
    public static final int abc_action_mode_close_item_material = R.layout.abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view = R.layout.abc_activity_chooser_view;
    public static final int abc_activity_chooser_view_list_item = R.layout.abc_activity_chooser_view_list_item;
    public static final int abc_alert_dialog_button_bar_material = R.layout.abc_alert_dialog_button_bar_material;
    public static final int abc_alert_dialog_material = R.layout.abc_alert_dialog_material;
    public static final int abc_alert_dialog_title_material = R.layout.abc_alert_dialog_title_material;
    public static final int abc_cascading_menu_item_layout = R.layout.abc_cascading_menu_item_layout;
    public static final int abc_dialog_title_material = R.layout.abc_dialog_title_material;
    public static final int abc_expanded_menu_layout = R.layout.abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox = R.layout.abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon = R.layout.abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout = R.layout.abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio = R.layout.abc_list_menu_item_radio;
    public static final int abc_popup_menu_header_item_layout = R.layout.abc_popup_menu_header_item_layout;
    public static final int abc_popup_menu_item_layout = R.layout.abc_popup_menu_item_layout;
    public static final int abc_screen_content_include = R.layout.abc_screen_content_include;
    public static final int abc_screen_simple = R.layout.abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode = R.layout.abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar = R.layout.abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line = R.layout.abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view = R.layout.abc_search_view;
    public static final int abc_select_dialog_material = R.layout.abc_select_dialog_material;
    public static final int abc_tooltip = R.layout.abc_tooltip;
    /**
     * Assigned inline, unlike recycler_item above. The two therefore differ in whether callers can
     * inline them, even though they belong to the same file.
     */
    public static final int recycler_item_sticker = R.layout.recycler_item_sticker;
    public static final int select_dialog_multichoice_material = R.layout.select_dialog_multichoice_material;
    public static final int select_dialog_singlechoice_material = R.layout.select_dialog_singlechoice_material;
    public static final int select_dialog_item_material = R.layout.select_dialog_item_material;



    // Notification layouts.
    public  static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
    /**
     * Each notification layout is its own id. The class groups them only by position, with no
     * shared lookup.
     */
    public static final int notification_template_part_time = R.layout.notification_template_part_time;
    public static final int notification_template_icon_group = R.layout.notification_template_icon_group;
    public static final int notification_action = R.layout.notification_action;
    public static final int notification_action_tombstone = R.layout.notification_action_tombstone;
    public static final int notification_template_custom_big = R.layout.notification_template_custom_big;


    /**
     * Declared after the notification run but unrelated to it. This field and error_layout are
     * ordinary inline copies from R.layout.
     */
    public static final int support_simple_spinner_dropdown_item = R.layout.support_simple_spinner_dropdown_item;
    public static final int error_layout = R.layout.error_layout;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // Both assignments must remain, exactly once each, for the blank finals above to compile.
        // They run after every inline initializer in the class.
        gif_gallery_view = R.layout.gif_gallery_view;
        recycler_item = R.layout.recycler_item;
    }
}
