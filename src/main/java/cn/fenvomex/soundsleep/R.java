package cn.fenvomex.soundsleep;

public final class R {
    public static final class anim {
        public static final int musiclistin=0x7f040000;
        public static final int musiclistout=0x7f040001;
        public static final int push_down_in=0x7f040002;
        public static final int push_down_out=0x7f040003;
        public static final int push_left_in=0x7f040004;
        public static final int push_left_out=0x7f040005;
        public static final int push_leftdown_in=0x7f040006;
        public static final int push_leftdown_out=0x7f040007;
        public static final int push_leftup_in=0x7f040008;
        public static final int push_leftup_out=0x7f040009;
        public static final int push_right_in=0x7f04000a;
        public static final int push_right_out=0x7f04000b;
        public static final int push_rightdown_in=0x7f04000c;
        public static final int push_rightdown_out=0x7f04000d;
        public static final int push_rightup_in=0x7f04000e;
        public static final int push_rightup_out=0x7f04000f;
        public static final int push_up_in=0x7f040010;
        public static final int push_up_out=0x7f040011;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int alpha=0x7f020000;
        public static final int check_list_false=0x7f020001;
        public static final int check_list_true=0x7f020002;
        public static final int e_c_b_false_off=0x7f020003;
        public static final int e_c_b_false_on=0x7f020004;
        public static final int e_c_b_true_off=0x7f020005;
        public static final int e_c_b_true_on=0x7f020006;
        public static final int framebackground=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int left=0x7f020009;
        public static final int mixer=0x7f02000a;
        public static final int mode_check_false=0x7f02000b;
        public static final int mode_check_true=0x7f02000c;
        public static final int mode_state_bar=0x7f02000d;
        public static final int picture1=0x7f02000e;
        public static final int picture2=0x7f02000f;
        public static final int picture3=0x7f020010;
        public static final int picture4=0x7f020011;
        public static final int picture5=0x7f020012;
        public static final int picture6=0x7f020013;
        public static final int picture7=0x7f020014;
        public static final int picture8=0x7f020015;
        public static final int play_=0x7f020016;
        public static final int right=0x7f020017;
        public static final int s_s_b_false=0x7f020018;
        public static final int s_s_b_true=0x7f020019;
        public static final int s_s_e_b_f=0x7f02001a;
        public static final int spinnerbackground=0x7f02001b;
        public static final int stop_=0x7f02001c;
        public static final int thumb_bt_3=0x7f02001d;
        public static final int thumb_bt_pressed_3=0x7f02001e;
        public static final int time_check_false=0x7f02001f;
        public static final int time_check_true=0x7f020020;
        public static final int time_icon=0x7f020021;
        public static final int timeicon=0x7f020022;
    }
    public static final class id {
        public static final int ViewFlipper=0x7f080001;
        public static final int buttom=0x7f080007;
        public static final int currentVolume=0x7f080009;
        public static final int group_bg_sound=0x7f080012;
        public static final int mixer=0x7f080002;
        public static final int modeChecBox=0x7f08000b;
        public static final int modetext=0x7f08000f;
        public static final int musicProgress=0x7f080006;
        public static final int musiclist=0x7f080011;
        public static final int musiclistview=0x7f080010;
        public static final int musicnametext=0x7f08000c;
        public static final int myad=0x7f080008;
        public static final int nextframe=0x7f080005;
        public static final int openmusiclist=0x7f08000d;
        public static final int playbutton=0x7f080004;
        public static final int prvframe=0x7f080003;
        public static final int rbtn_music1=0x7f080013;
        public static final int rbtn_music2=0x7f080014;
        public static final int rbtn_music3=0x7f080015;
        public static final int rbtn_music4=0x7f080016;
        public static final int rbtn_music5=0x7f080017;
        public static final int rbtn_music6=0x7f080018;
        public static final int rbtn_music7=0x7f080019;
        public static final int rbtn_music8=0x7f08001a;
        public static final int timeChecBox=0x7f08000a;
        public static final int timePicker=0x7f080000;
        public static final int timetext=0x7f08000e;
    }
    public static final class layout {
        public static final int alarmclocktime=0x7f030000;
        public static final int main=0x7f030001;
        public static final int musiclist=0x7f030002;
    }
    public static final class raw {
        public static final int alpha=0x7f060000;
        public static final int music1=0x7f060001;
        public static final int music2=0x7f060002;
        public static final int music3=0x7f060003;
        public static final int music4=0x7f060004;
        public static final int music5=0x7f060005;
        public static final int music6=0x7f060006;
        public static final int music7=0x7f060007;
        public static final int music8=0x7f060008;
    }
    public static final class string {
        public static final int app_name=0x7f070001;
        public static final int autoclose=0x7f070000;
        public static final int currentVolumeString=0x7f07000b;
        public static final int music_title_1=0x7f070003;
        public static final int music_title_2=0x7f070004;
        public static final int music_title_3=0x7f070005;
        public static final int music_title_4=0x7f070006;
        public static final int music_title_5=0x7f070007;
        public static final int music_title_6=0x7f070008;
        public static final int music_title_7=0x7f070009;
        public static final int music_title_8=0x7f07000a;
        public static final int off=0x7f070002;
        public static final int pic_1=0x7f07000d;
        public static final int pic_2=0x7f07000e;
        public static final int pic_3=0x7f07000f;
        public static final int pic_4=0x7f070010;
        public static final int pic_5=0x7f070011;
        public static final int pic_6=0x7f070012;
        public static final int pic_7=0x7f070013;
        public static final int pic_8=0x7f070014;
        public static final int symbol=0x7f07000c;
    }
    public static final class xml {
        public static final int e_button_off=0x7f050000;
        public static final int e_button_on=0x7f050001;
        public static final int mode_check_list=0x7f050002;
        public static final int music_check_list=0x7f050003;
        public static final int nextbutton=0x7f050004;
        public static final int playcheckbox=0x7f050005;
        public static final int prevbutton=0x7f050006;
        public static final int seekbar_style_3=0x7f050007;
        public static final int thum_3=0x7f050008;
        public static final int time_check_list=0x7f050009;
    }
}
