package syvifen.puzzle.piece.library;

public final class R {
    public static final class array {
        public static final int difficulty=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int exit=0x7f020000;
        public static final int forward=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int level=0x7f020003;
        public static final int mc=0x7f020004;
        public static final int more=0x7f020005;
        public static final int next=0x7f020006;
        public static final int p1=0x7f020007;
        public static final int p10=0x7f020008;
        public static final int p11=0x7f020009;
        public static final int p12=0x7f02000a;
        public static final int p13=0x7f02000b;
        public static final int p14=0x7f02000c;
        public static final int p15=0x7f02000d;
        public static final int p2=0x7f02000e;
        public static final int p3=0x7f02000f;
        public static final int p4=0x7f020010;
        public static final int p5=0x7f020011;
        public static final int p6=0x7f020012;
        public static final int p7=0x7f020013;
        public static final int p8=0x7f020014;
        public static final int p9=0x7f020015;
        public static final int prev=0x7f020016;
        public static final int setting=0x7f020017;
    }
    public static final class id {
        public static final int Image1=0x7f080004;
        public static final int banner_adview=0x7f080003;
        public static final int bcolor=0x7f080009;
        public static final int buy_full=0x7f08000a;
        public static final int col_num=0x7f080006;
        public static final int exit=0x7f08000c;
        public static final int more_app=0x7f08000b;
        public static final int next=0x7f080002;
        public static final int num_row=0x7f080005;
        public static final int prev=0x7f080001;
        public static final int puzzle=0x7f080000;
        public static final int setting=0x7f080008;
        public static final int settingssave=0x7f080007;
    }
    public static final class layout {
        public static final int puzzle_layout_m480=0x7f030000;
        public static final int puzzle_layout_m800=0x7f030001;
        public static final int show_tip=0x7f030002;
        public static final int showsettings=0x7f030003;
    }
    public static final class menu {
        public static final int menu=0x7f070000;
    }
    public static final class raw {
        public static final int back=0x7f040000;
        public static final int dollar=0x7f040001;
        public static final int excellent=0x7f040002;
        public static final int forward=0x7f040003;
        public static final int good_job=0x7f040004;
        public static final int great=0x7f040005;
        public static final int perfect=0x7f040006;
        public static final int pok=0x7f040007;
        public static final int puzzle=0x7f040008;
        public static final int super1=0x7f040009;
        public static final int well_done=0x7f04000a;
        public static final int win=0x7f04000b;
    }
    public static final class string {
        public static final int app_name=0x7f06000d;
        public static final int bcolor_label=0x7f060001;
        public static final int buy_label=0x7f060002;
        public static final int chetyre_chetyre=0x7f060008;
        public static final int difficulty_title=0x7f060005;
        public static final int dva_dva=0x7f060006;
        public static final int exit_label=0x7f060004;
        public static final int more_label=0x7f060003;
        public static final int pick_a_color=0x7f06000b;
        public static final int puzzle_layout_text_text=0x7f06000c;
        public static final int pyat_pyat=0x7f060009;
        public static final int setting_label=0x7f060000;
        public static final int shest_shest=0x7f06000a;
        public static final int tri_tri=0x7f060007;
    }
}
