package android.support.transition;

public final class R {

    /**
     * Resource ID constants for views and view tags used by the support library's notification,
     * transition and key-event code.
     */
    public static final class id {
        /**
         * Each value is a generated ID and must match the one assigned in the app's resource
         * table. Editing a number by hand makes lookups find a different view or no view.
         */
        public static final int action_container = 2131689846;
        public static final int action_divider = 2131689853;
        public static final int action_image = 2131689847;
        public static final int action_text = 2131689848;
        public static final int actions = 2131689862;
        public static final int async = 2131689582;
        public static final int blocking = 2131689583;
        public static final int chronometer = 2131689858;
        public static final int forever = 2131689584;
        public static final int ghost_view = 2131689496;
        public static final int icon = 2131689624;
        public static final int icon_group = 2131689863;
        public static final int info = 2131689859;
        public static final int italic = 2131689585;
        public static final int line1 = 2131689499;
        public static final int line3 = 2131689500;
        public static final int normal = 2131689540;
        public static final int notification_background = 2131689860;
        public static final int notification_main_column = 2131689855;
        public static final int notification_main_column_container = 2131689854;
        public static final int parent_matrix = 2131689503;
        public static final int right_icon = 2131689861;
        public static final int right_side = 2131689856;
        public static final int save_image_matrix = 2131689506;
        public static final int save_scale_type = 2131689508;
        /**
         * Names starting with tag_ or save_ are used as keys for View.setTag(int, Object), so each
         * must be a valid resource ID and unique among those keys.
         */
        public static final int tag_transition_group = 2131689512;
        public static final int tag_unhandled_key_event_manager = 2131689513;
        public static final int tag_unhandled_key_listeners = 2131689514;
        public static final int text = 2131689515;
        public static final int text2 = 2131689516;
        public static final int time = 2131689857;
        public static final int title = 2131689520;
        public static final int transition_position = 2131689523;
        public static final int transition_scene_layoutid_cache = 2131689524;
        public static final int transition_transform = 2131689525;
        public static final int save_non_transition_alpha = 2131689507;
        public static final int transition_current_scene = 2131689521;
        public static final int transition_layout_save = 2131689522;
    }
}
