package com.alrara.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int ic_launcher_bg = 0x7f020004;
    }

    public static final class drawable {
        private drawable() {}
        public static int bg_table_ace = 0x7f040000;
        public static int bg_table_amber = 0x7f040001;
        public static int bg_table_backs = 0x7f040002;
        public static int bg_table_cards = 0x7f040003;
        public static int bg_table_chips = 0x7f040004;
        public static int bg_table_copper = 0x7f040005;
        public static int bg_table_felt = 0x7f040006;
        public static int bg_table_herz = 0x7f040007;
        public static int bg_table_jade = 0x7f040008;
        public static int bg_table_karo = 0x7f040009;
        public static int bg_table_kreuz = 0x7f04000a;
        public static int bg_table_midnight = 0x7f04000b;
        public static int bg_table_neon = 0x7f04000c;
        public static int bg_table_onyx = 0x7f04000d;
        public static int bg_table_pik = 0x7f04000e;
        public static int bg_table_royal = 0x7f04000f;
        public static int bg_table_ruby = 0x7f040010;
        public static int bg_table_sapphire = 0x7f040011;
        public static int bg_table_stack = 0x7f040012;
        public static int bg_table_suits = 0x7f040013;
        public static int ic_launcher_fg = 0x7f04001a;
    }

    public static final class font {
        private font() {}
        public static int chakra_petch_bold = 0x7f050000;
        public static int chakra_petch_regular = 0x7f050001;
        public static int chakra_petch_semibold = 0x7f050002;
        public static int russo_one_regular = 0x7f050003;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;
    }

    public static final class raw {
        private raw() {}
        public static int sound_airhorn = 0x7f0a0000;
        public static int sound_bell = 0x7f0a0001;
        public static int sound_chime = 0x7f0a0002;
        public static int sound_chips = 0x7f0a0003;
        public static int sound_drumroll = 0x7f0a0004;
        public static int sound_fanfare = 0x7f0a0005;
        public static int sound_horn = 0x7f0a0006;
        public static int sound_kazoo = 0x7f0a0007;
        public static int sound_quack = 0x7f0a0008;
        public static int sound_whistle = 0x7f0a0009;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0b0001;
    }

    public static final class style {
        private style() {}
        public static int Theme_AlraRa = 0x7f0c000a;
    }
}
