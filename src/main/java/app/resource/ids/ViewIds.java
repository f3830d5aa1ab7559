/*
 * Fixed integer ids for views, each held as a public static final int in a class with no methods.
 * The names fall into families such as action_, search_, the dialog panels, notification_, cpv_,
 * shades_ and transparency_. Most entries are in alphabetical order with values rising down the
 * list, and the picker-related families are appended at the end.
 */
package app.resource.ids;

/**
 * Because these are static final primitives with literal values, they are compile-time constants:
 * javac copies each value into every class that reads it, so a changed value takes effect only in
 * classes recompiled against this one. Each value differs from every other value in the class, and
 * any new entry needs the same property to avoid ambiguous lookups.
 */
public final class ViewIds {

    /**
     * The action_ run opens the table, and values rise with the list order up to the cpv_ block.
     */
    public static final int action0 = 2131296305;

    public static final int action_bar = 2131296306;

    public static final int action_bar_activity_content = 2131296307;

    public static final int action_bar_container = 2131296308;

    public static final int action_bar_root = 2131296309;

    public static final int action_bar_spinner = 2131296310;

    public static final int action_bar_subtitle = 2131296311;

    public static final int action_bar_title = 2131296312;

    public static final int action_container = 2131296313;

    public static final int action_context_bar = 2131296314;

    public static final int action_divider = 2131296315;

    public static final int action_image = 2131296316;

    public static final int action_menu_divider = 2131296317;

    public static final int action_menu_presenter = 2131296318;

    public static final int action_mode_bar = 2131296319;

    public static final int action_mode_bar_stub = 2131296320;

    public static final int action_mode_close_button = 2131296321;

    public static final int action_text = 2131296322;

    public static final int actions = 2131296325;

    public static final int activity_chooser_view_content = 2131296326;

    public static final int add = 2131296330;

    public static final int alertTitle = 2131296333;

    public static final int async = 2131296339;

    public static final int blocking = 2131296345;

    public static final int buttonPanel = 2131296354;

    public static final int cancel_action = 2131296362;

    public static final int checkbox = 2131296387;

    public static final int chronometer = 2131296395;

    public static final int circle = 2131296396;

    /**
     * contentPanel, customPanel, buttonPanel, parentPanel, topPanel and the textSpacer entries
     * form a dialog-layout family that is spread through the alphabetical order.
     */
    public static final int contentPanel = 2131296408;

    public static final int custom = 2131296435;

    public static final int customPanel = 2131296436;

    public static final int decor_content_parent = 2131296457;

    public static final int default_activity_button = 2131296458;

    public static final int edit_query = 2131296490;

    public static final int end_padder = 2131296493;

    public static final int expand_activities_button = 2131296497;

    public static final int expanded_menu = 2131296498;

    public static final int forever = 2131296510;

    public static final int gridView = 2131296518;

    public static final int home = 2131296548;

    public static final int icon = 2131296552;

    public static final int icon_group = 2131296556;

    public static final int image = 2131296559;

    public static final int info = 2131296569;

    public static final int italic = 2131296580;

    public static final int large = 2131296591;

    public static final int line1 = 2131296618;

    public static final int line3 = 2131296619;

    public static final int listMode = 2131296622;

    public static final int list_item = 2131296623;

    public static final int media_actions = 2131296640;

    public static final int message = 2131296642;

    public static final int multiply = 2131296681;

    public static final int none = 2131296697;

    public static final int normal = 2131296698;

    /**
     * The three notification_ entries that follow hold consecutive values.
     */
    public static final int notification_background = 2131296699;

    public static final int notification_main_column = 2131296700;

    public static final int notification_main_column_container = 2131296701;

    public static final int parentPanel = 2131296710;

    public static final int preset = 2131296720;

    public static final int progress_circular = 2131296753;

    public static final int progress_horizontal = 2131296754;

    public static final int radio = 2131296767;

    public static final int regular = 2131296773;

    public static final int right_icon = 2131296783;

    public static final int right_side = 2131296784;

    public static final int screen = 2131296791;

    public static final int scrollIndicatorDown = 2131296793;

    public static final int scrollIndicatorUp = 2131296794;

    public static final int scrollView = 2131296795;

    /**
     * The ten search_ entries hold ten consecutive values, so inserting one in the middle would
     * collide with a neighbour.
     */
    public static final int search_badge = 2131296798;

    public static final int search_bar = 2131296799;

    public static final int search_button = 2131296800;

    public static final int search_close_btn = 2131296801;

    public static final int search_edit_frame = 2131296802;

    public static final int search_go_btn = 2131296803;

    public static final int search_mag_icon = 2131296804;

    public static final int search_plate = 2131296805;

    public static final int search_src_text = 2131296806;

    public static final int search_voice_btn = 2131296807;

    public static final int select_dialog_listview = 2131296811;

    public static final int shortcut = 2131296825;

    public static final int spacer = 2131296848;

    public static final int split_action_bar = 2131296856;

    public static final int square = 2131296857;

    /**
     * src_atop, src_in and src_over hold consecutive values.
     */
    public static final int src_atop = 2131296858;

    public static final int src_in = 2131296859;

    public static final int src_over = 2131296860;

    public static final int status_bar_latest_event_content = 2131296863;

    public static final int submenuarrow = 2131296865;

    public static final int submit_area = 2131296866;

    public static final int tabMode = 2131296873;

    public static final int text = 2131296887;

    public static final int text2 = 2131296889;

    public static final int textSpacerNoButtons = 2131296891;

    public static final int textSpacerNoTitle = 2131296892;

    public static final int time = 2131296909;

    public static final int title = 2131296910;

    public static final int titleDividerNoCustom = 2131296911;

    public static final int title_template = 2131296913;

    public static final int topPanel = 2131296919;

    public static final int uniform = 2131296934;

    public static final int up = 2131296940;

    public static final int wrap_content = 2131296950;

    /**
     * The cpv_ block breaks the rising order: its eight consecutive values lie between
     * contentPanel's and custom's.
     */
    public static final int cpv_arrow_right = 2131296416;

    public static final int cpv_color_image_view = 2131296417;

    public static final int cpv_color_panel_new = 2131296418;

    public static final int cpv_color_panel_old = 2131296419;

    public static final int cpv_color_panel_view = 2131296420;

    public static final int cpv_color_picker_view = 2131296421;

    public static final int cpv_hex = 2131296422;

    public static final int cpv_preference_preview_color_panel = 2131296423;

    /**
     * shades_divider and shades_layout hold values that fall between select_dialog_listview's and
     * shortcut's.
     */
    public static final int shades_divider = 2131296816;

    public static final int shades_layout = 2131296817;

    /**
     * The four transparency_ entries close the table with consecutive values that lie between
     * topPanel's and uniform's.
     */
    public static final int transparency_layout = 2131296927;

    public static final int transparency_seekbar = 2131296928;

    public static final int transparency_text = 2131296929;

    public static final int transparency_title = 2131296930;
}
