package tabaco.espana;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int a=0x7f020000;
        public static final int as=0x7f020001;
        public static final int bgif=0x7f020002;
        public static final int c=0x7f020003;
        public static final int ci=0x7f020004;
        public static final int d=0x7f020005;
        public static final int g1=0x7f020006;
        public static final int g2=0x7f020007;
        public static final int humo2=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int li=0x7f02000a;
        public static final int ma=0x7f02000b;
        public static final int pi=0x7f02000c;
        public static final int pu=0x7f02000d;
        public static final int t_z=0x7f02000e;
    }
    public static final class id {
        public static final int action_settings=0x7f080012;
        public static final int bloq=0x7f080011;
        public static final int d=0x7f08000d;
        public static final int horizontalScrollView1=0x7f080010;
        public static final int imageButton1=0x7f08000c;
        public static final int imageButton2=0x7f080002;
        public static final int imageButton3=0x7f080003;
        public static final int imageButton4=0x7f080001;
        public static final int imageButton5=0x7f080004;
        public static final int imageButton6=0x7f080000;
        public static final int imageButton7=0x7f080005;
        public static final int imageButton8=0x7f08000f;
        public static final int s=0x7f08000e;
        public static final int textView1=0x7f080008;
        public static final int textView2=0x7f08000b;
        public static final int textView3=0x7f08000a;
        public static final int textView4=0x7f080006;
        public static final int textView5=0x7f080007;
        public static final int textView6=0x7f080009;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int suge=0x7f030001;
        public static final int tabacos=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
