package Valretro.Parsita;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
