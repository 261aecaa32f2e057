package it.sephiroth.android.library.imagezoom;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int st_clr = 2131099826;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 2131230956;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int main = 2131558478;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755049;
        public static final int hello = 2131755220;

        private string() {
        }
    }

    public static final class style {
        public static final int c_t = 2131820953;

        private style() {
        }
    }
}
