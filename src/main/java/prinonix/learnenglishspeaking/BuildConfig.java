package prinonix.learnenglishspeaking;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "prinonix.learnenglishspeaking";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    @Deprecated
    public static final String PACKAGE_NAME = "prinonix.learnenglishspeaking";
    public static final int VERSION_CODE = 7;
    public static final String VERSION_NAME = "1.0.4";
}
