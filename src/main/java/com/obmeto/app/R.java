package com.obmeto.app;

public final class R {
    private R() { }

    public static final class xml {
        public static int data_extraction_rules = 0x7f0c0001;

        private xml() { }
    }

    public static final class drawable {
        public static int ic_obmeto = 0x7f040015;

        private drawable() { }
    }
}
