package edu.mit.mobile.android.imagecache;

public final class R {
    public static final class id {
        public static int ic__uri=0x7f050015;
        public static int ic__load_id=0x7f050016;
        public static int progress=0x7f05007a;
    }
    public static final class layout {
        public static int list_loading=0x7f030031;
    }
}
