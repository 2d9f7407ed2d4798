package tabaco.espana;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
