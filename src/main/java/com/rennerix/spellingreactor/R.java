package com.rennerix.spellingreactor;

public final class R {
    public static final class attr {
        public static final int angle=0x7f010000;
    }
    public static final class drawable {
        public static final int arrow=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int but_yellow=0x7f020002;
        public static final int button=0x7f020003;
        public static final int connect=0x7f020004;
        public static final int fourpics=0x7f020005;
        public static final int guess=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int right_button=0x7f020008;
        public static final int wrong_button=0x7f020009;
    }
    public static final class id {
        public static final int arrow_down=0x7f07001a;
        public static final int arrow_up=0x7f070019;
        public static final int button1=0x7f070002;
        public static final int button2=0x7f070003;
        public static final int button3=0x7f070004;
        public static final int button4=0x7f07000d;
        public static final int button5=0x7f07000e;
        public static final int button6=0x7f07000f;
        public static final int connect=0x7f070015;
        public static final int cross=0x7f07001d;
        public static final int crossmainlayout=0x7f070012;
        public static final int fourpics=0x7f070017;
        public static final int greyLowerLayout=0x7f07000a;
        public static final int greyUpperLayout=0x7f070005;
        public static final int guess=0x7f070013;
        public static final int lower=0x7f070011;
        public static final int lowerlayout=0x7f070009;
        public static final int lowerscore=0x7f07000b;
        public static final int lowertext=0x7f07000c;
        public static final int mainlayout=0x7f070000;
        public static final int menu_settings=0x7f07001e;
        public static final int middlelayout=0x7f070008;
        public static final int startTwo=0x7f07001c;
        public static final int startmainlayout=0x7f07001b;
        public static final int textView1=0x7f070014;
        public static final int textView2=0x7f070016;
        public static final int textView3=0x7f070018;
        public static final int upper=0x7f070010;
        public static final int upperlayout=0x7f070001;
        public static final int upperscore=0x7f070007;
        public static final int uppertext=0x7f070006;
    }
    public static final class layout {
        public static final int activity_reaction_main=0x7f030000;
        public static final int correctwordgame=0x7f030001;
        public static final int crosspromo=0x7f030002;
        public static final int result=0x7f030003;
        public static final int start=0x7f030004;
    }
    public static final class menu {
        public static final int activity_main=0x7f060000;
    }
    public static final class string {
        public static final int again=0x7f040007;
        public static final int app_name=0x7f040000;
        public static final int fourpics=0x7f040003;
        public static final int guess=0x7f040004;
        public static final int hello_world=0x7f04000a;
        public static final int market_error=0x7f040009;
        public static final int menu_settings=0x7f04000b;
        public static final int other=0x7f040008;
        public static final int play=0x7f040001;
        public static final int quest_spellinggame1=0x7f040002;
        public static final int revenge=0x7f040006;
        public static final int winner=0x7f040005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
    public static final class styleable {
        /** Attributes that can be used with a RotatableImageView.
           @see #RotatableImageView_angle
         */
        public static final int[] RotatableImageView={
            0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link com.rennerix.spellingreactor.R.attr#angle}
          attribute's value can be found in the {@link #RotatableImageView} array.
        */
        public static final int RotatableImageView_angle=0;
    };
}
