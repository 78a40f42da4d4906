package test.demo;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int icon=0x7f0200ad;
    }
    public static final class id {
        public static final int text=0x7f080092;
    }
    public static final class layout {
        public static final int main=0x7f03002b;
    }
    public static final class string {
        public static final int ENDPOINT=0x7f060003;
        public static final int SERVER=0x7f060004;
        public static final int SESSION_LIFETIME=0x7f060005;
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
        public static final int sharedpreferences_name=0x7f060002;
    }
}
