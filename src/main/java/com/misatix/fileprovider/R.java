package com.misatix.fileprovider;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static final int file_paths = 0x7f060000;
    }

    public static final class id {
        private id() {}

        public static final int bottom = 0x7f0b0000;
        public static final int end = 0x7f0b0001;
        public static final int left = 0x7f0b0002;
        public static final int none = 0x7f0b0013;
        public static final int right = 0x7f0b0003;
        public static final int start = 0x7f0b0004;
        public static final int top = 0x7f0b0005;
    }
}
