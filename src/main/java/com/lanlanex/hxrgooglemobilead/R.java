package com.lanlanex.hxrgooglemobilead;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name=2131427369;
        private string() {}
    }
}
