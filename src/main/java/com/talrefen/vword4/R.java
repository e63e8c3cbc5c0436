package com.talrefen.vword4;

public final class R {
    public static final class attr {
        public static final int backgroundColor = 0x7f010000;
        public static final int primaryTextColor = 0x7f010001;
        public static final int keywords = 0x7f010002;
        public static final int spots = 0x7f010003;
        public static final int refreshInterval = 0x7f010004;
    }
    public static final class drawable {
        public static final int a=0x7f020000;
        public static final int create=0x7f020001;
        public static final int document_add=0x7f020002;
        public static final int ic_add=0x7f020003;
        public static final int ic_help=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int ic_next=0x7f020006;
        public static final int ic_ok=0x7f020007;
        public static final int ic_pause=0x7f020008;
        public static final int ic_play=0x7f020009;
        public static final int ic_previous=0x7f02000a;
        public static final int ic_sound=0x7f02000b;
        public static final int ic_substract=0x7f02000c;
        public static final int ic_text_to_speech=0x7f02000d;
        public static final int ok=0x7f02000e;
    }
    public static final class id {
        public static final int adcontainer1112=0x7f070010;
        public static final int bottom_panel=0x7f070009;
        public static final int btnAboutActivate=0x7f070008;
        public static final int btnAdd=0x7f07000b;
        public static final int btnClearNewWords=0x7f070015;
        public static final int btnNext=0x7f070013;
        public static final int btnOk=0x7f07000d;
        public static final int btnPlay=0x7f070012;
        public static final int btnReciteNewWords=0x7f070016;
        public static final int btnSounding=0x7f07000c;
        public static final int editRegText=0x7f070007;
        public static final int group1=0x7f07001a;
        public static final int groupDelay1=0x7f07001b;
        public static final int groupDelay2=0x7f07001c;
        public static final int groupDelay3=0x7f07001d;
        public static final int groupDelay4=0x7f07001e;
        public static final int groupLocation=0x7f070027;
        public static final int groupSounding=0x7f070020;
        public static final int imgBtnPrevious=0x7f070011;
        public static final int itemLocationA=0x7f070028;
        public static final int itemLocationB=0x7f070029;
        public static final int itemLocationC=0x7f07002a;
        public static final int itemLocationD=0x7f07002b;
        public static final int itemLocationE=0x7f07002c;
        public static final int itemLocationF=0x7f07002d;
        public static final int itemLocationG=0x7f07002e;
        public static final int itemLocationH=0x7f07002f;
        public static final int itemLocationI=0x7f070030;
        public static final int itemLocationJ=0x7f070031;
        public static final int itemLocationK=0x7f070032;
        public static final int itemLocationL=0x7f070033;
        public static final int itemLocationM=0x7f070034;
        public static final int itemLocationN=0x7f070035;
        public static final int itemLocationO=0x7f070036;
        public static final int itemLocationP=0x7f070037;
        public static final int itemLocationQ=0x7f070038;
        public static final int itemLocationR=0x7f070039;
        public static final int itemLocationS=0x7f07003a;
        public static final int itemLocationT=0x7f07003b;
        public static final int itemLocationU=0x7f07003c;
        public static final int itemLocationV=0x7f07003d;
        public static final int itemLocationW=0x7f07003e;
        public static final int itemLocationX=0x7f07003f;
        public static final int itemLocationY=0x7f070040;
        public static final int itemLocationZ=0x7f070041;
        public static final int itemSound0=0x7f070021;
        public static final int itemSound1=0x7f070022;
        public static final int itemSound2=0x7f070023;
        public static final int itemSound3=0x7f070024;
        public static final int itemSound4=0x7f070025;
        public static final int layoutActivity=0x7f070004;
        public static final int linearLayoutActivity2=0x7f070006;
        public static final int list_view=0x7f070014;
        public static final int menuAbout=0x7f070043;
        public static final int menuDelay=0x7f070019;
        public static final int menuExit=0x7f070044;
        public static final int menuLocation=0x7f070026;
        public static final int menuNewWords=0x7f070042;
        public static final int menuSounding=0x7f07001f;
        public static final int simple_item_1=0x7f070018;
        public static final int simple_item_2=0x7f070017;
        public static final int txtAboutAppName=0x7f070000;
        public static final int txtAboutContacter=0x7f070003;
        public static final int txtAboutRemark=0x7f070002;
        public static final int txtAboutSMI=0x7f070005;
        public static final int txtAboutVersion=0x7f070001;
        public static final int txtMeaning=0x7f07000f;
        public static final int txtSoundmark=0x7f07000e;
        public static final int txtWord=0x7f07000a;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int main=0x7f030001;
        public static final int new_words=0x7f030002;
        public static final int new_words1=0x7f030003;
        public static final int row_simple_list_item_2=0x7f030004;
    }
    public static final class menu {
        public static final int menu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int app_name1=0x7f050002;
        public static final int contacter=0x7f050005;
        public static final int next=0x7f050001;
        public static final int version=0x7f050003;
        public static final int version_2=0x7f050004;
    }
    public static final class styleable {
        public static final int[] cn_domob_android_ads_DomobAdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int cn_domob_android_ads_DomobAdView_backgroundColor = 0;
        public static final int cn_domob_android_ads_DomobAdView_primaryTextColor = 1;
        public static final int cn_domob_android_ads_DomobAdView_keywords = 2;
        public static final int cn_domob_android_ads_DomobAdView_spots = 3;
        public static final int cn_domob_android_ads_DomobAdView_refreshInterval = 4;
    };
}
