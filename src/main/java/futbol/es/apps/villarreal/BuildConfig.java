package futbol.es.apps.villarreal;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
