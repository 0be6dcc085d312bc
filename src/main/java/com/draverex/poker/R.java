package com.draverex.poker;

public final class R {
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int com_crashlytics_android_build_id=0x7f060001;
        public static final int common_google_play_services_unknown_issue=0x7f060002;
        public static final int default_web_client_id=0x7f060003;
        public static final int fatal_error_msg=0x7f060004;
        public static final int firebase_database_url=0x7f060005;
        public static final int gcm_defaultSenderId=0x7f060006;
        public static final int google_api_key=0x7f060007;
        public static final int google_app_id=0x7f060008;
        public static final int google_crash_reporting_api_key=0x7f060009;
        public static final int google_storage_bucket=0x7f06000a;
        public static final int ministro_needed_msg=0x7f06000b;
        public static final int ministro_not_found_msg=0x7f06000c;
    }
    public static final class layout {
        public static final int splash=0x7f030000;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f050000;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int logo=0x7f020001;
    }
    public static final class attr {
    }
    public static final class array {
        public static final int bundled_in_assets=0x7f040000;
        public static final int bundled_in_lib=0x7f040001;
        public static final int bundled_libs=0x7f040002;
        public static final int qt_libs=0x7f040003;
        public static final int qt_sources=0x7f040004;
    }
}
