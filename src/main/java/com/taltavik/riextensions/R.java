package com.taltavik.riextensions;

public final class R {

    public static final class anim {
        public static int a = 2130771980;
    }

    public static final class bool {
        public static int a = 2131034118;
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static int a = 2131231007;
        public static int b = 2131231183;
    }

    public static final class font {
    }

    public static final class id {
        public static int a = 2131361943;
        public static int b = 2131361945;
        public static int c = 2131361977;
        public static int d = 2131362217;
        public static int e = 2131362236;
        public static int f = 2131362251;
        public static int g = 2131362252;
        public static int h = 2131362256;
        public static int i = 2131362257;
        public static int j = 2131362290;
        public static int k = 2131362338;
        public static int l = 2131362359;
    }

    public static final class layout {
        public static int a = 2131558451;
        public static int b = 2131558456;
        public static int c = 2131558458;
        public static int d = 2131558460;
        public static int e = 2131558533;
        public static int f = 2131558534;
        public static int g = 2131558537;
        public static int h = 2131558566;
        public static int i = 2131558570;
        public static int j = 2131558573;
    }

    public static final class raw {
    }

    public static final class string {
        public static int appsflyer_dev_key = 2131820641;
        public static int facebook_client_token = 2131820712;
    }

    public static final class style {
    }

    public static final class xml {
        public static int remote_config_defaults = 2132017159;
    }
}
